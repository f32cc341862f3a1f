/*
 * Labels chart axis positions with the elapsed time of the debug track point whose index is the
 * axis value truncated to an int.
 */
package app.chart;

import com.github.mikephil.charting.formatter.ValueFormatter;

import app.track.DebugGpxHandler;

import java.util.List;

public class LabelAxisFormatter extends ValueFormatter {

    public List<DebugGpxHandler.DebugTrackPoint> labels;

    public LabelAxisFormatter(List<DebugGpxHandler.DebugTrackPoint> labels){
        this.labels = labels;
    }

    public String getFormattedValue(float value) {
        int index = (int)value;
        int count = labels.size();
        if(count == 1) {
            return labels.get(0).elapsedTime;
        } else {
            // Truncation maps 3.7 to index 3 and -0.5 to index 0; an index past either end gives
            // null.
            return (index < count && index >= 0) ? labels.get(index).elapsedTime : null;
        }
    }
}
