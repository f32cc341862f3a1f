package com.flask.colorpicker.builder;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.renderer.FlowerColorWheelRenderer;
import com.flask.colorpicker.renderer.SimpleColorWheelRenderer;
import com.flask.colorpicker.slider.AlphaSlider;
import com.flask.colorpicker.slider.LightnessSlider;

/**
 * Stand-in for QuadFlask colorpicker's ColorPickerDialogBuilder (not served): builds an androidx
 * AlertDialog holding a ColorPickerView, with lightness and alpha sliders and a hex field as
 * asked; the positive button hands over the picker's colour at click time.
 */
public class ColorPickerDialogBuilder {
    public final AlertDialog.Builder builder;
    public final LinearLayout pickerContainer;
    public final ColorPickerView colorPickerView;
    public boolean lightnessSliderEnabled = true;
    public boolean alphaSliderEnabled = true;
    public boolean colorEditEnabled = false;
    public int initialColor = Color.WHITE;

    ColorPickerDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
        pickerContainer = new LinearLayout(context);
        pickerContainer.setOrientation(LinearLayout.VERTICAL);
        colorPickerView = new ColorPickerView(context);
        pickerContainer.addView(colorPickerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        builder.setView(pickerContainer);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(int titleId) {
        builder.setTitle(titleId);
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int color) {
        initialColor = color;
        return this;
    }

    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE type) {
        colorPickerView.setRenderer(type == ColorPickerView.WHEEL_TYPE.FLOWER ? new FlowerColorWheelRenderer() : new SimpleColorWheelRenderer());
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        colorPickerView.setDensity(density);
        return this;
    }

    public ColorPickerDialogBuilder showColorEdit(boolean show) {
        colorEditEnabled = show;
        return this;
    }

    public ColorPickerDialogBuilder noSliders() {
        lightnessSliderEnabled = false;
        alphaSliderEnabled = false;
        return this;
    }

    public ColorPickerDialogBuilder showBorder(boolean show) {
        colorPickerView.setShowBorder(show);
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        colorPickerView.selectedListeners.add(listener);
        return this;
    }

    public ColorPickerDialogBuilder setOnColorChangedListener(OnColorChangedListener listener) {
        colorPickerView.colorListeners.add(listener);
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(int textId, final ColorPickerClickListener listener) {
        builder.setPositiveButton(textId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(dialog, colorPickerView.getSelectedColor(), colorPickerView.getAllColors());
            }
        });
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(textId, listener);
        return this;
    }

    public AlertDialog build() {
        Context context = builder.getContext();
        int sliderHeight = Math.round(36 * context.getResources().getDisplayMetrics().density);
        if (lightnessSliderEnabled) {
            LightnessSlider slider = new LightnessSlider(context);
            pickerContainer.addView(slider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, sliderHeight));
            colorPickerView.setLightnessSlider(slider);
        }
        if (alphaSliderEnabled) {
            AlphaSlider slider = new AlphaSlider(context);
            pickerContainer.addView(slider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, sliderHeight));
            colorPickerView.setAlphaSlider(slider);
        }
        if (colorEditEnabled) {
            EditText edit = new EditText(context);
            edit.setSingleLine();
            pickerContainer.addView(edit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            colorPickerView.setColorEdit(edit);
            edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                /** A typed colour (#RRGGBB or #AARRGGBB) becomes the picker's, as a user change. */
                @Override
                public void afterTextChanged(Editable s) {
                    int color;
                    try {
                        color = Color.parseColor(s.toString().trim());
                    } catch (IllegalArgumentException e) {
                        return;
                    }
                    if (color != colorPickerView.getSelectedColor()) {
                        colorPickerView.setColor(color, false);
                        colorPickerView.notifyColorChanged();
                    }
                }
            });
        }
        colorPickerView.initialColors = new Integer[]{initialColor, null, null, null, null};
        colorPickerView.selectionIndex = 0;
        colorPickerView.setColor(initialColor, true);
        return builder.create();
    }
}
