/*
 * A SurfaceView that draws a compass-rotated sky plot of GNSS satellites on a transparent surface,
 * with the counts of satellites in view and in use along the top. surfaceChanged records the size
 * and text layout, registers the azimuth sensor, sets surfaceReady and starts one RenderThread.
 * Each pass, that thread pulls the tracker's latest snapshot with updateSatelliteData, then locks,
 * clears and fills the canvas with drawRadar and drawStatus before posting it, and then sleeps.
 * drawRadar counts the used satellites into usedCount, so it must run before drawStatus. The frame
 * runs under the view's monitor, and surfaceDestroyed clears surfaceReady under the same monitor,
 * so teardown never lands in the middle of a frame.
 */
package luo.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Locale;

import androidx.core.content.res.ResourcesCompat;

import android.util.Log;

import app.base.SpeedUnit;

import app.gps.GpsSnapshot;
import app.gps.GpsTracker;

import app.sensor.AzimuthSensor;

import luo.app.App;
import luo.speedometergpspro.R;

/**
 * 卫星地图
 */
public class SurfaceViewDistributionOfSatellites extends SurfaceView implements SurfaceHolder.Callback,AzimuthSensor.AzimuthListener {
    public SurfaceHolder holder;
    public RenderThread renderThread;
    public Paint paint;
    /**
     * Holds the canvas for the current frame only, from lockCanvas until unlockCanvasAndPost;
     * drawRadar and drawStatus both draw into it.
     */
    public Canvas canvas;
    public PaintFlagsDrawFilter drawFilter;
    public SpeedUnit app;
    /**
     * Read and written only while holding the view's monitor; the render thread skips drawing
     * while this is false.
     */
    public boolean surfaceReady = false;
    public int width;
    public int height;
    public float leftTextX,topTextY,rightTextX;
    /**
     * This default is replaced in surfaceChanged by 28 * scale * 1.2.
     */
    public float titleTextSize = 28;
    /**
     * Width relative to 640 px, e.g. a width of 1080 gives 1.6875; it scales the status text and
     * margins.
     */
    public float scale = 1f;
    public GpsTracker satelliteSource;
    public boolean hasSatelliteData = false;//是否有卫星数据
    public boolean hasFix=false;//是否有位置定位
    public GpsSnapshot satelliteData = null;
    /**
     * These five arrays are parallel and indexed per satellite; they point at the snapshot's own
     * arrays, and only the first satelliteCount entries are read.
     */
    public float signalStrengths[];
    public int prns[];
    public float elevations[];
    public float azimuths[];
    public boolean usedFlags[];
    public AzimuthSensor compassListener = null;
    /**
     * Radial fill from white at the centre through blue to black at the rim.
     */
    public int gradientColors[] = new int[]{Color.WHITE, Color.BLUE, Color.BLACK};
    
    /**
     * Ripple animation counter, kept in 0..99 by drawRadar.
     */
    public int sweepPhase = 0;
    public float textSize = 20;
    public Resources resources;
    public Path labelPath = new Path();
    public Typeface digitalFont;
    /**
     * Set only for English locales; otherwise it stays null and drawStatus uses the default
     * typeface.
     */
    public Typeface statusFont;
    
    public int satelliteCount = 0;//可见卫星
    /**
     * Reset to 0 by updateSatelliteData and counted up again in drawRadar on every frame.
     */
    public int usedCount = 0;//使用的卫星
    /**
     * Compass heading in degrees; it is added to every angle drawn, so the whole dial turns with
     * the device.
     */
    public float azimuthOffset = 0;
    public static final int DEFAULT_INDEX=0;

    /**
     * 渲染线程
     */
    public class RenderThread extends Thread {
        /**
         * Set from surfaceDestroyed on another thread; the loop checks it once per pass, so the
         * thread still finishes its current frame and sleep.
         */
        public boolean shouldStop = false;
        /**
         * Pause between frames; surfaceChanged passes 30 ms.
         */
        public int sleepMillis;

        public RenderThread(int sleepMillis) {
            this.sleepMillis = sleepMillis;
        }

        @Override
        public void run() {
            System.out.println("SurfaceViewDistributionOfSatellites:thread start");
            while (!shouldStop) {
                // Holding the view's monitor for the whole frame makes surfaceDestroyed wait until
                // the canvas is posted before it clears surfaceReady.
                synchronized (SurfaceViewDistributionOfSatellites.this) {
                    if (surfaceReady) {
                        // Refreshes the data first, so this frame plots current arrays and
                        // usedCount starts again from zero.
                        updateSatelliteData();
                        try {
                            canvas = holder.lockCanvas();
                            canvas.setDrawFilter(drawFilter);
                            // The surface is translucent and on top, so each frame is first
                            // cleared to fully transparent rather than drawn over old pixels.
                            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                            // Order matters: drawRadar fills usedCount, which drawStatus then
                            // prints.
                            drawRadar();
                            drawStatus();
                        } catch (Exception e) {
                            // a failed frame is skipped; the canvas is still released below
                        } finally {
                            // Both branches post under the same checks; on JELLY_BEAN_MR2 an
                            // exception from posting is logged instead of ending the thread.
                            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                try {
                                    // lockCanvas returns null when the surface is not available,
                                    // so posting happens only with a canvas and a still-valid
                                    // surface.
                                    if (canvas != null && holder != null
                                            && holder.getSurface() != null
                                            && holder.getSurface().isValid()) {
                                        holder.unlockCanvasAndPost(canvas);
                                    }
                                } catch (Exception ex) {
                                    Log.w("SurfaceViewDistributionOfSatellites", ex.toString());
                                    ex.printStackTrace();
                                }
                            } else {
                                if (canvas != null && holder != null
                                        && holder.getSurface() != null
                                        && holder.getSurface().isValid()) {
                                    holder.unlockCanvasAndPost(canvas);
                                }
                            }
                        }
                    }
                }
                // The sleep is outside the synchronized block, so the surface callbacks can take
                // the monitor between frames.
                try {
                    Thread.sleep(sleepMillis);
                } catch (Exception ex) {

                }
            }
            System.out.println("SurfaceViewDistributionOfSatellites:thread exit_app");
        }

    }


    /**
     * Puts the view on top with a translucent format so the round dial overlays other content,
     * registers itself for surface callbacks, takes the GPS tracker from the app-wide App
     * instance, and makes itself the azimuth sensor's listener.
     */
    public SurfaceViewDistributionOfSatellites(Context context, AttributeSet attrs) {
        super(context, attrs);
        setZOrderOnTop(true);  //SurfaceView置于顶层
        holder = getHolder();
        holder.setFormat(PixelFormat.TRANSLUCENT); // 使窗口支持透明度
        holder.addCallback(this);
        setFocusable(true);
        paint = new Paint();
        paint.setSubpixelText(true);
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // On every draw this filter clears no flags and adds anti-aliasing and bitmap filtering.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        //init参数
        app = App.instance.getMapManager();
        satelliteSource = app.getGpsTracker();
        compassListener = new AzimuthSensor(context);
        compassListener.listener = this;
        resources=getResources();
        digitalFont = ResourcesCompat.getFont(context, R.font.digital);
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // statusFont is set only when the locale's language code ends with "en".
        if (language.endsWith("en"))
            statusFont=digitalFont;
    }

    @Override
    public void onAzimuth(float azimuth) {
        // Stored for the render thread, which uses it on its next frame.
        azimuthOffset=azimuth;
    }

    /**
     * Converts degrees to radians, e.g. 90 gives π/2.
     */
    public final double toRadians(double angeb){
        return angeb*Math.PI/180.0D;
    }

    /**
     * Draws the dial, rim ticks, degree and compass labels, then one dot per satellite. The radius
     * is 40% of the smaller side, e.g. 1080x720 gives 720 * 0.8 / 2 = 288 and text 28.8. Angles
     * run counterclockwise from the right because y is flipped with minus sin.
     */
    public final void drawRadar() {
        float radius = width > height ? height : width;
        radius = radius * 0.8f / 2.0f;
        int picCenterX = width / 2;
        int picCenterY = height / 2;
        textSize = 0.1f * radius;
        RadialGradient mShader = new RadialGradient(picCenterX, picCenterY,
                radius, gradientColors, null, Shader.TileMode.REPEAT);
        paint.setShader(mShader);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Alpha is set after the shader so the gradient fill is drawn at 200/255 opacity.
        paint.setAlpha(200);
        canvas.drawCircle(picCenterX,
                picCenterY, radius, paint);
        //绘制波纹
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.01f * radius);
        int whitesmoke = resources.getColor(R.color.whitesmoke);
        paint.setColor(whitesmoke);
        // Three ripple rings a third of a cycle apart grow by radius/100 per frame. With phase 50
        // and radius 288 they are 144, 239.04 (83%) and 46.08 (16%).
        float phase1 = (sweepPhase % 100) * radius / 100.0f;
        float phase2 = (sweepPhase + 33) % 100 * radius / 100.0f;
        float phase3 = (sweepPhase + 66) % 100 * radius / 100.0f;
        canvas.drawCircle(picCenterX, picCenterY, phase1, paint);
        canvas.drawCircle(picCenterX, picCenterY, phase2, paint);
        canvas.drawCircle(picCenterX, picCenterY, phase3, paint);
        sweepPhase++;
        if (sweepPhase >= 100) {
            sweepPhase = 0;
        }
        // Drops the shader so outlines, ticks and text use plain colours.
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        int white = resources.getColor(R.color.white);
        paint.setColor(white);
        paint.setStrokeWidth(1);
        //绘制外轮廓圆
        canvas.drawCircle(picCenterX,
                picCenterY, radius, paint);
        //绘制内轮廓圆
        canvas.drawCircle(picCenterX,
                picCenterY, radius / 3.0f, paint);
        canvas.drawCircle(picCenterX,
                picCenterY, 2.0f * radius / 3.0f, paint);

        // 72 ticks every 5°. Multiples of 30° (i % 6 == 0) are skipped because the spokes cover
        // them, and even ticks start at 0.95r so they are longer than odd ones at 0.975r.
        for (int i = 0; i < 72; i++) {
            float delta = i % 2 == 0 ? 0.95f : 0.975f;
            if (i % 6 == 0) {
                continue;
            }
            canvas.drawLine(
                    (float)(picCenterX + delta * radius
                            * Math.cos(toRadians(5 * i + azimuthOffset))),
                    (float) (picCenterY - delta * radius
                            * Math.sin(toRadians(5 * i + azimuthOffset))),
                    (float)(picCenterX + radius
                            * Math.cos(toRadians(5 * i + azimuthOffset))),
                    (float) (picCenterY - radius
                            * Math.sin(toRadians(5 * i + azimuthOffset))), paint);
        }

        // Six diameters every 30°, giving twelve spokes.
        for (int i = 0; i < 6; i++) {
            canvas.drawLine(
                    (float)(picCenterX + radius *
                            Math.cos(toRadians(30 * i + azimuthOffset))),
                    (float) (picCenterY - radius *
                            Math.sin(toRadians(30 * i + azimuthOffset))),
                    (float)(picCenterX + radius *
                            Math.cos(toRadians(30 * i + 180 + azimuthOffset))),
                    (float) (picCenterY - radius *
                            Math.sin(toRadians(30 * i + 180 + azimuthOffset))), paint);
        }
        // Restores full opacity after the 200 used for the fill.
        paint.setAlpha(255);
        //在圆上绘制特定旋转角度的度数标识
        paint.setTypeface(digitalFont);
        paint.setTextSize(textSize);
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(white);
        Rect labelRect = new Rect();
        paint.getTextBounds("0", 0, 1, labelRect);
        paint.setTextAlign(Paint.Align.CENTER);
        // Labels 0 to 330 sit at 90 - 30i degrees, so 0 is at the top and the numbers grow
        // clockwise. Each path runs from +5° to -5°, clockwise, so the text reads along the rim;
        // vOffset -3 lifts it just outside. E.g. i = 3 with no offset puts "90" around the right
        // edge.
        for (int i = 0; i < 12; i++) {
            labelPath.reset();
            double x = picCenterX + radius * Math.cos(toRadians(-30 * i + 90 + 5 + azimuthOffset));
            double y = picCenterY - radius * Math.sin(toRadians(-30 * i + 90 + 5 + azimuthOffset));
            labelPath.moveTo((float) x, (float) y);
            x = picCenterX + radius * Math.cos(toRadians(-30 * i + 90 - 5 + azimuthOffset));
            y = picCenterY - radius * Math.sin(toRadians(-30 * i + 90 - 5 + azimuthOffset));
            labelPath.lineTo((float) x, (float) y);
            String label = new StringBuilder("").append(i * 30).toString();
            canvas.drawTextOnPath(label, labelPath, 0, -3, paint);
        }
        // Compass letters use the default typeface.
        paint.setTypeface(null);
        //绘制东南西北，特殊度数
        paint.setTextSize(textSize * 1.8f);
        paint.setFakeBoldText(true);
        paint.setColor(resources.getColor(R.color.red));
        paint.getTextBounds("N", 0, 1, labelRect);
        labelPath.reset();
        // N sits at 90° (top), S at 270°, W at 180° and E at 0°, shifted by the heading. A vOffset
        // of the letter height moves each letter inside the rim.
        double x = picCenterX + radius * Math.cos(toRadians(5 + 90 + azimuthOffset));
        double y = picCenterY - radius * Math.sin(toRadians(5 + 90 + azimuthOffset));
        labelPath.moveTo((float) x, (float) y);
        x = picCenterX + radius * Math.cos(toRadians(-5 + 90 + azimuthOffset));
        y = picCenterY - radius * Math.sin(toRadians(-5 + 90 + azimuthOffset));
        labelPath.lineTo((float) x, (float) y);
        canvas.drawTextOnPath("N", labelPath, 0, labelRect.height(), paint);

        // Yellow is kept for S, W and E, since the colour is not changed again.
        paint.setColor(resources.getColor(R.color.yellow));
        paint.getTextBounds("S", 0, 1, labelRect);
        labelPath.reset();
        x = picCenterX + radius * Math.cos(toRadians(5 + 270 + azimuthOffset));
        y = picCenterY - radius * Math.sin(toRadians(5 + 270 + azimuthOffset));
        labelPath.moveTo((float) x, (float) y);
        x = picCenterX + radius * Math.cos(toRadians(-5 + 270 + azimuthOffset));
        y = picCenterY - radius * Math.sin(toRadians(-5 + 270 + azimuthOffset));
        labelPath.lineTo((float) x, (float) y);
        canvas.drawTextOnPath("S", labelPath, 0, labelRect.height(), paint);

        paint.getTextBounds("W", 0, 1, labelRect);
        labelPath.reset();
        x = picCenterX + radius * Math.cos(toRadians(5 + 180 + azimuthOffset));
        y = picCenterY - radius * Math.sin(toRadians(5 + 180 + azimuthOffset));
        labelPath.moveTo((float) x, (float) y);
        x = picCenterX + radius * Math.cos(toRadians(-5 + 180 + azimuthOffset));
        y = picCenterY - radius * Math.sin(toRadians(-5 + 180 + azimuthOffset));
        labelPath.lineTo((float) x, (float) y);
        canvas.drawTextOnPath("W", labelPath, 0, labelRect.height(), paint);

        paint.getTextBounds("E", 0, 1, labelRect);
        labelPath.reset();
        x = picCenterX + radius * Math.cos(toRadians(5 + azimuthOffset));
        y = picCenterY - radius * Math.sin(toRadians(5 + azimuthOffset));
        labelPath.moveTo((float) x, (float) y);
        x = picCenterX + radius * Math.cos(toRadians(-5 + azimuthOffset));
        y = picCenterY - radius * Math.sin(toRadians(-5 + azimuthOffset));
        labelPath.lineTo((float) x, (float) y);
        canvas.drawTextOnPath("E", labelPath, 0, labelRect.height(), paint);
        // Satellites are plotted only while GPS is enabled and the snapshot reports at least one.
        if (hasSatelliteData && satelliteCount > 0) {
            for (int i = 0; i < satelliteCount; i++) {
                float signalStrength = signalStrengths[i];
                int prn = prns[i];
                float elevation = elevations[i];
                float azimuth = azimuths[i];
                String prnText = null;
                boolean used = usedFlags[i];
                // Used satellites are coloured by SNR in bands of 10, e.g. 25 gives yellow; a
                // negative SNR matches no band and keeps the paint's last colour. Unused ones are
                // gray.
                if (used) {
                    usedCount++;
                    if (signalStrength >= 0 && signalStrength < 10) {
                        paint.setColor(resources.getColor(R.color.red));
                    } else if (signalStrength >= 10 && signalStrength < 20) {
                        paint.setColor(resources.getColor(R.color.orange));
                    } else if (signalStrength >= 20 && signalStrength < 30) {
                        paint.setColor(resources.getColor(R.color.yellow));
                    } else if (signalStrength >= 30 && signalStrength < 40) {
                        paint.setColor(resources.getColor(R.color.gold));
                    } else if (signalStrength >= 40) {
                        paint.setColor(resources.getColor(R.color.green));
                    }
                } else {
                    paint.setColor(resources.getColor(R.color.gray));
                }
                // Polar projection: elevation 90 lands at the centre and 0 on the rim, e.g.
                // elevation 30 with radius 288 gives r = 192. Azimuth 0 maps to 450°, the top, and
                // 90 maps to 360°, the right, so azimuth runs clockwise from north like the dial.
                double r = (90.0f - elevation) / 90 * radius;
                double angle = toRadians(360.0F - azimuth + 90.0F + azimuthOffset);
                x = (picCenterX + (r) * Math.cos(angle));
                y = (picCenterY - (r) * Math.sin(angle));
                paint.setStyle(Paint.Style.FILL);
                // The dot radius is 5% of the dial radius.
                canvas.drawCircle((float) x, (float) y, 0.05f * radius, paint);
                white = resources.getColor(R.color.white);
                paint.setColor(white);
                paint.setTypeface(digitalFont);
                paint.setTextSize(textSize);
                // Pads PRNs to two digits, e.g. 7 becomes "07".
                if (prn < 10)
                    prnText = "0" + prn;
                else
                    prnText = "" + prn;
                labelRect = new Rect();
                paint.getTextBounds("0", 0, 1, labelRect);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setFakeBoldText(false);

                // The label's baseline sits below the dot: the dot's bottom edge, plus the height
                // of "0", plus 1 px.
                canvas.drawText(prnText, (float) x, (float) ((y + 0.05f * radius) + labelRect.height() + 1), paint);
            }
        }
    }
    /**
     * Copies the tracker's fix flag, GPS-enabled flag and snapshot into fields. With a null
     * snapshot the count stays 0, so stale arrays are never read. hasSatelliteData reflects
     * whether GPS is enabled, not whether a snapshot exists.
     */
    public final void updateSatelliteData() {
        hasFix = satelliteSource.hasFix;
        hasSatelliteData = satelliteSource.isGpsEnabled();
        satelliteCount=0;
        usedCount=0;
        satelliteData = satelliteSource.satelliteInfo;
        if (satelliteData != null) {
            signalStrengths = satelliteData.snrs;
            prns = satelliteData.prns;
            elevations = satelliteData.elevations;
            azimuths = satelliteData.azimuths;
            usedFlags = satelliteData.usedInFix;
            satelliteCount = satelliteData.satelliteCount;
        }
    }
    /**
     * Prints the in-view count left-aligned at the top left and the in-use count right-aligned at
     * the top right: red without a fix, cyan with one.
     */
    public final void drawStatus() {
        //绘制卫星文本
        paint.setTypeface(statusFont);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(titleTextSize);
        paint.setFakeBoldText(true);
        if (!hasFix) {
            paint.setColor(resources.getColor(R.color.red));
        } else {
            paint.setColor(resources.getColor(R.color.cyan));
        }

        Rect labelRect = new Rect();
        String thisTitle = resources.getString(R.string.inUse);
        // Only the first character of the in-use title is measured; its height drops both
        // baselines below the top margin.
        paint.getTextBounds(thisTitle, 0, 1, labelRect);

        String text = new StringBuilder("").append(resources.getText(R.string.inView)).append(satelliteCount).toString();
        canvas.drawText(text, leftTextX + 1, topTextY
                + labelRect.height(), paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        text = new StringBuilder("").append(resources.getText(R.string.inUse)).append(usedCount).toString();
        canvas.drawText(text, rightTextX - 1, topTextY
                + labelRect.height(), paint);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    /**
     * May run more than once; size and layout are recomputed each time. E.g. width 1080 gives
     * scale 1.6875, title size about 56.7 and margin about 16.9.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        this.width = width;
        this.height = height;
        scale = width / 640f;
        titleTextSize = 28 * scale;
        titleTextSize *= 1.2f;
        float margin = 10 * scale;
        leftTextX = margin;
        topTextY =  margin;
        rightTextX = width - margin;
        AzimuthSensor compass = compassListener;
        Sensor sensor = compass.sensor;
        // The active flag keeps the listener from being registered twice. Without a sensor nothing
        // is registered, and the heading stays at its last value, initially 0.
        if (sensor != null && !compass.active) {
            compass.sensorManager.registerListener(compass, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            compass.active = true;
        }
        if (!surfaceReady) {
            synchronized (SurfaceViewDistributionOfSatellites.this) {
                // Set under the monitor shared with the render thread.
                surfaceReady = true;
            }
        }
        // A thread is started only while none is referenced; surfaceDestroyed drops the reference,
        // so the next surfaceChanged starts a fresh one.
        if (renderThread == null) {
            renderThread = new RenderThread(30);
            renderThread.start();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Unregisters the sensor only if it was registered, and resets the flag so surfaceChanged
        // can register it again.
        AzimuthSensor compass = compassListener;
        if (compass.sensor != null && compass.active) {
            compass.sensorManager.unregisterListener(compass);
            compass.active = false;
        }
        if (renderThread != null) {
            renderThread.shouldStop = true;
            // The old thread is not joined; it leaves its loop on its next check of shouldStop.
            renderThread = null;
        }
        synchronized (SurfaceViewDistributionOfSatellites.this) {
            // Because the render thread holds this monitor for a whole frame, this waits for any
            // frame in progress, and after it no later pass draws.
            surfaceReady = false; // 释放的时候不可和内部绘制一块
        }
    }

}
