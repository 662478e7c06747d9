/* Stand-in for MPAndroidChart's Highlight: which data set a selected value belongs to. */
package com.github.mikephil.charting.highlight;

public class Highlight {

    private final int mDataSetIndex;

    public Highlight(int dataSetIndex) {
        mDataSetIndex = dataSetIndex;
    }

    public int getDataSetIndex() {
        return mDataSetIndex;
    }
}
