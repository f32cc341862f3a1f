package app.chart;

import d.d.a.a.e.d_2;

import app.track.DebugGpxHandler;

import java.util.List;

public class LabelAxisFormatter extends d_2 {

    public List<DebugGpxHandler.DebugTrackPoint> labels;

    public LabelAxisFormatter(List<DebugGpxHandler.DebugTrackPoint> labels){
        this.labels = labels;
    }

    public String a(float value) {
        int index = (int)value;
        int count = labels.size();
        if(count == 1) {
            return labels.get(0).elapsedTime;
        } else {
            return (index < count && index >= 0) ? labels.get(index).elapsedTime : null;
        }
    }
}
