/* Stand-in for MPAndroidChart's ComponentBase: the settings its subclasses share; nothing is drawn. */
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    public void setEnabled(boolean enabled) {
    }

    public void setTextSize(float size) {
    }

    public void setTextColor(int color) {
    }
}
