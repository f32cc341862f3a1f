/*
 * Builds an AlertDialog around a ColorPickerView. The constructor sets up the dialog builder and a
 * vertical container that holds the picker. buildDialog then reads the public option fields, seeds
 * the picker from selectedColors, adds the optional lightness and alpha sliders and a row of
 * preview swatches, and creates the dialog. The options take effect only if they are set before
 * buildDialog. ColorClickListener reads picker from this builder when its button is clicked.
 */
package app.util.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.flask.colorpicker.ColorPickerView;
import app.util.SwatchClickListener;
import com.flask.colorpicker.slider.AlphaSlider;
import com.flask.colorpicker.slider.LightnessSlider;

import luo.speedometergpspro.R;

public class ColorPickerBuilder {

    /**
     * Created in the constructor. buildDialog links the sliders and swatches to it.
     */
    public ColorPickerView picker;
    public LightnessSlider lightnessSlider;
    public AlphaSlider alphaSlider;
    public boolean showLightnessSlider = true;
    public boolean showAlphaSlider = true;
    public boolean showBorder = true;
    public boolean showPreview = false;
    /**
     * Caps how many preview swatches buildDialog adds. With the default of 1, only the first slot
     * is shown.
     */
    public int previewCount = 1;
    /**
     * Five empty slots by default. buildDialog reads the slot at selectedIndex, so the array needs
     * at least one entry.
     */
    public Integer[] selectedColors = new Integer[]{null, null, null, null, null};

    public LinearLayout previewLayout;

    public int horizontalMargin = 0;
    public int topMargin = 0;
    /**
     * getDimension already returns pixels; adding 0.5 before the int cast rounds to the nearest
     * pixel, so 12.6 becomes 13.
     */
    public static int dimenToPixels(Context context, int dimen) {
        float px =
            context.getResources().getDimension(dimen) + 0.5f;
        return (int) px;
    }
    /**
     * Returns half the position of the first null slot, rounded down, or half the length when no
     * slot is null. For example, {red, blue, null, …} gives 1 and five filled slots give 2.
     */
    public final Integer selectedIndex(Integer[] colors) {
        int index;
        int i = 0;
        // index always equals i/2 when a slot is checked, because the update runs after i++.
        for (index = 0; i < colors.length; index = i / 2) {
            if (colors[i] == null) {
                return index;
            }
            i++;
        }
        return index;
    }

    /**
     * Falls back to white when the chosen slot is empty.
     */
    public final int selectedColor(final Integer[] colors) {
        Integer index = selectedIndex(colors);
        return index == null || colors[index] == null ? Color.WHITE : colors[index];
    }
    public AlertDialog.Builder dialogBuilder;
    public LinearLayout container;

  /**
   * Works out the margins, then creates the dialog builder and a centred vertical container with
   * the picker as its first child.
   */
  public ColorPickerBuilder(Context context) {
        horizontalMargin = dimenToPixels(context, R.dimen.default_slider_margin);
        topMargin = dimenToPixels(context, R.dimen.default_margin_top);
        dialogBuilder = new AlertDialog.Builder(context, 0);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        container.setPadding(horizontalMargin, topMargin, horizontalMargin, 0);
        // A height of 0 with weight 1 lets the picker take whatever height the sliders and preview
        // leave.
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0);
        linearLayoutParams.weight = 1;
        picker = new ColorPickerView(context);
        container.addView(picker, linearLayoutParams);
        dialogBuilder.setView(container);
    }
    /**
     * Creates the dialog from the option fields. Every view added here goes into the container
     * shared with the constructor.
     */
    public AlertDialog buildDialog() {
        Context context = dialogBuilder.getContext();
        Integer[] colors = selectedColors;
        // The picker gets the whole array and the start position, so its initial selection matches
        // the highlighted swatch.
        int startIndex = selectedIndex(colors);
        picker.initialColors = colors;
        picker.selectionIndex = startIndex;
        Integer startColor = colors[startIndex];
        // An empty slot falls back to opaque white (0xFFFFFFFF).
        picker.setColor(startColor == null ? Color.WHITE : startColor, true);
        picker.setShowBorder(showBorder);
        if (showLightnessSlider) {
            LinearLayout.LayoutParams lightnessSliderParams
                = new LinearLayout.LayoutParams(
// Set the width of the brightness slider.
                FrameLayout.LayoutParams.MATCH_PARENT, dimenToPixels(context, R.dimen.default_slider_height));
            lightnessSlider = new LightnessSlider(context);
            lightnessSlider.setLayoutParams(lightnessSliderParams);
            container.addView(lightnessSlider);
            picker.setLightnessSlider(lightnessSlider);
            // Starts the slider at the same color the picker was set to just above.
            lightnessSlider.setColor(selectedColor(selectedColors));
            lightnessSlider.setShowBorder(showBorder);
        }

        if (showAlphaSlider) {
            LinearLayout.LayoutParams alphaSliderParams
                = new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                dimenToPixels(context, R.dimen.default_slider_height));
            alphaSlider = new AlphaSlider(context);
            alphaSlider.setLayoutParams(alphaSliderParams);
            container.addView(alphaSlider);
            picker.setAlphaSlider(alphaSlider);
            alphaSlider.setColor(selectedColor(selectedColors));
            alphaSlider.setShowBorder(showBorder);
        }
        if (showPreview) {
            // The preview row stays hidden while swatches are added and is made visible once it is
            // filled.
            previewLayout = (LinearLayout) View.inflate(context, R.layout.color_preview, null);
            previewLayout.setVisibility(View.GONE);
            container.addView(previewLayout);

            if (selectedColors.length == 0) {
                ImageView imageView = (ImageView) View.inflate(context, R.layout.color_selector, null);
                imageView.setImageDrawable(new ColorDrawable(Color.WHITE));
            } else {
                // Adds one swatch per slot, stopping at previewCount or the first empty slot. For
                // example, {red, blue, null, …} with previewCount 3 gives two swatches.
                for (int i = 0; i < selectedColors.length; i++) {
                    if (i >= previewCount || selectedColors[i] == null)
                        break;

                    LinearLayout parent = (LinearLayout) View.inflate(context, R.layout.color_selector, null);
                    ImageView imageView = (ImageView) parent.findViewById(R.id.image_preview);
                    imageView.setImageDrawable(new ColorDrawable(selectedColors[i]));

                    previewLayout.addView(parent);
                }
            }

            // The index that picks the highlighted swatch comes from the same selectedIndex rule
            // used for the picker's start slot.
            previewLayout.setVisibility(View.VISIBLE);
            // Hand the preview swatches to the picker and make them clickable
            Integer selection = selectedIndex(selectedColors);
            if (previewLayout != null) {
                picker.colorPreview = previewLayout;
                if (selection == null) {
                    selection = 0;
                }
                int childCount = previewLayout.getChildCount();
                if (childCount != 0 && previewLayout.getVisibility() == View.VISIBLE) {
                    for (int i = 0; i < childCount; i++) {
                        View childAt = previewLayout.getChildAt(i);
                        if (childAt instanceof LinearLayout) {
                            LinearLayout childLayout = (LinearLayout) childAt;
                            // With {red, blue, null, …} the index is 1, so the blue swatch gets
                            // the white background.
                            if (i == selection) {
                                childLayout.setBackgroundColor(Color.WHITE);
                            }
                            ImageView imageView = (ImageView) childLayout.findViewById(R.id.image_preview);
                            imageView.setClickable(true);
                            // The tag stores the swatch position for the click listener attached
                            // next.
                            imageView.setTag(i);
                            imageView.setOnClickListener(new SwatchClickListener(picker));
                        }
                    }
                }
            }
        }
        AlertDialog dialog = dialogBuilder.create();
        return dialog;
    }

}
