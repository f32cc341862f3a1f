/*
 * Plots the recent speed history as a shaded line graph on a translucent surface above other
 * views, redrawn about once a second by a background thread. surfaceChanged binds the history
 * array from the shared speed source and derives the plot box, grid, text and stroke sizes and a
 * vertical color gradient, then sets ready and starts the thread; surfaceDestroyed stops the
 * thread and clears ready. Each frame, under the view's lock, updateSpeedScale converts the
 * recorded maximum into the chosen unit and picks an axis ceiling, then drawChart paints grid,
 * curve, filled area and labels. setSpeedMode only stores the unit choice, which takes effect on
 * the next frame.
 */
package luo.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.content.res.ResourcesCompat;

import app.base.SpeedUnit;
import app.utils.AppHelper;

import java.text.DecimalFormat;

import luo.app.App;
import luo.speedometergpspro.R;

/**
 * Speed chart
 */
public class SurfaceViewSpeedChart extends SurfaceView implements SurfaceHolder.Callback {
    //inner threads
    public static final int NONE = 0;

    //ui
    public SurfaceHolder holder;
    public Canvas canvas;
    public int width = 1;
    public int height = 1;
    public boolean ready = false;
    /**
     * Holds the same array as speedData.speedHistory, bound on the first surfaceChanged; its last
     * element is drawn at the right edge and a negative entry ends the curve.
     */
    public float[] speeds = null;
    public float left;
    public float top;
    public float right;
    public float bottom;
    public float margin = 10f;
    public float strokeWidth = 1.5f;
    public float maxSpeed = 10;
    public float scaleY = 1;//speed scale to pixel
    public int rowCount = 10;
    public int columnCount = 5;
    public float plotWidth;
    public float plotHeight;
    public float rowHeight;
    public float columnWidth;
    public float textSize = 15;
    public String unit = "km/h";
    /**
     * 1 selects km/h, 2 mph and any other value knots; speedFactor converts the stored km/h values
     * into that unit.
     */
    public int speedMode = 1;
    public float speedFactor = 1;
    public float sizeScale = 1;
    public float xStep = 1;
    public int pointCount;
    public Paint paint;
    public PaintFlagsDrawFilter drawFilter;
    public LinearGradient gradient;


    //data
    public DecimalFormat decimalFormat = new DecimalFormat();
    public SpeedUnit speedData;
    public Resources resources = getResources();
    /**
     * Gradient stops from the top to the bottom of the plot, so high parts of the curve are drawn
     * toward orange-red and low parts toward lime green.
     */
    public int[] gradientColors = {resources.getColor(R.color.orangered),
                    resources.getColor(R.color.darkorange),
                    resources.getColor(R.color.orange),
                    resources.getColor(R.color.yellow),
                    resources.getColor(R.color.greenyellow),
                    resources.getColor(R.color.limegreen),};
    public SpeedChartRefreshThread refreshThread;
    public Typeface digitalFont;

    public SurfaceViewSpeedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        digitalFont = ResourcesCompat.getFont(context, R.font.digital);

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

        speedData = App.instance.getMapManager();
    }

    /**
     * Picks the smallest ceiling from 10, 20, 40, 80, 160, 240, 360, 480 and 960 that covers the
     * maximum speed in the chosen unit, or 1920 above that; 100 km/h in mph is 62.1, giving 80. A
     * negative value matches no branch and keeps the previous ceiling.
     */
    public final void updateSpeedScale() {
        if(speedMode == 1){
            speedFactor = 1;//km/h
        }else if(speedMode == 2){
            speedFactor = 0.62137f;//mph
        }else {
            speedFactor = 0.53996f;//knot
        }
        float curSpeed = speedData.maxSpeedKmh * speedFactor;
        if (curSpeed >= 0 && curSpeed <= 10) {
            maxSpeed = 10;
        } else if (curSpeed > 10 && curSpeed <= 20) {
            maxSpeed = 20;
        } else if (curSpeed > 20 && curSpeed <= 40) {
            maxSpeed = 40;
        } else if (curSpeed > 40 && curSpeed <= 80) {
            maxSpeed = 80;
        } else if (curSpeed > 80 && curSpeed <= 160) {
            maxSpeed = 160;
        } else if (curSpeed > 160 && curSpeed <= 240) {
            maxSpeed = 240;
        } else if (curSpeed > 240 && curSpeed <= 360) {
            maxSpeed = 360;
        } else if (curSpeed > 360 && curSpeed <= 480) {
            maxSpeed = 480;
        } else if (curSpeed > 480 && curSpeed <= 960) {
            maxSpeed = 960;
        } else if (curSpeed > 960) {
            maxSpeed = 1920;
        }
        // Pixels per unit of speed; with plotHeight 270 and ceiling 80 it is 3.375, so 40 mph sits
        // halfway up.
        scaleY = plotHeight / maxSpeed;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.width = width;
        this.height = height;
        synchronized (this) {
            // Bound only once, so pointCount stays the length of the array seen on the first call.
            if (null == speeds) {
                speeds = speedData.speedHistory;
                pointCount = speeds.length;
            }
            // Text and stroke scale from a 290-pixel-high design, margins from a 640-pixel-wide
            // one; at height 580 the stroke would be 3 but is capped at 2.
            this.sizeScale = height / 290f;
            this.textSize = 15;
            this.margin = width / 640f * 10;
            this.strokeWidth = 1.5f * this.sizeScale;
            if (this.strokeWidth > 2) {this.strokeWidth = 2;}
            this.textSize = 15f * sizeScale;
            this.left = margin;
            this.top = margin;
            this.right = width - margin;
            this.bottom = height - margin;
            // Since left and top both equal margin, these are the height and width of the box from
            // (left, top) to (right, bottom).
            this.plotHeight = bottom - margin;
            this.plotWidth = right - margin;
            this.rowHeight = plotHeight / rowCount;
            this.columnWidth = plotWidth / columnCount;

            scaleY = plotHeight / maxSpeed;
            // Spreads the samples evenly so the first lands on left and the last on right; 61
            // samples over 600 px are 10 px apart.
            xStep = plotWidth / (pointCount - 1);
            // A vertical gradient spanning the plot; CLAMP repeats the end colors beyond it.
            gradient = new LinearGradient(0, top, 0, bottom, gradientColors, null, Shader.TileMode.CLAMP);
            ready = true;
        }
        drawFrame();
        // The first frame is drawn at once; a thread is started only if none is running, so later
        // size changes just recompute the layout.
        if (null == refreshThread) {
            refreshThread = new SpeedChartRefreshThread(1000);
            refreshThread.start();
        }
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (null != refreshThread) {
            // The thread sees this flag on its next loop check; dropping the reference lets the
            // next surfaceChanged start a fresh one.
            refreshThread.shouldStop = true;
            refreshThread = null;
        }

        synchronized (this) {
            ready = false;
        }
    }

    /**
     * Synchronized on the view so frames never overlap the layout changes in surfaceChanged; scale
     * and unit text are recomputed every frame, so a mode change shows within one refresh.
     */
    public final synchronized void drawFrame() {
        if (!ready) {return;}
        updateSpeedScale();
        if(speedMode == 1){
            unit = "km/h";
        }else if(speedMode == 2){
            unit = "mph";
        }else {
            unit = "knot";
        }
        
        try {
            canvas = holder.lockCanvas();
            canvas.setDrawFilter(drawFilter);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            drawChart();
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
                    AppHelper.printPair("SurfaceViewSpeedChart", ex.toString());
                    ex.printStackTrace();
                }
            } else {
                if (null != canvas && null != holder && null != holder.getSurface() && holder.getSurface().isValid()) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    //region draw stuff
    public final void drawChart() {
        paint.setShader(null);
        paint.setStrokeWidth(0.5f);
        paint.setColor(resources.getColor(R.color.white));
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(left, top, right, bottom, paint);

        // Draws interior lines only, 9 horizontal and 4 vertical with the default counts, because
        // the border rectangle is already drawn.
        for (int i = 1; i < rowCount; ++i) {
            canvas.drawLine(left, top + i * rowHeight, right, top + i * rowHeight, paint);
        }
        for (int i = 1; i < columnCount; ++i) {
            canvas.drawLine(left + i * columnWidth, top, left + i * columnWidth, bottom, paint);
        }

        // Shades the plot with translucent gray (alpha 100) over the grid lines.
        paint.setColor(resources.getColor(R.color.gray));
        paint.setAlpha(100);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(left, top, right, bottom, paint);

        paint.setAlpha(255);
        paint.setShader(gradient);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        Path path = new Path();

        //draw from latest to oldest
        {
            // The path starts at the newest sample on the right edge; values above the ceiling are
            // clipped to the top of the plot.
            float y = speeds[pointCount - 1] * speedFactor * scaleY;
            if (y > plotHeight) {
                y = plotHeight;
            }
            path.moveTo(left + (pointCount - 1) * xStep, bottom - y);
        }
        int i = pointCount - 2;
        while (i >= 0) {
            float y = speeds[i] * speedFactor * scaleY;
            if (y < 0) { //stop at the first negative sample
                break;
            }
            if (y > plotHeight) {
                y = plotHeight;
            }
            path.lineTo(left + i * xStep, bottom - y);
            --i;
        }
        // Drops from the oldest drawn point to the baseline; after the loop i is -1 or the index
        // of the negative sample that ended the walk, so i + 1 is that oldest point.
        path.lineTo(left + (i + 1) * xStep, bottom);
        canvas.drawPath(path, paint);

        // Running the same path along the baseline back under the newest point and closing it
        // turns the line into an area, filled at alpha 80 with the same gradient.
        path.lineTo(left + (pointCount - 1) * xStep, bottom);
        path.close();
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(80);
        canvas.drawPath(path, paint);

        //draw row index label
        paint.setAlpha(255);
        paint.setStrokeWidth(0);
        paint.setShader(null);
        // Labels run from maxSpeed at the top down by one row step per row, so with ceiling 80
        // they read 80, 72, ... 8 and zero is not printed; the pattern "0" rounds to whole
        // numbers.
        float rowStep = maxSpeed / rowCount;
        paint.setTextSize(textSize);
        paint.setColor(resources.getColor(R.color.white));
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(digitalFont);
        paint.setFakeBoldText(false);
        paint.setStyle(Paint.Style.FILL);
        Rect strNum = new Rect();
        paint.getTextBounds("0", 0, 1, strNum);
        decimalFormat.applyPattern("0");
        for (i = 0; i < rowCount; ++i) {
            canvas.drawText(decimalFormat.format(maxSpeed - i * rowStep),
                            left + 3,
                            top + strNum.height() + 3 + i * rowHeight,
                            paint);
        }

        //draw unit label
        paint.setTextAlign(Paint.Align.RIGHT);
        // The unit name is drawn 1.5 times larger at the top-right corner, and the digit height is
        // measured again for the new size.
        paint.setTextSize(textSize * 1.5f);
        paint.getTextBounds("0", 0, 1, strNum);
        canvas.drawText(unit,
                        right - 3,
                        top + strNum.height() + 3,
                        paint);
    }

    //endregion

    public void setSpeedMode(int mode) {
        // Only stores the mode; drawFrame reads it on the next refresh.
        speedMode = mode;
    }

    //region inner threads

    public class SpeedChartRefreshThread extends Thread {
        /**
         * Read by run on every loop pass and set from surfaceDestroyed.
         */
        public boolean shouldStop = false;
        public int sleepTime = 1000;

        public SpeedChartRefreshThread(int sleepTime) {
            this.sleepTime = sleepTime;
        }

        @Override
        public void run() {
            System.out.println("SurfaceViewSpeedChart:thread start");
            while (!shouldStop) {
                // Each pass draws a frame and then sleeps sleepTime ms (1000 as started); an
                // interrupted sleep is ignored and the loop continues.
                drawFrame();
                try {
                    sleep(sleepTime);
                } catch (Exception e) {}
            }
            System.out.println("SurfaceViewSpeedChart:thread exit_app");
        }
        //endregion
    }
}
