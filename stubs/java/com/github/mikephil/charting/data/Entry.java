package com.github.mikephil.charting.data;

/** Stand-in for MPAndroidChart's Entry (not served): one x, y point. */
public class Entry {
    public final float x;
    public final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
