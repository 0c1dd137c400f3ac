/*
 * Stand-in for the MPAndroidChart class of this name, which no reachable registry serves; written
 * from what GraphsFragment calls, with only those members and the ones the stand-in BarChart reads.
 */
package com.github.mikephil.charting.data;

/** One value of a chart at the x index of its label. */
public class Entry {

    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
