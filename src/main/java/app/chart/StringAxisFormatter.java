/*
 * Each axis value, cast to an int, picks a GPX point, and that point's elapsed time becomes the
 * label.
 */
package app.chart;

import app.track.GpxHandler;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public class StringAxisFormatter extends ValueFormatter {

    public List<GpxHandler.GpxPoint> labels;

    public StringAxisFormatter(List<GpxHandler.GpxPoint> labels){
        this.labels = labels;
    }

    @Override
    public String getFormattedValue(float value) {
        int index = (int)value;
        int count = labels.size();
        // A single point labels every axis position with its time, whatever the value.
        if(count == 1) {
            return labels.get(0).elapsedTime;
        } else {
            return (index < count && index >= 0) ? labels.get(index).elapsedTime : null;
        }
    }
}
