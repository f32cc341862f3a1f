package app.util;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.flask.colorpicker.ColorPickerView;

/**
 * ColorPickerBuilder's preview-swatch click listener: a tap on a swatch (its tag holds the slot)
 * selects that slot, highlights it and shows its colour.
 */
public class SwatchClickListener implements View.OnClickListener {
    public final ColorPickerView picker;

    public SwatchClickListener(ColorPickerView picker) {
        this.picker = picker;
    }

    @Override
    public void onClick(View v) {
        if (!(v.getTag() instanceof Integer)) return;
        int slot = (Integer) v.getTag();
        // A tag past the end, or no colours at all, leaves the current selection as it is.
        if (picker.initialColors == null || slot >= picker.initialColors.length) return;
        picker.selectionIndex = slot;
        ViewGroup preview = picker.colorPreview;
        for (int i = 0; preview != null && i < preview.getChildCount(); i++) {
            // Child order in the preview must match slot numbers, since the child at the slot's
            // index is the one turned white.
            preview.getChildAt(i).setBackgroundColor(i == slot ? Color.WHITE : Color.TRANSPARENT);
        }
        Integer color = picker.initialColors[slot];
        // An empty slot is still selected and highlighted, but the picker's colour stays.
        if (color != null) picker.setColor(color, true);
    }
}
