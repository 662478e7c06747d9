/* Stand-in for MPAndroidChart's AxisBase: keeps the axis maximum; nothing is drawn. */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {

    private float mAxisMaximum;

    /**
     * Ignored in this stub; MPAndroidChart stores the axis minimum.
     */
    public void setAxisMinimum(float min) {
    }

    public void setAxisMaximum(float max) {
        mAxisMaximum = max;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    public void setValueFormatter(ValueFormatter formatter) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setGranularityEnabled(boolean enabled) {
    }
}
