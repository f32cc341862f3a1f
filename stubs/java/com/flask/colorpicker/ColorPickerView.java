package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.flask.colorpicker.renderer.ColorWheelRenderer;
import com.flask.colorpicker.renderer.FlowerColorWheelRenderer;
import com.flask.colorpicker.slider.AlphaSlider;
import com.flask.colorpicker.slider.LightnessSlider;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for QuadFlask colorpicker's ColorPickerView (not served): a wheel of hue (angle) and
 * saturation (distance) dots at the current lightness. It keeps the selected colour; a touch
 * changes it and tells the colour listeners, lifting the finger tells the selection listeners.
 * Linked sliders set lightness and alpha, a linked text field shows the colour as #AARRGGBB.
 */
public class ColorPickerView extends View {
    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }

    public ColorWheelRenderer renderer = new FlowerColorWheelRenderer();
    public int density = 10;
    /** Hue, saturation and lightness (value) of the selected colour, kept apart from alpha. */
    public final float[] hsv = {0f, 0f, 1f};
    public float alpha = 1f;
    public int selectedColor = Color.WHITE;
    public boolean showBorder = true;
    /** The colours being edited; the one at selectionIndex follows the selected colour. */
    public Integer[] initialColors = {null, null, null, null, null};
    public int selectionIndex;
    public LinearLayout colorPreview;
    public LightnessSlider lightnessSlider;
    public AlphaSlider alphaSlider;
    public EditText colorEdit;
    public final List<OnColorChangedListener> colorListeners = new ArrayList<>();
    public final List<OnColorSelectedListener> selectedListeners = new ArrayList<>();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerView(Context context) {
        super(context);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRenderer(ColorWheelRenderer renderer) {
        this.renderer = renderer;
        invalidate();
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        invalidate();
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        invalidate();
    }

    public void setLightnessSlider(LightnessSlider slider) {
        lightnessSlider = slider;
        if (slider != null) {
            slider.colorPicker = this;
            slider.setColor(selectedColor);
        }
    }

    public void setAlphaSlider(AlphaSlider slider) {
        alphaSlider = slider;
        if (slider != null) {
            slider.colorPicker = this;
            slider.setColor(selectedColor);
        }
    }

    public void setColorEdit(EditText edit) {
        colorEdit = edit;
        if (edit != null) edit.setText(String.format("#%08X", selectedColor));
    }

    /** Sets the colour without telling the listeners. */
    public void setColor(int color, boolean updateText) {
        Color.colorToHSV(color, hsv);
        alpha = Color.alpha(color) / 255f;
        show(color, updateText);
    }

    void show(int color, boolean updateText) {
        selectedColor = color;
        if (initialColors != null && selectionIndex >= 0 && selectionIndex < initialColors.length) {
            initialColors[selectionIndex] = color;
        }
        if (lightnessSlider != null) lightnessSlider.setColor(color);
        if (alphaSlider != null) alphaSlider.setColor(color);
        if (updateText && colorEdit != null) colorEdit.setText(String.format("#%08X", color));
        invalidate();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public Integer[] getAllColors() {
        return initialColors;
    }

    public void setLightness(float lightness) {
        hsv[2] = lightness;
        changed();
    }

    public void setAlphaValue(float alpha) {
        this.alpha = alpha;
        changed();
    }

    void changed() {
        show(Color.HSVToColor(Math.round(alpha * 255), hsv), true);
        notifyColorChanged();
    }

    public void notifyColorChanged() {
        for (OnColorChangedListener listener : new ArrayList<>(colorListeners)) {
            listener.onColorChanged(selectedColor);
        }
    }

    /** Square, as large as the space allows. */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec), height = MeasureSpec.getSize(heightSpec);
        if (MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED) height = width;
        if (MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED) width = height;
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    float cell() {
        return Math.min(getWidth(), getHeight()) / 2f / density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, cell = cell();
        float[] dot = {0f, 0f, hsv[2]};
        paint.setStyle(Paint.Style.FILL);
        for (int ring = 0; ring < density; ring++) {
            int count = ring == 0 ? 1 : (int) (2 * Math.PI * ring);
            float radius = renderer.dotRadius(ring, density, cell);
            for (int i = 0; i < count; i++) {
                double angle = 2 * Math.PI * i / count;
                dot[0] = (float) Math.toDegrees(angle);
                dot[1] = ring / (float) (density - 1);
                paint.setColor(Color.HSVToColor(Math.round(alpha * 255), dot));
                canvas.drawCircle(cx + (float) (ring * cell * Math.cos(angle)), cy - (float) (ring * cell * Math.sin(angle)), radius, paint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
        if (showBorder) {
            paint.setColor(Color.LTGRAY);
            canvas.drawCircle(cx, cy, (density - 0.5f) * cell, paint);
        }
        double angle = Math.toRadians(hsv[0]);
        float distance = hsv[1] * (density - 1) * cell;
        paint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(cx + (float) (distance * Math.cos(angle)), cy - (float) (distance * Math.sin(angle)), cell * 0.6f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch sets hue and saturation directly from the touch's angle and distance from the
        // centre, so colours between the drawn dots can be picked; the library's view instead
        // takes the colour of the dot nearest the touch.
        double dx = event.getX() - getWidth() / 2f, dy = getHeight() / 2f - event.getY();
        hsv[0] = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
        hsv[1] = (float) Math.min(1, Math.hypot(dx, dy) / ((density - 1) * cell()));
        changed();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (OnColorSelectedListener listener : new ArrayList<>(selectedListeners)) {
                listener.onColorSelected(selectedColor);
            }
        }
        return true;
    }
}
