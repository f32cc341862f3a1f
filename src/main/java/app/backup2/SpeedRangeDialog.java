/*
 * A bottom sheet that sets a step range for each of three speed units, using three number pickers
 * labelled km/h, mph and knot. onCreateView seeds each picker from the shared SpeedUnit that
 * App.instance.getMapManager() returns, and it rewrites the matching label as the value moves.
 * onStart sizes the sheet to its content. onClick saves all three values to that SpeedUnit and its
 * preferences, asks the owning SetupFragment to refresh its labels, and hides the sheet. The
 * fragment field must hold a SetupFragment before OK is pressed, either from the constructor or
 * from getParentFragment in onCreate.
 */
package app.backup2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.gyf.immersionbar.ImmersionBar;

import app.base.SpeedUnit;
import app.util.ClickFilter;
import luo.app.App;
import luo.speedometergps.fragment.SetupFragment;
import luo.speedometergpspro.R;

public class SpeedRangeDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * The behavior of the dialog's design_bottom_sheet view. onStart sets it, and only when
     * getDialog() returns a dialog; onClick hides the sheet through it.
     */
    public BottomSheetBehavior behavior;
    /**
     * The owner that is told about the new ranges. onClick casts it to SetupFragment, so any other
     * type fails there.
     */
    public Fragment fragment;
    public NumberPicker kmhPicker;
    public NumberPicker mphPicker;
    public NumberPicker knotPicker;
    public TextView kmhText;
    public TextView mphText;
    public TextView knotText;


    /**
     * The no-argument constructor that the framework uses to recreate the sheet. The fragment
     * field stays null until onCreate fills it.
     */
    public SpeedRangeDialog() {
    }

    /**
     * Used when showing the sheet directly; it hands over the fragment that onClick notifies.
     */
    public SpeedRangeDialog(Fragment fragment) {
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

        View view = inflater.inflate(R.layout.fragment_dialog_setup_speedometer_range, container, false);

        kmhText = view.findViewById(R.id.tv_kmh);
        kmhPicker = view.findViewById(R.id.np_kmh);
        // The range runs from 1 to 200, so the label's upper bound runs from 13 to 2600.
        kmhPicker.setMinValue(1);
        kmhPicker.setMaxValue(200);
        // Starts from the km/h range held by the shared SpeedUnit, so reopening the sheet shows
        // the last saved value.
        kmhPicker.setValue(App.instance.getMapManager().kmhStepRange);
        kmhPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Builds HTML that Html.fromHtml turns into two styled lines. The unit comes
                // first, then "0 - ", then 13 times the value, then the factor. For a value of 10
                // this gives "km/h", a line break, then "0 - 130(13x10)" with 130 and 10 in red.
                kmhText.setText(Html.fromHtml(new StringBuilder("km/h").append("<br>").append("0 - ").append("<font color=\"red\">").append(newVal * 13).append("</font>").append("(").append(13).append("x").append("<font color=\"red\">").append(newVal).append("</font>").append(")").toString()));
            }
        });
        // Builds the same text once from the starting value, because the listener fires only on
        // later changes.
        kmhText.setText(Html.fromHtml(new StringBuilder("km/h").append("<br>").append("0 - ").append("<font color=\"red\">").append(kmhPicker.getValue() * 13).append("</font>").append("(").append(13).append("x").append("<font color=\"red\">").append(kmhPicker.getValue()).append("</font>").append(")").toString()));

        // Passing null removes the selection divider from the km/h picker only; the mph and knot
        // pickers keep theirs.
        kmhPicker.setDividerDrawable(null);

        mphText = view.findViewById(R.id.tv_mph);
        mphPicker = view.findViewById(R.id.np_mph);
        mphPicker.setMinValue(1);
        mphPicker.setMaxValue(200);
        // Works the same way as the km/h picker, but reads mphStepRange and labels the text "mph".
        mphPicker.setValue(App.instance.getMapManager().mphStepRange);
        mphPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mphText.setText(Html.fromHtml(new StringBuilder("mph").append("<br>").append("0 - ").append("<font color=\"red\">").append(newVal * 13).append("</font>").append("(").append(13).append("x").append("<font color=\"red\">").append(newVal).append("</font>").append(")").toString()));
            }
        });
        mphText.setText(Html.fromHtml(new StringBuilder("mph").append("<br>").append("0 - ").append("<font color=\"red\">").append(mphPicker.getValue() * 13).append("</font>").append("(").append(13).append("x").append("<font color=\"red\">").append(mphPicker.getValue()).append("</font>").append(")").toString()));


        knotText = view.findViewById(R.id.tv_knot);
        knotPicker = view.findViewById(R.id.np_knot);
        knotPicker.setMinValue(1);
        knotPicker.setMaxValue(200);
        // Works the same way again, for knotStepRange under the label "knot".
        knotPicker.setValue(App.instance.getMapManager().knotStepRange);
        knotPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                knotText.setText(Html.fromHtml(new StringBuilder("knot").append("<br>").append("0 - ").append("<font color=\"red\">").append(newVal * 13).append("</font>").append("(").append(13).append("x").append("<font color=\"red\">").append(newVal).append("</font>").append(")").toString()));
            }
        });
        knotText.setText(Html.fromHtml(new StringBuilder("knot").append("<br>").append("0 - ").append("<font color=\"red\">").append(knotPicker.getValue() * 13).append("</font>").append("(").append(13).append("x").append("<font color=\"red\">").append(knotPicker.getValue()).append("</font>").append(")").toString()));


        Button okButton = view.findViewById(R.id.bt_dialog_ok);

        // OK is the only view wired to this listener, so every click that reaches onClick comes
        // from it.
        okButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Gives the dialog window dark status-bar icons through ImmersionBar.
            ImmersionBar.with(getActivity(), dialog)
                    .statusBarDarkFont(true)
                    .init();
            View v = dialog.findViewById(R.id.design_bottom_sheet);
            // WRAP_CONTENT lets the sheet take the height of its layout.
            v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Stored so that onClick can hide the sheet later.
            behavior = BottomSheetBehavior.from(v);
        }

        final View contentView = getView();
        // Posted so that it runs after layout. Only then does getMeasuredHeight() of the content
        // hold its real size, not 0.
        contentView.post(new Runnable() {
            @SuppressLint("RestrictedApi")
            @Override
            public void run() {
                View parent = (View) contentView.getParent();
                CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
                // The parent of the content is the sheet container inside the dialog's
                // CoordinatorLayout, so its layout params carry the BottomSheetBehavior.
                BottomSheetBehavior behavior = (BottomSheetBehavior) lp.getBehavior();
                // The peek height equals the content height, so the sheet opens showing all of its
                // content.
                behavior.setPeekHeight(contentView.getMeasuredHeight());
                parent.setBackgroundColor(Color.WHITE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // If ClickFilter.isFastClick reports a quick repeat for this view id, the click is
        // ignored: nothing is saved and the sheet stays open.
        if (ClickFilter.isFastClick(v.getId()))
            return;
        int id = v.getId();
        if (id == R.id.bt_dialog_ok) {
            // Each range is written twice: to the SpeedUnit field that the pickers read next time,
            // and to its prefs under a fixed key. apply() commits the preferences asynchronously.
            SpeedUnit speedUnit = App.instance.getMapManager();
            speedUnit.kmhStepRange = kmhPicker.getValue();
            speedUnit.prefs.edit().putInt("kmh_step_range", speedUnit.kmhStepRange).apply();

            speedUnit = App.instance.getMapManager();
            speedUnit.mphStepRange = mphPicker.getValue();
            speedUnit.prefs.edit().putInt("mph_step_range", speedUnit.mphStepRange).apply();

            speedUnit = App.instance.getMapManager();
            speedUnit.knotStepRange = knotPicker.getValue();
            speedUnit.prefs.edit().putInt("knot_step_range", speedUnit.knotStepRange).apply();

            ((SetupFragment)fragment).updateSpeedometerRangeLabels(kmhPicker.getValue(), mphPicker.getValue(), knotPicker.getValue());
        }
        // Runs after the save, and also for any other id that passes the filter.
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }
}
