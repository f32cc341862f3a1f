package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Stand-in for MPAndroidChart's LineChart (not served): a view holding its LineData, axes and
 * highlight. It draws each data set as a plain line against its axis range, the highlight as a
 * vertical line and the first and last x labels; a tap highlights the nearest x and tells the
 * listener.
 */
public class LineChart extends View {
    public LineData data;
    public String noDataText = "No chart data available.";
    public String description;
    public boolean scaleYEnabled = true;
    public final XAxis xAxis = new XAxis();
    public final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    public final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    public OnChartValueSelectedListener listener;
    public Highlight highlight;
    /** Share of the x range drawn, run from 0 to 1 by animateX. */
    public float phaseX = 1f;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float padding = 40f;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setScaleYEnabled(boolean enabled) {
        // The flag is only stored: this view has no zooming at all, while the library's chart
        // supports pinch and double-tap zoom, and there this flag turns off vertical zoom.
        scaleYEnabled = enabled;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void highlightValue(Highlight highlight) {
        highlightValue(highlight, false);
    }

    /** Sets the highlight; with callListener the listener hears of it (null or no such entry: nothing selected). */
    public void highlightValue(Highlight highlight, boolean callListener) {
        Entry entry = null;
        if (highlight != null && data != null && highlight.getDataSetIndex() < data.dataSets.size()) {
            ILineDataSet set = data.dataSets.get(highlight.getDataSetIndex());
            for (int i = 0; i < set.getEntryCount() && entry == null; i++) {
                if (set.getEntryForIndex(i).getX() == highlight.getX()) entry = set.getEntryForIndex(i);
            }
        }
        this.highlight = entry == null ? null : highlight;
        if (callListener && listener != null) {
            if (entry == null) listener.onNothingSelected(); else listener.onValueSelected(entry, highlight);
        }
        invalidate();
    }

    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /** {min, max} of x, or of y for the sets on the given axis, with the axis's own limits first. */
    float[] range(AxisBase axis, YAxis.AxisDependency dependency) {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (ILineDataSet set : data.dataSets) {
            if (dependency != null && set.getAxisDependency() != dependency) continue;
            for (int i = 0; i < set.getEntryCount(); i++) {
                float v = dependency == null ? set.getEntryForIndex(i).getX() : set.getEntryForIndex(i).getY();
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
        }
        if (!Float.isNaN(axis.axisMinimum)) min = axis.axisMinimum;
        if (!Float.isNaN(axis.axisMaximum)) max = axis.axisMaximum;
        // No extra space is added around the data here, and a zero-width range is widened only
        // upward by 1, while the library widens it by 1 on each side.
        return new float[]{min, max == min ? min + 1 : max};
    }

    float screenX(float x, float[] xRange) {
        return padding + (x - xRange[0]) / (xRange[1] - xRange[0]) * (getWidth() - 2 * padding);
    }

    /**
     * Only the lines, the highlight and the two end x labels are drawn; the library also draws
     * axis lines, grid lines, circles, values, legend and description as configured.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        paint.setTextSize(24f);
        paint.setStyle(Paint.Style.FILL);
        if (data == null || data.dataSets.isEmpty()) {
            paint.setColor(Color.GRAY);
            // The text starts at the left padding here, while the library centres it in the view.
            canvas.drawText(noDataText, padding, getHeight() / 2f, paint);
            return;
        }
        float[] xRange = range(xAxis, null);
        float height = getHeight() - 2 * padding;
        for (ILineDataSet set : data.dataSets) {
            float[] yRange = range(set.getAxisDependency() == YAxis.AxisDependency.LEFT ? axisLeft : axisRight, set.getAxisDependency());
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (e.getX() > xRange[0] + (xRange[1] - xRange[0]) * phaseX) break;
                float y = padding + height - (e.getY() - yRange[0]) / (yRange[1] - yRange[0]) * height;
                if (i == 0) path.moveTo(screenX(e.getX(), xRange), y); else path.lineTo(screenX(e.getX(), xRange), y);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth());
            canvas.drawPath(path, paint);
        }
        if (highlight != null) {
            float x = screenX(highlight.getX(), xRange);
            paint.setColor(Color.rgb(255, 187, 115));
            paint.setStrokeWidth(2f);
            canvas.drawLine(x, padding, x, padding + height, paint);
        }
        if (xAxis.valueFormatter != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(xAxis.textColor);
            String first = xAxis.valueFormatter.getFormattedValue(xRange[0]);
            String last = xAxis.valueFormatter.getFormattedValue(xRange[1]);
            if (first != null) canvas.drawText(first, padding, getHeight() - 8, paint);
            if (last != null) canvas.drawText(last, getWidth() - padding - paint.measureText(last), getHeight() - 8, paint);
        }
    }

    /** A tap highlights the entry of the first data set nearest to it in x. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the first data set is matched, and by x alone; the library's highlighter looks at
        // every data set and at the touch's y as well.
        if (data == null || data.dataSets.isEmpty() || data.dataSets.get(0).getEntryCount() == 0) return false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float[] xRange = range(xAxis, null);
            ILineDataSet set = data.dataSets.get(0);
            Entry nearest = set.getEntryForIndex(0);
            for (int i = 1; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (Math.abs(screenX(e.getX(), xRange) - event.getX()) < Math.abs(screenX(nearest.getX(), xRange) - event.getX())) nearest = e;
            }
            highlightValue(new Highlight(nearest.getX(), 0, -1), true);
        }
        return true;
    }
}
