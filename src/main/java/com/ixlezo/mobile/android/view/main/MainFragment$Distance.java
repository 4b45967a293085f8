/*
 * Pairs a computed distance with the index of the item it was measured for.
 */
package com.ixlezo.mobile.android.view.main;

class MainFragment$Distance {
    final double distance;
    final int index;

    public MainFragment$Distance(double distance, int index) {
        this.distance = distance;
        this.index = index;
    }
}
