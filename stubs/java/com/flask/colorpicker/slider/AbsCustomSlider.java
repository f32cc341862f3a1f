package com.flask.colorpicker.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.flask.colorpicker.ColorPickerView;

/**
 * Stand-in for QuadFlask colorpicker's slider base (not served): a bar from startColor to
 * endColor with a handle at value (0..1); dragging moves the value and hands it to the picker.
 */
public abstract class AbsCustomSlider extends View {
    public ColorPickerView colorPicker;
    public int color = Color.WHITE;
    public float value = 1f;
    public boolean showBorder = true;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AbsCustomSlider(Context context) {
        super(context);
    }

    public AbsCustomSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
        value = valueOf(color);
        invalidate();
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        invalidate();
    }

    /** The slider's value for a colour. */
    abstract float valueOf(int color);

    abstract int startColor();

    abstract int endColor();

    /** Hands a value the user chose to the picker. */
    abstract void onValueChanged(float value);

    @Override
    protected void onDraw(Canvas canvas) {
        float half = getHeight() / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(new LinearGradient(half, 0, getWidth() - half, 0, startColor(), endColor(), Shader.TileMode.CLAMP));
        canvas.drawRect(half, half / 2, getWidth() - half, half * 1.5f, paint);
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        paint.setColor(Color.GRAY);
        if (showBorder) canvas.drawRect(half, half / 2, getWidth() - half, half * 1.5f, paint);
        canvas.drawCircle(half + value * (getWidth() - 2 * half), half, half * 0.8f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float half = getHeight() / 2f;
        value = Math.max(0f, Math.min(1f, (event.getX() - half) / (getWidth() - 2 * half)));
        if (colorPicker != null) onValueChanged(value);
        invalidate();
        return true;
    }
}
