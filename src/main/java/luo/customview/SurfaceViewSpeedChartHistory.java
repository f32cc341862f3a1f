/*
 * Draws a scrollable chart of a track's speed and elevation onto a translucent SurfaceView, one
 * data point per horizontal pixel, with a red cursor the user drags to pick a point. The caller
 * supplies the points, max speed and elevation range; surfaceChanged then runs computeLayout to
 * fit the visible window and scale factors, and refresh redraws. Each redraw locks and clears the
 * canvas, and drawGraph clamps the cursor and window, draws the speed area, the elevation line and
 * the cursor guides, then reports the selected index to the DrawListener. Touch moves and the
 * cursor methods only change cursorPos; all clamping happens at draw time.
 */
package luo.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.List;

import app.track.GpxHandler;
import luo.speedometergpspro.R;

public class SurfaceViewSpeedChartHistory extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener
{
    SurfaceHolder holder;
    Canvas canvas;
    Paint paint;
    PaintFlagsDrawFilter drawFilter;
    int surfaceWidth = 0;
    int surfaceHeight = 0;
    int blueColor, blackColor, redColor, aquaColor;

    public SurfaceViewSpeedChartHistory(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Placing the surface on top with a translucent format lets the window content behind it
        // show through wherever the canvas is cleared to transparent.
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
        // Applied to the canvas in drawChart; it clears no flags and adds anti-aliasing and bitmap
        // filtering to every draw.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);


        blueColor = getResources().getColor(R.color.blue);
        blackColor = getResources().getColor(R.color.black);
        redColor = getResources().getColor(R.color.red);
        aquaColor = getResources().getColor(R.color.aqua);


        setOnTouchListener(this);
        setFocusable(true);
        setClickable(true);
        setLongClickable(true);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        surfaceWidth = width;
        surfaceHeight = height;
        System.out.println("surfaceChanged");
        // computeLayout reads trackDatas.size(), so layout and drawing wait until points have been
        // supplied.
        if (trackDatas != null)
        {
            computeLayout();
            refresh();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
    }


    private List<GpxHandler.GpxPoint> trackDatas;
    private int visibleCount;
    private int totalCount;

    private int startIndex = 0;
    /**
     * Number of points the window shifts each time a draw finds the cursor past an edge.
     */
    private int scrollStep = 5;

    public static interface DrawListener
    {
        void onIndexChanged(int index);
    }

    private DrawListener drawListener;

    private float maxSpeed = 0;
    private float maxValue = 0;
    private float minValue = 0;
    /**
     * With padding at zero, the plot starts at x = 0, so cursorPos is both a pixel x and an offset
     * into the visible window.
     */
    private int padding = 0;
    private float speedScale = 1;
    private float valueScale = 1;
    private int cursorPos = 0;
    private int pendingOffset = 0;//not used
    private int selectedIndex;

    private float graphWidth;
    private float graphHeight;
    private float graphLeft;
    private float graphTop;
    private float graphRight;
    private float graphBottom;

    /**
     * Example: visibleCount 300, padding 0, totalCount 1000, startIndex 0, cursorPos 320 gives
     * startIndex 5, cursorPos 299 and selectedIndex 304. Because the cursor is pulled back inside,
     * each further move event past the edge scrolls another step.
     */
    private void clampScroll()
    {
        if (totalCount > visibleCount)
        {
            if (cursorPos > visibleCount + padding - 1)
            {
                startIndex += scrollStep;
                if (startIndex + visibleCount > totalCount)
                {
                    startIndex = totalCount - visibleCount;
                }
            } else if (cursorPos < padding)
            {
                startIndex -= scrollStep;
                if (startIndex < 0)
                {
                    startIndex = 0;
                }
            }
        }
        {
            if (cursorPos < padding)
            {
                cursorPos = padding;
            } else if (cursorPos > visibleCount + padding - 1)
            {
                cursorPos = visibleCount + padding - 1;
            }
        }

        selectedIndex = startIndex + cursorPos - padding;
        if (selectedIndex > totalCount - 1)
        {
            selectedIndex = totalCount - 1;
        }
    }

    private void drawGraph()
    {
        clampScroll();
        Path path = new Path();

        //draw speed
        float offsetX = 0;
        // Heights are capped at graphHeight so speeds above maxSpeed stay inside the plot.
        float speed0 = trackDatas.get(startIndex + (int) offsetX).speed * speedScale;
        if (speed0 > graphHeight)
        {
            speed0 = graphHeight;
        }
        path.moveTo(graphLeft + offsetX, graphBottom - speed0);
        int i;
        for (i = 1; i < visibleCount; i++)
        {
            float speedI = trackDatas.get(startIndex + i).speed * speedScale;
            if (speedI > graphHeight)
            {
                speedI = graphHeight;
            }
            path.lineTo(graphLeft + i, graphBottom - speedI);

        }
        // Dropping to the baseline at the last x lets the same path be closed along the bottom and
        // filled below the curve.
        path.lineTo(graphLeft + (i - 1), graphBottom);
        paint.setColor(blueColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0);
        canvas.drawPath(path, paint);

        path.lineTo(graphLeft + 0, graphBottom);
        path.close();
        paint.setStyle(Paint.Style.FILL);
        // setColor also sets alpha, so the translucent fill alpha is applied after it and reset to
        // 255 afterwards.
        paint.setAlpha(80);
        canvas.drawPath(path, paint);
        paint.setColor(blackColor);
        paint.setAlpha(255);

        paint.setStyle(Paint.Style.STROKE);

        //draw altitude
        path.reset();
        offsetX = 0;
        // Subtracting minValue puts the lowest elevation on graphBottom; the elevation line is
        // stroked in black.
        float value0 = (trackDatas.get(startIndex + (int) offsetX).elevation - minValue) * valueScale;
        if (value0 > graphHeight)
        {
            value0 = graphHeight;
        }
        path.moveTo(graphLeft + offsetX, graphBottom - value0);
        for (i = 1; i < visibleCount; i++)
        {
            float valueI = (trackDatas.get(startIndex + i).elevation - minValue) * valueScale;
            if (valueI > graphHeight)
            {
                valueI = graphHeight;
            }
            path.lineTo((graphLeft + i), graphBottom - valueI);
        }
        canvas.drawPath(path, paint);


        //cursor line and speed horizontal line
        paint.setAlpha(255);
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(redColor);

        // Vertical red cursor line across the full plot height at the cursor's x.
        canvas.drawLine(cursorPos, graphBottom, cursorPos, graphTop, paint);

        speed0 = (trackDatas.get(startIndex + cursorPos - padding).speed) * speedScale;
        if (speed0 > graphHeight)
        {
            speed0 = graphHeight;
        }
        canvas.drawLine(graphLeft, graphBottom - speed0, graphRight, graphBottom - speed0, paint);

        //altitude horizontal line
        paint.setColor(aquaColor);
        value0 = ((trackDatas.get(startIndex + cursorPos - padding).elevation) - minValue) * valueScale;
        if (value0 > graphHeight)
        {
            value0 = graphHeight;
        }
        canvas.drawLine(graphLeft, graphBottom - value0, graphRight, graphBottom - value0, paint);


        // Called on every completed redraw, even when the index is unchanged.
        if (drawListener != null)
        {
            drawListener.onIndexChanged(selectedIndex);
        }
    }


    public void refresh()
    {
        drawChart();
    }

    public void setValueRange(float maxValue, float minValue)
    {
        this.maxValue = maxValue;
        this.minValue = minValue;
    }

    /**
     * Moves one point; scrolling only happens in clampScroll once the cursor passes an edge.
     */
    public void moveCursorForward()
    {
        cursorPos++;
        refresh();
    }

    public void moveCursorBackward()
    {
        cursorPos--;
        refresh();
    }

    public void drawChart()
    {
        synchronized (holder)
        {
            try
            {
                // lockCanvas returns null when the surface is not ready; the next call then
                // throws, the catch swallows it, and the finally skips unlocking.
                canvas = holder.lockCanvas();

                canvas.setDrawFilter(drawFilter);
                // Clearing to transparent removes the previous frame before redrawing.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                drawGraph();
            } catch (Exception e)
            {
                // drawing errors are ignored
            } finally
            {
                if (canvas != null && holder != null)
                {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    public void computeLayout()
    {
        // One point per pixel: a width of 480 with padding 0 shows 480 points, while a 200-point
        // track sets visibleCount to 200 and startIndex to 0.
        visibleCount = surfaceWidth - 2 * padding;
        totalCount = trackDatas.size();
        if (totalCount > visibleCount)
        {
            // Keeps the window inside the data after a resize.
            if (startIndex + visibleCount > totalCount)
            {
                startIndex = totalCount - visibleCount;
            }
        } else
        {
            startIndex = 0;
            visibleCount = totalCount;
        }

        graphLeft = graphTop = padding;
        graphRight = surfaceWidth - padding - 1;
        graphBottom = surfaceHeight - padding - 1;
        graphHeight = graphBottom - graphTop;
        graphWidth = graphRight - graphLeft;
        // The zero checks avoid division by zero; the scale then keeps its previous value,
        // initially 1. Example: a height of 400 gives graphHeight 399, and a maxSpeed of 30 gives
        // a speedScale of 13.3.
        if (maxSpeed != 0)
        {
            speedScale = graphHeight / maxSpeed;
        }

        if (maxValue - minValue != 0)
        {
            valueScale = graphHeight / (maxValue - minValue);
        }
    }

    public int getSurfaceWidth()
    {
        return surfaceWidth;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_MOVE:
                // The finger's x becomes the cursor; returning false lets click and long-click
                // handling still receive the event.
                cursorPos = (int) event.getX();
                refresh();
                break;
            default:
                break;
        }
        return false;
    }


    public void setDrawListener(DrawListener listener)
    {
        drawListener = listener;
    }

    public void setMaxSpeed(float speed)
    {
        maxSpeed = speed;
    }

    public void setSrcTrackDatas(List<GpxHandler.GpxPoint> datas)
    {
        trackDatas = datas;
    }
}
