/*
 * Shows a bottom sheet that the user cannot cancel. It explains why location access is needed and
 * calls ActionListener.onConfirm after hiding itself. onCreateView inflates the content and
 * applies constraints for the orientation. onStart sizes the sheet to its content and stores the
 * behavior used by the OK handler. A posted runnable pins the sheet at its measured height, and
 * rotation reapplies the matching constraints.
 */
package app.backup2;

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
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.gyf.immersionbar.ImmersionBar;

import app.util.ClickFilter;
import luo.speedometergpspro.R;

public class PermissionRationaleDialog extends BottomSheetDialogFragment {
    public Button okButton;
    public ConstraintLayout contentLayout;
    /**
     * Assigned in onStart when a dialog exists. The click handler relies on it, so OK only works
     * once onStart has run.
     */
    public BottomSheetBehavior bottomSheetBehavior;

    public interface ActionListener {
        public void onConfirm();
    }

    /**
     * Null when the fragment is built with the no-argument constructor. Then confirming just hides
     * the sheet.
     */
    public ActionListener listener;

    public PermissionRationaleDialog() {
    }

    public PermissionRationaleDialog(ActionListener listener) {
        super();
        this.listener = listener;
    }

    /**
     * Reads the constraint set from the portrait or landscape layout and applies it to the views
     * already inflated. It returns without changes while contentLayout is still null.
     */
    public final void updateLayout(int orientation){
        int id;
        if(orientation == Configuration.ORIENTATION_PORTRAIT){
            id = R.layout.dialog_require_location_portrait;
        } else {
            id = R.layout.dialog_require_location_landscape;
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
        View v = inflater.inflate(R.layout.dialog_require_location_container, container, false);
        okButton = v.findViewById(R.id.bt_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ClickFilter.isFastClick(v.getId())){
                    return;
                }
                // Hiding is only allowed on a hideable sheet. The posted runnable in onStart
                // disabled that, so hideable is re-enabled here before the state change.
                bottomSheetBehavior.setHideable(true);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                if(listener != null) {
                    // Runs after the hide request is issued, so the caller acts while the sheet is
                    // animating away.
                    listener.onConfirm();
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

            // Back presses and outside taps are ignored, leaving the OK button as the way to close
            // the sheet.
            dialog.setCancelable(false);
        }

        // Deferred until after layout so getMeasuredHeight is valid. Peeking at that height shows
        // the whole sheet, and disabling hideable stops the user from dragging it shut.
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
