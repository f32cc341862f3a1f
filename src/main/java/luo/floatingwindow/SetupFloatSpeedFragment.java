/*
 * Builds the setup screen for the floating speedometer: an enable button gated by the EULA, rows
 * for size, opacity and colour, and a checkbox for starting along with background running. Each
 * row shows the stored value and opens a dialog whose callbacks rewrite the row's label. onResume
 * checks overlay permission, sets the status icon and starts or stops FloatWindowService to match,
 * so coming back from the system permission screen takes effect right away.
 */
package luo.floatingwindow;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.AnalyticsLogger;
import app.util.colorpicker.ColorPickerBuilder;
import app.util.colorpicker.ColorClickListener;
import com.flask.colorpicker.renderer.ColorWheelRenderer;

import floatwindow.ColorChangeListener;
import floatwindow.ColorConfirmListener;
import floatwindow.DialogCallback;
import floatwindow.NoOpMultiChoiceListener;
import floatwindow.NoOpOpacityListener;
import floatwindow.OpacityDialogFragment;
import floatwindow.SizeDialogFragment;
import app.floatwindow.overlay.FloatWindowController;

import app.eula.EulaDialog;
import app.utils.AppHelper;

import luo.speedometergpspro.R;

/** The set up view fragment for the floating speedometer. */
public class SetupFloatSpeedFragment extends Fragment {
	public Button enableButton;
	public ImageView statusImage;
	public TextView sizeText, opacityText, colorText;
	public LinearLayout sizeLayout, opacityLayout, colorLayout;
	public CheckBox startWithBackgroundCheck;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setup_float_speed, container, false);

		enableButton = view.findViewById(R.id.button_floating_enabled);
		statusImage = view.findViewById(R.id.image_floating_enabled);

		enableButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acceptance is read before the listener is attached, so the choice below reflects
				// the state at the moment of the click.
				EulaDialog eula = new EulaDialog(getContext());
				boolean isAccepted = eula.isAccepted();
				eula.listener = new EulaDialog.EulaListener() {
					@Override
					public void onAccept() {
						// On first acceptance, services start before the permission screen opens;
						// refusing does nothing, and the button can be pressed again.
						AppHelper.startServices(getContext());
						FloatWindowController.getInstance().openOverlayPermissionSettings(getContext());
					}

					@Override
					public void onRefuse() {

					}
				};
				// The overlay permission settings are opened immediately only if the EULA was already accepted;
				// otherwise it happens in onAccept, after services are started.
				if (!isAccepted) {
					eula.showDialog();
				} else {
					FloatWindowController.getInstance().openOverlayPermissionSettings(getContext());
				}
			}
		});

		sizeLayout = view.findViewById(R.id.linear_size);
		sizeText = view.findViewById(R.id.text_overview_size);
		// The stored size is scaled by 100 and truncated, so 0.755 is shown as "75%".
		int currentSizeInPercent = (int) (AnalyticsLogger.getSpeedometerSize(getContext()) * 100f);
		sizeText.setText(String.valueOf(currentSizeInPercent) + "%");
		// The dialog is created once per view creation and reused on every click. onCancel rereads
		// the stored value so that a label changed by onValueChanged returns to what is saved.
		final SizeDialogFragment sizeFragment = new SizeDialogFragment();
		sizeFragment.listener = new DialogCallback() {
			@Override
			public void onValueChanged(String value) {
				sizeText.setText(value + "%");
			}

			@Override
			public void onCancel() {
				sizeText.setText(String.valueOf((int) (AnalyticsLogger.getSpeedometerSize(getContext()) * 100f)) + "%");
			}
		};
		sizeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sizeFragment.show(getChildFragmentManager(), "dialog_size");
			}
		});

		opacityLayout = view.findViewById(R.id.linear_opacity);
		opacityText = view.findViewById(R.id.text_overview_opacity);
		// Opacity is stored as a percentage already and is shown without scaling.
		opacityText.setText(String.valueOf(AnalyticsLogger.getOpacity(getContext())) + "%");
		final OpacityDialogFragment opacityFragment = new OpacityDialogFragment();
		opacityFragment.listener = new DialogCallback() {
			@Override
			public void onValueChanged(String value) {
				opacityText.setText(value + "%");
			}

			@Override
			public void onCancel() {
				opacityText.setText(String.valueOf(AnalyticsLogger.getOpacity(getContext())) + "%");
			}
		};
		opacityLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				opacityFragment.show(getChildFragmentManager(), "dialog_opacity");
			}
		});

		colorLayout = view.findViewById(R.id.linear_color);
		colorText = view.findViewById(R.id.text_overview_color);
		final int currentColor = AnalyticsLogger.getSpeedColor(getContext());
		colorText.setTextColor(currentColor);// show the selected color for quick preview
		// Uppercasing covers the prefix too: red (0xffff0000) becomes "0XFFFF0000".
		colorText.setText(("0x" + Integer.toHexString(currentColor)).toUpperCase());
		colorLayout.setOnClickListener(new SpeedColorClickListener());

		startWithBackgroundCheck = view.findViewById(R.id.checkBox_start_with_background);
		// The same key is written by the listener below; it defaults to false when never set.
		boolean state = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("float_speed_with_background_running", false);
		startWithBackgroundCheck.setChecked(state);
		startWithBackgroundCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// apply() writes asynchronously, so the checkbox never blocks on storage.
				AnalyticsLogger.getPrefEditor(getContext()).putBoolean("float_speed_with_background_running", isChecked).apply();
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checked on each resume because the user may have changed the permission in system
		// settings while away.
		boolean hasOverlayPermission = FloatWindowController.getInstance().hasOverlayPermission(getContext());
		statusImage.setImageResource(hasOverlayPermission ? R.drawable.ic_done : R.drawable.ic_cross);// set image based on status
		// With no permission this sends a stop request, and the service stops itself.
		FloatWindowService.startService(getContext(), hasOverlayPermission);// start stop service according to overlay permission status
	}

	/** Opens the colour picker for the speed colour; the colour listeners reach the fragment through it. */
	public class SpeedColorClickListener implements View.OnClickListener {
		/**
		 * Exposes the enclosing fragment to listeners that receive this object.
		 */
		public final SetupFloatSpeedFragment fragment = SetupFloatSpeedFragment.this;

		@Override
		public void onClick(View v) {
			// The colour is reread on every click, so the dialog starts from the latest saved
			// value.
			int selectedColor = AnalyticsLogger.getSpeedColor(getContext());
			ColorPickerBuilder colorDialog = new ColorPickerBuilder(getContext());
			colorDialog.dialogBuilder.setTitle(R.string.color);
			colorDialog.selectedColors[0] = selectedColor;
			// The dialog offers a lightness slider and a preview but no alpha slider or border.
			ColorWheelRenderer renderer = AnalyticsLogger.getWheelStyle(1);
			colorDialog.picker.setRenderer(renderer);
			colorDialog.picker.setDensity(12);
			colorDialog.showLightnessSlider = true;
			colorDialog.showAlphaSlider = false;
			colorDialog.showBorder = false;
			colorDialog.showPreview = true;
			colorDialog.picker.selectedListeners.add(NoOpOpacityListener.instance);
			colorDialog.dialogBuilder.setPositiveButton(android.R.string.ok, new ColorClickListener(colorDialog, NoOpMultiChoiceListener.instance));
			// The cancel listener gets the colour read before the dialog opened, while the change
			// listener gets this object and through it the fragment.
			colorDialog.dialogBuilder.setNegativeButton(android.R.string.cancel, new ColorConfirmListener(this, selectedColor));
			colorDialog.picker.colorListeners.add(new ColorChangeListener(this));
			colorDialog.buildDialog().show();
		}
	}
}
