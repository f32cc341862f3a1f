/*
 * Turns readings from the legacy orientation sensor into a compass heading adjusted for screen
 * rotation and passes it to the listener. The constructor only looks up the display and the
 * sensor; it does not register for events.
 */
package app.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.WindowManager;

public class AzimuthSensor implements SensorEventListener {
    public SensorManager sensorManager;
    public Sensor sensor;
    public boolean active = false;

    public interface AzimuthListener {
        public void onAzimuth(final float azimuth);
    }
    public Display display;
    public AzimuthListener listener;

    public AzimuthSensor(Context context) {
        WindowManager mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        display = mWindowManager.getDefaultDisplay();

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // This is null on devices that lack the sensor.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        if (listener != null) {
            // values[0] is the heading in degrees, and getRotation gives 0 to 3 quarter turns,
            // each adding 90. For example, a heading of 300 with rotation 1 gives 390 % 360 = 30.
            listener.onAzimuth((values[SensorManager.DATA_X] + display.getRotation() * 90) % 360);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }
}
