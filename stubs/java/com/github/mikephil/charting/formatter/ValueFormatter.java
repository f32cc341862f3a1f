package com.github.mikephil.charting.formatter;

/** Stand-in for MPAndroidChart's ValueFormatter (not served): turns an axis value into a label. */
public abstract class ValueFormatter {
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
