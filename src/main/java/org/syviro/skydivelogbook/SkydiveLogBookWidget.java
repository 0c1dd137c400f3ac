/*
 * Fills the home-screen widget with the app name, the jump count and, when one exists, the date of
 * the last jump, and makes a tap open MainActivity. onUpdate handles the widget ids the system
 * asks to refresh. onReceive handles a custom broadcast and pushes the same content to every
 * instance of this provider at once. Both paths read JumpItemLoader's getJumpsInfo and build the
 * text the same way.
 */
package org.syviro.skydivelogbook;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.syviro.skydivelogbook.beanloader.JumpItemLoader;

/**
 * Implementation of App Widget functionality.
 */
public class SkydiveLogBookWidget extends AppWidgetProvider {

        @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // The custom action is the app's own refresh request. Other actions, including the
        // standard update, are handled by super.onReceive, which dispatches updates to onUpdate.
        if (intent.getAction().equals("org.syviro.skydivelogbook.WIDGET_UPDATE")) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_skydive_logbook);
            // Index 0 is shown as the count. Index 1 is the last jump's date in year/month/day
            // form, or null when there is none, in which case the date line is left out.
            String[] infosSaut = JumpItemLoader.getInstance(context).getJumpsInfo();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            // The stored date is parsed with the fixed pattern and printed again with the pattern
            // from R.string.date_format, so the display follows the app's resources.
            SimpleDateFormat sdfLocal = new SimpleDateFormat(context.getString(R.string.date_format));
            try {
                if (infosSaut[1] != null) {

                    remoteViews.setTextViewText(R.id.textViewWidget, context.getString(R.string.app_name) + "\n" + context.getString(R.string.message_nb_jumps) + " : " + infosSaut[0] + "\n" +
                            context.getString(R.string.message_date_last_jump) + " : " + sdfLocal.format(sdf.parse(infosSaut[1])));
                } else {
                    remoteViews.setTextViewText(R.id.textViewWidget, context.getString(R.string.app_name) + "\n" + context.getString(R.string.message_nb_jumps) + " : " + infosSaut[0]);
                }
            } catch (ParseException e) {
                // On a parse failure no text is set, so the layout's own text stays, and the views
                // are still pushed with their tap actions.
                Log.e("Error ParseException", e.getMessage());
            }

            ComponentName myWidget = new ComponentName(context, SkydiveLogBookWidget.class);
            // Updating by ComponentName changes all widget instances at once and replaces their
            // views, so these views carry the same tap action as onUpdate's.
            PendingIntent pending = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);
            remoteViews.setOnClickPendingIntent(R.id.textViewWidget, pending);
            remoteViews.setOnClickPendingIntent(R.id.imageViewWidget, pending);
            AppWidgetManager.getInstance(context).updateAppWidget(myWidget, remoteViews);
        }
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        int currentWidgetId;
        // Each requested id gets fresh views. The data is read again for every id, so all of them
        // show the same values.
        for(int i=0; i<appWidgetIds.length; i++)
        {
            currentWidgetId = appWidgetIds[i];
            RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.widget_skydive_logbook);

            String[] infosSaut = JumpItemLoader.getInstance(context).getJumpsInfo();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            SimpleDateFormat sdfLocal = new SimpleDateFormat(context.getString(R.string.date_format));

            try {
                if (infosSaut[1] != null) {
                    views.setTextViewText(R.id.textViewWidget, context.getString(R.string.app_name) + "\n" + context.getString(R.string.message_nb_jumps) + " : " + infosSaut[0] + "\n" +
                            context.getString(R.string.message_date_last_jump) + " : " + sdfLocal.format(sdf.parse(infosSaut[1])));
                } else {
                    views.setTextViewText(R.id.textViewWidget, context.getString(R.string.app_name) + "\n" + context.getString(R.string.message_nb_jumps) + " : " + infosSaut[0]);
                }
            } catch (ParseException e) {
                Log.e("Error ParseException", e.getMessage());
            }

            Intent intent = new Intent(context, MainActivity.class);
            // Request code 0 and no flags are used, and the text and image share one intent that
            // opens MainActivity.
            PendingIntent pending = PendingIntent.getActivity(context, 0, intent, 0);
            views.setOnClickPendingIntent(R.id.textViewWidget, pending);
            views.setOnClickPendingIntent(R.id.imageViewWidget, pending);
            appWidgetManager.updateAppWidget(currentWidgetId, views);
        }
    }
}
