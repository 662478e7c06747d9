/* Stand-in for MPAndroidChart's ILineDataSet. */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;

/**
 * Declares only getAxisDependency, unlike MPAndroidChart's fuller interface.
 */
public interface ILineDataSet {
    YAxis.AxisDependency getAxisDependency();
}
