/*
 * Stand-in for the MPAndroidChart class of this name, which no reachable registry serves; written
 * from what GraphsFragment calls, with only those members and the ones the stand-in BarChart reads.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/** The bars of one series, drawn in one colour; this stand-in draws no legend, so the label is not kept. */
public class BarDataSet {

    private final List<BarEntry> yVals;
    private int color = Color.DKGRAY;

    public BarDataSet(List<BarEntry> yVals, String label) {
        this.yVals = yVals;
    }

    public List<BarEntry> getYVals() {
        return yVals;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
