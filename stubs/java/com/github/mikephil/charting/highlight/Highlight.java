package com.github.mikephil.charting.highlight;

/** Stand-in for MPAndroidChart's Highlight (not served): a highlighted x in one data set. */
public class Highlight {
    public final float x;
    public final int dataSetIndex;
    public final int stackIndex;

    public Highlight(float x, int dataSetIndex, int stackIndex) {
        this.x = x;
        this.dataSetIndex = dataSetIndex;
        this.stackIndex = stackIndex;
    }

    public float getX() {
        return x;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }

    public int getStackIndex() {
        return stackIndex;
    }
}
