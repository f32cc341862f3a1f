/*
 * Plain holder for one track's totals, filled by SaveDialogState from TrackStats and read by
 * GpxWriter.
 */
package app.track;

/** Track summary data. */
public class TrackSummary {
  public long startTime;
    public long endTime;
    public long duration;
    public float distance;
    public float averageSpeed;
    public float maxSpeed;
    public int pointCount;
    public TrackPoint lastPoint;
}
