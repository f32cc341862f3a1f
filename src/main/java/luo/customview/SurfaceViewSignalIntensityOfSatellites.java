/*
 * Draws a bar chart of satellite signal strengths on a translucent surface that sits above other
 * views, redrawn about once a second by a background thread. surfaceChanged derives every layout
 * size from the surface size, marks the view ready and starts the thread; surfaceDestroyed stops
 * the thread and clears ready. Each frame runs under the view's lock: loadData takes the current
 * snapshot arrays from the GPS tracker, drawBars paints one colored bar per satellite and counts
 * those used in the fix, and drawLabels prints the in-view and in-use totals, so drawBars must run
 * before drawLabels.
 */
package luo.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.content.res.ResourcesCompat;

import app.gps.GpsSnapshot;
import app.gps.GpsTracker;
import app.base.SpeedUnit;
import app.utils.AppHelper;

import luo.app.App;
import luo.speedometergpspro.R;

public class SurfaceViewSignalIntensityOfSatellites extends SurfaceView implements SurfaceHolder.Callback {
    //inner threads
    public static final int NONE = 0;

    //ui
    public SurfaceHolder holder;
    public Canvas canvas;
    public int width;
    public int height;
    public Paint paint;
    /**
     * Changed only inside the synchronized blocks of surfaceChanged and surfaceDestroyed;
     * drawFrame does nothing while it is false, so no canvas is locked before the sizes exist or
     * after the surface is gone.
     */
    public boolean ready = false;
    public PaintFlagsDrawFilter drawFilter;

    //data
    public SpeedUnit appComponent;
    public GpsTracker satelliteData;
    public boolean hasData = false;
    public boolean hasFix = false;
    public Resources resources;
    public GpsSnapshot satelliteInfo = null;
    public int satelliteCount = 0;
    /**
     * Parallel arrays from the latest snapshot: index i of intensities, prns and used describes
     * the same satellite, and only the first satelliteCount entries are read.
     */
    public float intensities[];
    public int prns[];
    /**
     * Reset to zero by loadData and counted up by drawBars, so the in-use label is right only
     * after drawBars has run in the same frame.
     */
    public int inUseCount = 0;
    public boolean used[];

    /**
     * Caps how many bars are drawn and sets the bar width; satellites past this index still count
     * toward the totals but get no bar.
     */
    public int maxBars = 12;
    public float baseY;
    public float left;
    public float right;
    public float bottom;
    public float barWidth = 20;
    public float barGap = 0;
    public float scale = 1;
    public float marginLeft, marginTop;
    public SatelliteRefreshThread refreshThread;
    public Rect textBounds = new Rect();
    public float density = 1;
    public float textSize = 28, bigTextSize = 28;
    public Typeface englishFont, digitalFont;

    public SurfaceViewSignalIntensityOfSatellites(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The surface is placed above the window, and the translucent format below lets cleared
        // pixels show the views underneath.
        setZOrderOnTop(true);

        holder = getHolder();
        holder.setFormat(PixelFormat.TRANSLUCENT);
        holder.addCallback(this);
        setFocusable(true);

        paint = new Paint();
        paint.setSubpixelText(true);
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        appComponent = App.instance.getMapManager();
        satelliteData = appComponent.getGpsTracker();
        resources = getResources();
        digitalFont = ResourcesCompat.getFont(context, R.font.digital);
        if (getResources().getConfiguration().locale.getLanguage().endsWith("en")) {
            englishFont = digitalFont;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.width = width;
        this.height = height;
        synchronized (this) {
            // Sizes scale from a 640-pixel-wide design: at width 1280 density is 2, so text is 56
            // px and the margins are 20 px.
            density = width / 640f;
            textSize = 28f * density;
            bigTextSize = 28f * density * 1.2f;
            marginLeft = marginTop = 10f * density;
            right = width - marginLeft;
            bottom = height - marginTop;
            paint.setTypeface(digitalFont);
            paint.setTextSize(textSize);
            paint.getTextBounds("0", 0, 1, textBounds);
            left = marginLeft;
            // Leaves room under the baseline for the PRN numbers, which are one digit-height tall,
            // plus 5 px.
            baseY = bottom - textBounds.height() - 5;
            // Maps signal 0..100 onto 75% of the space between the top margin and the baseline;
            // with baseY 170 that is 1.2 px per unit, so a reading of 40 gives a 48 px bar.
            scale = (baseY - marginLeft) * 0.75f / 100;
            // With width 640 the usable span is 620 px, so each of the 12 slots is 51.67 px; the
            // bar takes 90% of that (46.5 px) and the gap 10% of the bar (4.65 px).
            barWidth = (right - marginLeft) / maxBars * 0.9f;
            barGap = barWidth * 0.1f;
            ready = true;
        }

        // The first frame is drawn at once; a thread is created only if none is running, so later
        // size changes just recompute the layout.
        drawFrame();
        if (null == refreshThread) {
            refreshThread = new SatelliteRefreshThread(1000);
            refreshThread.start();
        }
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {}

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (null != refreshThread) {
            // The thread checks this flag once per loop, so it may finish its current sleep before
            // exiting; the reference is dropped so the next surfaceChanged starts a fresh thread.
            refreshThread.shouldStop = true;
            refreshThread = null;
        }

        synchronized (this) {
            ready = false;
        }
    }

    /**
     * Synchronized on the view, so a frame never overlaps the layout updates in surfaceChanged or
     * the ready reset in surfaceDestroyed.
     */
    public final synchronized void drawFrame() {
        if (!ready) {
            return;
        }
        loadData();
        try {
            canvas = holder.lockCanvas();
            canvas.setDrawFilter(drawFilter);
            // Clears the whole surface to transparent pixels so nothing from an earlier frame
            // shows through.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            drawBars();
            drawLabels();
        } catch (Exception e) {
            // drawing errors are ignored; the canvas is released in finally
        } finally {
            // The canvas is posted only if it was obtained and the surface is still valid; on
            // JELLY_BEAN_MR2 an exception from posting is logged and printed instead of
            // propagating.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
                try {
                    if (null != canvas && null != holder && null != holder.getSurface() && holder.getSurface().isValid()) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                } catch (Exception ex) {
                    AppHelper.printPair("SurfaceViewSignalIntensityOfSatellites", ex.toString());
                    ex.printStackTrace();
                }
            } else {
                if (null != canvas && null != holder && null != holder.getSurface() && holder.getSurface().isValid()) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    //region draw progress

    public final void loadData() {
        hasFix = satelliteData.hasFix;
        hasData = satelliteData.isGpsEnabled();
        // Counts start at zero on every frame; with no snapshot the arrays keep their earlier
        // contents, but a satelliteCount of zero means none of them are read.
        satelliteCount = 0;
        inUseCount = 0;
        satelliteInfo = satelliteData.satelliteInfo;

        if (null != satelliteInfo) {
            intensities = satelliteInfo.snrs;
            prns = satelliteInfo.prns;
            used = satelliteInfo.usedInFix;
            satelliteCount = satelliteInfo.satelliteCount;
        }
    }

    public final void drawBars() {
        paint.setColor(resources.getColor(R.color.white));
        canvas.drawLine(left, baseY, right, baseY, paint);

        paint.setTypeface(digitalFont);
        paint.setTextSize(textSize);

        // Bars are drawn only when GPS is enabled and the snapshot lists at least one satellite;
        // otherwise only the baseline appears.
        if (hasData && satelliteCount > 0) {
            for (int i = 0; i < satelliteCount; ++i) {
                float intensity = intensities[i];
                int prn = prns[i];
                // Used satellites are colored by signal in steps of 10: below 10 red, then orange,
                // yellow, gold, and 40 or more green; unused ones are gray.
                if (used[i]) {
                    ++inUseCount;

                    //draw bar
                    if (intensity >= 0 && intensity < 10) {
                        paint.setColor(resources.getColor(R.color.red));
                    } else if (intensity >= 10 && intensity < 20) {
                        paint.setColor(resources.getColor(R.color.orange));
                    } else if (intensity >= 20 && intensity < 30) {
                        paint.setColor(resources.getColor(R.color.yellow));
                    } else if (intensity >= 30 && intensity < 40) {
                        paint.setColor(resources.getColor(R.color.gold));
                    } else if (intensity >= 40) {
                        paint.setColor(resources.getColor(R.color.green));
                    }
                } else {
                    paint.setColor(resources.getColor(R.color.gray));
                }

                if (i < maxBars) {//No more than 12
                    // Bar i starts half a gap in plus i slot widths and ends at left +
                    // barWidth*(i+1) + barGap*i, so each bar is barWidth minus half a gap wide;
                    // with the 640 px numbers bar 0 spans 12.3 to 56.5.
                    float barLeft = left + 0.5f * barGap + barWidth * i + barGap * i;
                    float barTop = baseY - intensity * scale;
                    canvas.drawRect(barLeft, barTop, left + barWidth * (i + 1) + barGap * i, baseY, paint);

                    //draw text above and below bar
                    paint.setFakeBoldText(false);
                    paint.setColor(resources.getColor(R.color.white));
                    String intensityText = "" + (int) intensity;
                    // PRNs below 10 get a leading zero, so 7 becomes "07", giving one- and
                    // two-digit numbers the same width.
                    String prnText = (prn < 10) ? "0" + prn : "" + prn;
                    paint.setTextAlign(Paint.Align.CENTER);
                    // The signal value sits 1 px above the bar top and the PRN just under the
                    // baseline, both centered on the bar.
                    canvas.drawText(intensityText, barLeft + barWidth / 2.0f, barTop - 1, paint);
                    canvas.drawText(prnText, barLeft + barWidth / 2.0f, baseY + textBounds.height() + 2, paint);
                }
            }
        }
    }

    public final void drawLabels() {
        paint.setTypeface(englishFont);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(bigTextSize);
        paint.setFakeBoldText(true);

        // The label color shows fix state: red without a fix, cyan with one.
        if (!hasFix) {
            paint.setColor(resources.getColor(R.color.red));
        } else {
            paint.setColor(resources.getColor(R.color.cyan));
        }

        Rect strNum = new Rect();
        String labelText = resources.getString(R.string.inUse);
        // Only the first character of the in-use string is measured; its height places both labels
        // below the top margin.
        paint.getTextBounds(labelText, 0, 1, strNum);
        // The in-view total is left-aligned at the top-left corner and the in-use total
        // right-aligned at the top-right.
        canvas.drawText("" + resources.getText(R.string.inView) + satelliteCount,
                        marginLeft + 1,
                        marginTop + strNum.height(),
                        paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("" + resources.getText(R.string.inUse) + inUseCount,
                        right - 1,
                        marginTop + strNum.height(),
                        paint);
    }

    //endregion

    //region inner threads

    public class SatelliteRefreshThread extends Thread {
        /**
         * Read by run on every loop pass and set from surfaceDestroyed.
         */
        public boolean shouldStop = false;
        public int sleepTime = 1000;

        public SatelliteRefreshThread(int sleepTime) {
            this.sleepTime = sleepTime;
        }

        @Override
        public void run() {
            System.out.println("SurfaceViewSignalIntensityOfSatellites:thread start");
            while (!shouldStop) {
                // Each pass draws a frame and then sleeps sleepTime ms (1000 as started), so the
                // chart refreshes about once a second; an interrupted sleep is ignored and the
                // loop continues.
                drawFrame();

                try {
                    sleep(sleepTime);
                } catch (Exception e) {}
            }
            System.out.println("SurfaceViewSignalIntensityOfSatellites:thread exit_app");
        }
        //endregion
    }
}
