/*
 * Stand-in for the MPAndroidChart class of this name, which no reachable registry serves; written
 * from what GraphsFragment calls, with only those members and the ones the stand-in BarChart reads.
 */
package com.github.mikephil.charting.utils;

/** Marks the selected bar; the listener gets the bar's Entry beside it. */
public class Highlight {
}
