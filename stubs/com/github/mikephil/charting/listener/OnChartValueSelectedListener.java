/*
 * Stand-in for the MPAndroidChart class of this name, which no reachable registry serves; written
 * from what GraphsFragment calls, with only those members and the ones the stand-in BarChart reads.
 */
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.Highlight;

/** Told which bar a tap selected. */
public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, int dataSetIndex, Highlight h);

    void onNothingSelected();
}
