/*
 * Stand-in for the MPAndroidChart BarChart, which no reachable registry serves: a plain view written
 * from what GraphsFragment calls. It draws the description, one bar per entry scaled to the largest
 * value with its x label under it, and reports a tap on a bar's column to the listener.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;

public class BarChart extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private String description = "";
    private OnChartValueSelectedListener listener;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /** Bars are never stacked here, so there is nothing to change. */
    public void setDrawValuesForWholeStack(boolean enabled) {
    }

    public void setData(BarData data) {
        this.data = data;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** This stand-in does not animate: the bars are drawn at once. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    private boolean isEmpty() {
        return data == null || data.getXVals().isEmpty();
    }

    private float columnWidth() {
        return (float) getWidth() / data.getXVals().size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float textSize = paint.getTextSize();
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(description, 0, textSize, paint);
        if (isEmpty()) {
            return;
        }
        float column = columnWidth();
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < data.getXVals().size(); i++) {
            canvas.drawText(data.getXVals().get(i), column * (i + 0.5f), getHeight() - textSize / 2, paint);
        }
        float max = 1;
        for (BarDataSet dataSet : data.getDataSets()) {
            for (BarEntry entry : dataSet.getYVals()) {
                max = Math.max(max, entry.getVal());
            }
        }
        float top = 2 * textSize;
        float bottom = getHeight() - 2 * textSize;
        for (BarDataSet dataSet : data.getDataSets()) {
            paint.setColor(dataSet.getColor());
            for (BarEntry entry : dataSet.getYVals()) {
                float left = column * (entry.getXIndex() + 0.2f);
                canvas.drawRect(left, bottom - (bottom - top) * entry.getVal() / max, left + column * 0.6f, bottom, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEmpty() || listener == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int xIndex = (int) (event.getX() / columnWidth());
            for (int i = 0; i < data.getDataSets().size(); i++) {
                for (BarEntry entry : data.getDataSets().get(i).getYVals()) {
                    if (entry.getXIndex() == xIndex) {
                        // Passes an empty Highlight, unlike MPAndroidChart, whose Highlight
                        // carries the selected bar's x index and data set.
                        listener.onValueSelected(entry, i, new Highlight());
                        return true;
                    }
                }
            }
            listener.onNothingSelected();
        }
        return true;
    }
}
