package app.export;

/**
 * Holds unit labels and scale factors for export; the defaults (km, km/h, m, scale 1) apply until
 * a caller overwrites them.
 */
public class SpeedUnitSettings {
    public String kmUnit = "km";
    public String kmhUnit = "km/h";
    public String meterUnit = "m";
    public float speedometerScale = 1.0f;
    public float speedLimitScale = 1.0f;
    public float unitScale = 1.0f;

    public SpeedUnitSettings() {
    }
}
