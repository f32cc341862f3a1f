package luo.customview;

import android.view.ViewTreeObserver;

/**
 * On each layout, records the button's drawn width and height for its text.
 */
public class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	public final TextImageButton button;

	public GlobalLayoutListener(TextImageButton button) {
		this.button = button;
	}

	@Override
	public void onGlobalLayout() {
		// Runs on every layout pass, so the recorded size follows later resizes.
		button.drawWidth = button.getWidth();
		button.drawHeight = button.getHeight();
	}
}
