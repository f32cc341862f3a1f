/*
 * A bottom sheet that offers three speed-unit buttons and a cancel button. A click on a unit is
 * mapped to a mode number: 1 for bt_kmh, 2 for bt_mph, 3 for bt_kn. That number goes first to the
 * owning SetupFragment's label update and then to setSpeedUnit on the shared SpeedUnit from
 * App.instance.getMapManager(). Cancel skips both. Every click that passes the fast-click filter
 * then hides the sheet through the behavior captured in onStart.
 */
package app.backup2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.gyf.immersionbar.ImmersionBar;

import app.util.ClickFilter;
import luo.app.App;
import luo.speedometergps.fragment.SetupFragment;
import luo.speedometergpspro.R;

public class SpeedUnitDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * Set in onStart from the dialog's design_bottom_sheet view; onClick uses it to hide the
     * sheet.
     */
    public BottomSheetBehavior behavior;
    /**
     * Must be a SetupFragment by the time a unit is clicked, because onClick casts it.
     */
    public Fragment fragment;

    /**
     * Used when the framework recreates the sheet; onCreate then takes fragment from the parent.
     */
    public SpeedUnitDialog() {
    }

    public SpeedUnitDialog(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sheet the framework restores is made without its fragment; it was shown from the
        // SetupFragment's child manager, so that fragment is its parent.
        if (fragment == null) {
            fragment = getParentFragment();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_dialog_setup_unit, container, false);

        Button btKmh = view.findViewById(R.id.bt_kmh);
        Button btMph = view.findViewById(R.id.bt_mph);
        Button btKn = view.findViewById(R.id.bt_kn);
        Button btCancel = view.findViewById(R.id.bt_dialog_cancel);

        // All four buttons share onClick, which tells them apart by view id.
        btKmh.setOnClickListener(this);
        btMph.setOnClickListener(this);
        btKn.setOnClickListener(this);
        btCancel.setOnClickListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            ImmersionBar.with(getActivity(), dialog)
                    .statusBarDarkFont(true)
                    .init();
            View v = dialog.findViewById(R.id.design_bottom_sheet);
            // Wraps the sheet to its content height.
            v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            behavior = BottomSheetBehavior.from(v);
        }

        final View contentView = getView();
        // Deferred until after layout, so that the measured content height is real when it becomes
        // the peek height.
        contentView.post(new Runnable() {
            @SuppressLint("RestrictedApi")
            @Override
            public void run() {
                View parent = (View) contentView.getParent();
                CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
                BottomSheetBehavior behavior = (BottomSheetBehavior) lp.getBehavior();
                // Setting the peek height to the full content height opens the sheet fully.
                behavior.setPeekHeight(contentView.getMeasuredHeight());
                parent.setBackgroundColor(Color.WHITE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (ClickFilter.isFastClick(view.getId()))
            return;
        // 0 means no unit was picked (cancel)
        int mode = 0;
        // Cancel, and any id not listed here, leaves mode at 0.
        switch (view.getId()) {
            case R.id.bt_kmh:
                mode = 1;
                break;
            case R.id.bt_mph:
                mode = 2;
                break;
            case R.id.bt_kn:
                mode = 3;
                break;
            case R.id.bt_dialog_cancel:
                break;
        }
        // The label is updated before the stored unit, and both get the same mode, e.g. 2 after
        // bt_mph.
        if (mode != 0) {
            ((SetupFragment)fragment).updateUnitLabel(mode);
            App.instance.getMapManager().setSpeedUnit(mode);
        }
        // Hides the sheet for unit picks and cancel alike.
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }
}
