/*
 * Computes azimuth, pitch and roll from the accelerometer and magnetometer and hands them to the
 * listener at a reduced rate. Each event updates the latest reading of its own sensor.
 * Periodically the two latest readings are combined into a rotation matrix and converted to
 * angles. start must be called to register for events, and available tells callers beforehand
 * whether both sensors exist.
 */
package app.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.WindowManager;

public class OrientationSensor implements SensorEventListener {
    public SensorManager sensorManager;
    public Sensor accelerometer;
    public Sensor magnetometer;
    public float[] accelerometerValues = new float[3];
    public float[] magnetometerValues = new float[3];
    public int sampleCounter = 0;
    public Context mContext;
    public Display display;
    public interface OrientationListener {
        public void onOrientation(final float azimuth, final float pitch, final float roll);
    }
    public OrientationListener listener;
    public boolean available = true;

    public OrientationSensor(android.content.Context context) {
        mContext = context;
        WindowManager mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        display = mWindowManager.getDefaultDisplay();

        sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // Building the rotation matrix needs both sensors, so if either is missing the class is
        // unavailable and start registers nothing.
        available = sensorManager != null && accelerometer != null && magnetometer != null;
    }


    public void start() {
        if (sensorManager != null && accelerometer != null && magnetometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Keeps only the latest reading per sensor, so each computation uses the newest pair.
            accelerometerValues = event.values;
        }

        if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            magnetometerValues = event.values;
        }

        // only every 30th event is reported
        if (sampleCounter == 0) {
            // The counter starts at 0, so the very first event already produces a report, followed
            // by the 31st, the 61st and so on.
            float[] values = new float[3];
            float[] R = new float[9];
            SensorManager.getRotationMatrix(R, null, accelerometerValues, magnetometerValues);
            SensorManager.getOrientation(R, values);

            // getOrientation returns radians from -π to π, so a negative azimuth is shifted into 0
            // to 360; for example, -90 degrees becomes 270.
            float azimuth = (float)Math.toDegrees(values[0]);
            if (azimuth < 0.0f)
                azimuth += 360.0f;
            // Adds 90 degrees per display rotation step. Pitch and roll below stay in device axes.
            azimuth = (azimuth + display.getRotation() * 90) % 360;
            float pitch = (float)Math.toDegrees(values[1]);
            float roll = (float)Math.toDegrees(values[2]);

            if (listener != null) {
                listener.onOrientation(azimuth, pitch, roll);
            }
        }
        // Wraps from 29 back to 0, and counts events from both sensors together.
        sampleCounter = (sampleCounter + 1) % 30;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }
}
