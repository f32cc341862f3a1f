/*
 * Holds unit labels and scale factors for distance, speed and altitude, defaulting to metric
 * labels with a scale of 1.
 */
package app.export;

public class SpeedUnitSettings {
    public String distanceUnitLabel = "km";
    public String speedUnitLabel = "km/h";
    public String altitudeUnitLabel = "m";
    public float distanceScale = 1.0f;
    public float speedScale = 1.0f;
    public float altitudeScale = 1.0f;

    public SpeedUnitSettings() {
    }
}
