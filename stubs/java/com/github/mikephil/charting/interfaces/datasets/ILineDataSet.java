package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;

/** Stand-in for MPAndroidChart's ILineDataSet (not served): what LineChart reads to draw a line. */
public interface ILineDataSet {
    int getEntryCount();

    Entry getEntryForIndex(int index);

    int getColor();

    float getLineWidth();

    YAxis.AxisDependency getAxisDependency();
}
