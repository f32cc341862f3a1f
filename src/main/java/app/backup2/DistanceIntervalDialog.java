/*
 * A bottom sheet of fixed distance-interval choices for SetupFragment. Each choice button passes
 * one value to the fragment through updateDistanceInterval and to the app's map manager. Every
 * click that passes the click filter then hides the sheet. onStart must have run first, since it
 * sets sheetBehavior and sizes the sheet to its content.
 */
package app.backup2;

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

public class DistanceIntervalDialog extends BottomSheetDialogFragment implements View.OnClickListener{
    /**
     * The fragment that opened the sheet; onClick casts it to SetupFragment, so it must be one.
     */
    public Fragment fragment;
    public BottomSheetBehavior sheetBehavior;

    public DistanceIntervalDialog() {
    }

    public DistanceIntervalDialog(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // A click that ClickFilter flags for the same id is ignored entirely, including the hide.
        if (ClickFilter.isFastClick(view.getId())) {
            return;
        }
        // Button ids map to values: distance_default gives -1, d0 gives 0, d1 5, d2 10, d3 20 and
        // d4 50. The same value goes to the fragment's view and to the map manager.
        switch (view.getId()) {
            case R.id.distance_default:
                ((SetupFragment)fragment).updateDistanceInterval(-1);
                App.instance.getMapManager().setDistanceInterval(-1);
                break;
            case R.id.d0:
                ((SetupFragment)fragment).updateDistanceInterval(0);
                App.instance.getMapManager().setDistanceInterval(0);
                break;
            case R.id.d1:
                ((SetupFragment)fragment).updateDistanceInterval(5);
                App.instance.getMapManager().setDistanceInterval(5);
                break;
            case R.id.d2:
                ((SetupFragment)fragment).updateDistanceInterval(10);
                App.instance.getMapManager().setDistanceInterval(10);
                break;
            case R.id.d3:
                ((SetupFragment)fragment).updateDistanceInterval(20);
                App.instance.getMapManager().setDistanceInterval(20);
                break;
            case R.id.d4:
                ((SetupFragment)fragment).updateDistanceInterval(50);
                App.instance.getMapManager().setDistanceInterval(50);
                break;
        }
        // Reached for every id, including cancel, which has no case and only closes the sheet.
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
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
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every button, cancel included, sends its clicks to this sheet's onClick.
        View view = inflater.inflate(R.layout.fragment_dialog_setup_distance_interval_landscape, container, false);
        Button defaultDistanceButton = view.findViewById(R.id.distance_default);
        Button distance0Button = view.findViewById(R.id.d0);
        Button distance1Button = view.findViewById(R.id.d1);
        Button distance2Button = view.findViewById(R.id.d2);
        Button distance3Button = view.findViewById(R.id.d3);
        Button distance4Button = view.findViewById(R.id.d4);
        Button cancelButton = view.findViewById(R.id.bt_dialog_cancel);
        defaultDistanceButton.setOnClickListener(this);
        distance0Button.setOnClickListener(this);
        distance1Button.setOnClickListener(this);
        distance2Button.setOnClickListener(this);
        distance3Button.setOnClickListener(this);
        distance4Button.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // ImmersionBar sets dark status-bar text on the dialog's window.
            ImmersionBar.with(getActivity(), dialog).
                            statusBarDarkFont(true).
                            init();
            View bottomSheet =
                    dialog.findViewById(R.id.design_bottom_sheet);

            // Wrap-content height keeps the sheet only as tall as its buttons.
            bottomSheet.getLayoutParams().height =
                    ViewGroup.LayoutParams.WRAP_CONTENT;

            // Kept for onClick, which hides the sheet by setting STATE_HIDDEN.
            sheetBehavior = BottomSheetBehavior.from(bottomSheet);
        }
        final View contentView = getView();
        // Posted so it runs after layout, when getMeasuredHeight is the content's real height.
        // Using it as the peek height makes the collapsed sheet show all the buttons, and the
        // sheet container is painted white.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                View parent = ((View)contentView.getParent());
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
                CoordinatorLayout.Behavior behavior = params.getBehavior();
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) behavior;
                bottomSheetBehavior.setPeekHeight(contentView.getMeasuredHeight());

                parent.setBackgroundColor(Color.WHITE);
            }
        });
    }
}
