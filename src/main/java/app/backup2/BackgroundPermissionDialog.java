/*
 * Shows a bottom sheet that the user cannot cancel. It asks for background location access, and on
 * confirm it hides itself and requests that permission. onCreateView inflates the content and
 * applies constraints for the current orientation. onStart sizes the sheet to its content and
 * stores the BottomSheetBehavior that the OK handler uses later. A posted runnable then locks the
 * sheet open at its measured height, and onConfigurationChanged swaps the constraints when the
 * screen rotates.
 */
package app.backup2;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.gyf.immersionbar.ImmersionBar;

import app.permission.PermissionHelper;
import app.util.ClickFilter;
import luo.speedometergps.LocationDialogListener;
import luo.speedometergps.MainActivity;
import luo.speedometergpspro.R;

public class BackgroundPermissionDialog extends BottomSheetDialogFragment {
    public Button okButton;
    public ConstraintLayout contentLayout;
    /**
     * Set in onStart only when a dialog exists. The OK handler dereferences it, so a click must
     * come after onStart.
     */
    public BottomSheetBehavior bottomSheetBehavior;

    public interface BackgroundDialogListener {

    }

    /**
     * This is null after the no-argument constructor, which the framework uses when it recreates
     * the fragment. In that case OK only hides the sheet and requests nothing.
     */
    public BackgroundDialogListener listener;

    public BackgroundPermissionDialog() {
    }

    public BackgroundPermissionDialog(BackgroundDialogListener listener) {
        super();
        this.listener = listener;
    }

    /**
     * Only constraints are copied from the portrait or landscape layout, so the existing views
     * keep their state while their positions change. Nothing is applied until onCreateView has
     * stored contentLayout.
     */
    public final void updateLayout(int orientation){
        int id;
        if(orientation == Configuration.ORIENTATION_PORTRAIT){
            id = R.layout.dialog_require_location_background_portrait;
        } else {
            id = R.layout.dialog_require_location_background_landscape;
        }
        ConstraintSet c = new ConstraintSet();
        c.clone(getContext(), id);
        if(contentLayout == null){
            return;
        }
        c.applyTo(contentLayout);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int orientation = getResources().getConfiguration().orientation;
        updateLayout(orientation);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.TransBottomSheetDialogStyle);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_require_location_background_container, container, false);
        okButton = v.findViewById(R.id.bt_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ClickFilter.isFastClick(v.getId())){
                    return;
                }
                // Hideable must be turned back on first: the posted runnable in onStart switched
                // it off, and the sheet only reaches STATE_HIDDEN when it is hideable.
                bottomSheetBehavior.setHideable(true);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                if(listener != null) {
                    // The listener must be a LocationDialogListener, or this cast throws. The
                    // PermissionHelper's context must be an Activity. Request code 1 is the code
                    // the activity's permission-result callback receives.
                    PermissionHelper pc = ((LocationDialogListener) listener).parent.owner.permissionChecker;
                    // ask for the background location permissions
                    ActivityCompat.requestPermissions((Activity) pc.context, MainActivity.backgroundLocationPermissions, 1);
                }
            }
        });
        contentLayout = v.findViewById(R.id.constraintLayout);
        updateLayout(getResources().getConfiguration().orientation);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        final Dialog dialog = getDialog();
        final View view = getView();
        if(dialog != null) {
            ImmersionBar.with(this.getActivity(), dialog)
                    .statusBarDarkFont(true)
                    .init();

            //! 解决Dialog高度填充整个屏幕的问题
            View bottomSheetView = dialog.findViewById(R.id.design_bottom_sheet);
            bottomSheetView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);

            // The dialog cannot be cancelled, so back presses and outside taps do not dismiss it;
            // OK is the way out.
            dialog.setCancelable(false);
        }

        // Posted so it runs after layout, when the measured height is known. A peek height equal
        // to that height opens the sheet fully, and turning hideable off prevents swiping it away.
        view.post(new Runnable() {
            @Override
            public void run() {
                View parent = (View) view.getParent();
                BottomSheetBehavior behavior = (BottomSheetBehavior) ((CoordinatorLayout.LayoutParams) parent.getLayoutParams()).getBehavior();
                behavior.setPeekHeight(view.getMeasuredHeight());
                parent.setBackgroundColor(Color.WHITE);
                behavior.setHideable(false);
            }
        });
    }
}
