/*
 * Tests SkydiveLogBookWidget on Robolectric's app-widget shadow, widened by HomeScreen so that an
 * update sent for the provider reaches the widgets created for it. It checks the widget text with
 * no jumps, with one seeded jump, and after a jump is added through MainActivityJumpItem. It also
 * checks that tapping the text or the image starts MainActivity, including after the view is
 * rebuilt.
 */
package org.syviro.skydivelogbook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Config(shadows = WidgetTest.HomeScreen.class)
public class WidgetTest extends LogbookTestCase {

	/** As a home screen does, an update for the provider redraws each of its placed widgets. */
	@Implements(AppWidgetManager.class)
	public static class HomeScreen extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Sends the views to every id created for this provider, through the shadow's per-id
			// update.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private ShadowAppWidgetManager homeScreen() {
		return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
	}

	private String text(View widget) {
		return ((TextView) widget.findViewById(R.id.textViewWidget)).getText().toString();
	}

	@Test
	public void withoutJumpsShowsACountOfZeroAndATapOpensTheApp() {
		int widgetId = homeScreen().createWidget(SkydiveLogBookWidget.class, R.layout.widget_skydive_logbook);
		View widget = homeScreen().getViewFor(widgetId);
		assertEquals("Skydive logbook\nJumps : 0", text(widget));
		tapsOpenTheApp(widget);
	}

	private void tapsOpenTheApp(View widget) {
		for (int view : new int[] { R.id.textViewWidget, R.id.imageViewWidget }) {
			// getNextStartedActivity takes each started intent off the queue, so the check for the
			// image sees the start its own click made.
			widget.findViewById(view).performClick();
			assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
					.getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void showsTheCountAndLastDateAfterJumpsAreAddedAndATapStillOpensTheApp() throws Exception {
		seedLists();
		seedJumps("2012/05/01");
		int widgetId = homeScreen().createWidget(SkydiveLogBookWidget.class, R.layout.widget_skydive_logbook);
		// The seeded 2012/05/01 jump shows as 01/05/2012.
		assertEquals("Skydive logbook\nJumps : 1\nLast jump : 01/05/2012", text(homeScreen().getViewFor(widgetId)));
		start();
		click(R.id.button_jumpadd);
		MainActivityJumpItem form = startedForm(MainActivityJumpItem.class).get();
		((TextView) form.findViewById(R.id.editTextJumpNumber)).setText("2");
		((TextView) form.findViewById(R.id.textViexJumpItemDate)).setText("12/03/2014");
		form.findViewById(R.id.button_jumpconfirm).performClick();
		returnResult(form);
		// The widget was redrawn after the form closed, with no new createWidget call.
		assertEquals("Skydive logbook\nJumps : 3\nLast jump : 12/03/2014", text(homeScreen().getViewFor(widgetId)));
		// As a home screen does after a rotation: the widget is built again from the views last sent.
		homeScreen().reconstructWidgetViewAsIfPhoneWasRotated(widgetId);
		// Drops the starts queued by the steps above, so the checks below read only those the taps
		// cause.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		tapsOpenTheApp(homeScreen().getViewFor(widgetId));
	}
}
