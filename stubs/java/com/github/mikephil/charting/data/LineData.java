package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/** Stand-in for MPAndroidChart's LineData (not served): the data sets of a LineChart. */
public class LineData {
    public final List<ILineDataSet> dataSets;
    public boolean drawValues = true;

    public LineData(List<ILineDataSet> dataSets) {
        this.dataSets = dataSets;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }
}
