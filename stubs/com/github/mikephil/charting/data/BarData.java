/*
 * Stand-in for the MPAndroidChart class of this name, which no reachable registry serves; written
 * from what GraphsFragment calls, with only those members and the ones the stand-in BarChart reads.
 */
package com.github.mikephil.charting.data;

import java.util.List;

/** The x labels of a bar chart and the series drawn over them. */
public class BarData {

    private final List<String> xVals;
    private final List<BarDataSet> dataSets;

    public BarData(List<String> xVals, List<BarDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<BarDataSet> getDataSets() {
        return dataSets;
    }
}
