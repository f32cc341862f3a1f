/*
 * Renders a half-ring gauge on a translucent surface, with a title above, range labels at the
 * ring's ends, a format line and a large value. surfaceChanged stores the new size, then
 * updateLayout derives the scale, paddings, ring radius, arc bounds and text size from it.
 * drawFrame then locks the canvas, clears it and calls drawGauge, which needs the fields that
 * updateLayout set. The setters only store the angle, color or text; a later drawFrame call is
 * what shows them.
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
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import luo.speedometergpspro.R;

public class SurfaceViewCircle extends SurfaceView implements SurfaceHolder.Callback {

	private float scale = 1.0f;		// Default scale
	/**
	 * drawFrame applies this filter to each locked canvas, turning on antialiasing and bitmap
	 * filtering for every draw.
	 */
	private PaintFlagsDrawFilter drawFilter;
	
	private SurfaceHolder holder;
	private Canvas canvas;
	private Paint paint;

	/**
	 * This is half the ring's thickness as a fraction of its radius; the stroke is 2 × ratio ×
	 * radius wide, centered on the radius.
	 */
	private float ringWidthRatio = 0.15f;
	private float viewWidth;
	private float viewHeight;
	private float paddingTop = 20.0f;
	private float paddingBottom = 20.0f;
	private float ringRadius;
	private float arcCenterY;
	private float centerX;

	private RectF arcBounds = null;

	private String labelText = "Time";
	private String leftLabel = "00:00:00";
	private String rightLabel = "00:18:56";
	private String timeFormat = "hh:mm:ss";
	private String value = "00:16:56";

	private float textSize = 16.0f;

	private float angle = 0f;

	private int whiteColor;
	private int orangeColor;
	private int circleColor;
	private int grayColor;
	private int blackColor;

	private Resources resources;
	private Typeface typeface;

	public SurfaceViewCircle (Context context, AttributeSet attrs) {
		super(context, attrs);
		// With the translucent format, pixels cleared on this surface show whatever lies behind
		// it.
		this.setZOrderOnTop(true);
		holder = getHolder();
		holder.addCallback(this);
		holder.setFormat(PixelFormat.TRANSLUCENT);

		// Make sure we get key events
		setFocusable(true);

		paint = new Paint();
		paint.setSubpixelText(true);
		paint.setDither(true);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);

		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

		resources = getResources();
		typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/digital.ttf");
		whiteColor = resources.getColor(R.color.white);
		orangeColor = resources.getColor(R.color.orange);
		circleColor = orangeColor;
		grayColor = resources.getColor(R.color.gray);

		blackColor = resources.getColor(R.color.black);
	}

	private void drawGauge(Canvas canvas, Paint paint) {
		//----------------------------------------------
		// Draw ring
		//----------------------------------------------
		paint.setStyle(Paint.Style.STROKE);
		// For example, a radius of 100 gives a 30 px stroke that spans 85 to 115 px from the
		// center.
		paint.setStrokeWidth(ringRadius * ringWidthRatio * 2);

		paint.setColor(resources.getColor(R.color.gray));
		paint.setAlpha(80);
		// The dim gray track starts at 180° (the left end) and sweeps 180° over the top to the
		// right. The setColor on the next line replaces the alpha of 80, and the progress arc then
		// sweeps angle degrees from the left.
		canvas.drawArc(arcBounds, 180, 180, false, paint);
		paint.setColor(circleColor);
		canvas.drawArc(arcBounds, 180, angle, false, paint);

		paint.setStyle(Paint.Style.FILL);

		//----------------------------------------------
		// Draw text
		//----------------------------------------------
		paint.setColor(grayColor);

		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);

		Rect bounds = new Rect();
		paint.getTextBounds(labelText, 0, labelText.length(), bounds);
		// This centers the title in the top padding: with padding 40 and text height 20, the
		// baseline is 30, so the text spans 10 to 30.
		float labelBaseliy = (paddingTop + bounds.height()) / 2f;
		canvas.drawText(labelText, centerX, labelBaseliy, paint);

		paint.getTextBounds(leftLabel, 0, leftLabel.length(), bounds);
		// This centers the text in the bottom padding: with padding 40 and height 20, the baseline
		// sits at viewHeight - 10. Both range labels use it and are centered on the ring's two
		// ends.
		float labelLeftBaseliy = viewHeight - (paddingBottom - bounds.height()) / 2f;
		canvas.drawText(leftLabel, centerX - ringRadius, labelLeftBaseliy, paint);

		canvas.drawText(rightLabel, centerX + ringRadius, labelLeftBaseliy, paint);

		//---------------------Draw time format ------------------------
		paint.setTextSize(textSize * 0.9f);
		paint.getTextBounds(timeFormat, 0, timeFormat.length(), bounds);
		// The format line sits one text height below the arc's base line, at 0.9 times the size.
		canvas.drawText(timeFormat, centerX, viewHeight - paddingBottom + bounds.height(), paint);

		//---------------------Draw value ------------------------

		paint.setColor(blackColor);
		paint.setTextSize(textSize * 1.4f);
		paint.getTextBounds(value, 0, value.length(), bounds);
		// The value is drawn at 1.4 times the size, with its baseline a quarter of its height
		// above the bottom padding line, inside the ring's opening.
		canvas.drawText(value, centerX,
				viewHeight - paddingBottom - bounds.height() * 0.25f, paint);
	}

	public void updateLayout() {
		// The reference height is 120, so a 240 px tall view gives scale 2, paddings of 40 and a
		// text size of 32.
		scale = viewHeight / 120.0f;
		paddingTop = scale * 20.0f;
		paddingBottom = scale * 20.0f;

		centerX = viewWidth / 2;
		// The outer radius is ringRadius × (1 + ratio). When twice the free height fits in the
		// width, height limits the ring. For example, width 600 and height 240 leave 160 free: 320
		// ≤ 600, so ringRadius = 160 / 1.15 ≈ 139 and the center sits at 200. Otherwise the outer
		// radius is half the width, and the center is placed so the outer top touches paddingTop.
		if ((viewHeight - paddingTop - paddingBottom) * 2 <= viewWidth) {
			ringRadius = (viewHeight - paddingTop - paddingBottom) / (1 + ringWidthRatio);
			arcCenterY = viewHeight - paddingBottom;
		} else {
			ringRadius = viewWidth / 2 / (1 + ringWidthRatio);
			arcCenterY = paddingTop + (1 + ringWidthRatio) * ringRadius;
		}

		// Adjust Text Size
		textSize = 16.0f * scale;
		arcBounds = new RectF(centerX - ringRadius, arcCenterY - ringRadius,
				centerX + ringRadius, arcCenterY + ringRadius);
	}

	public void setLabels(String label, String leftLabel, String timeFormat, String rightLabel) {
		labelText = label;
		this.leftLabel = leftLabel;
		this.timeFormat = timeFormat;
		this.rightLabel = rightLabel;
	}

	public void drawFrame() {
		// Synchronizing on the holder lets only one thread at a time lock and post the surface.
		synchronized (holder) {
			try {
				canvas = holder.lockCanvas();
				canvas.setDrawFilter(drawFilter);
				// CLEAR wipes the previous frame to full transparency before redrawing.
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

				drawGauge(canvas, paint);

			} catch (Exception e) {
				// drawing errors are ignored
			}finally {
				// Posting in finally releases a locked canvas even when drawing throws.
				if (canvas != null && holder != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	/**
	 * The angle is the progress sweep in degrees; 180 fills the whole half ring.
	 */
	public void setAngle(float angle) {
		this.angle = angle;
	}

	public void setCircleColor(int color) {
		this.circleColor = color;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setValueLabelLeft(String leftLabel) {
		this.leftLabel = leftLabel;
	}

	public void setValueLabelRight(String rightLabel) {
		this.rightLabel = rightLabel;
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
		// The last two arguments are the surface's new width and height in pixels; the layout is
		// recomputed and a frame drawn at once.
		viewWidth = arg2;
		viewHeight = arg3;
		updateLayout();
		drawFrame();
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {

	}
}
