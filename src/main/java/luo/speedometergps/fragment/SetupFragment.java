/*
 * Shows four settings rows (speed unit, speedometer range, distance interval, map provider) and
 * fills their labels from the App's shared settings when the view is made. A tap opens that row's
 * bottom sheet on the child fragment manager with this fragment passed in, so the sheet can call
 * the update methods to refresh one label. The update methods write into the views found in
 * onCreateView, so they work only after the view exists.
 */
package luo.speedometergps.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.backup2.DistanceIntervalDialog;
import app.backup2.MapProviderDialog;
import app.backup2.SpeedRangeDialog;
import app.backup2.SpeedUnitDialog;
import app.base.SpeedUnit;
import luo.app.App;
import luo.speedometergpspro.R;

/**
 * The settings rows of SetupActivity; each row opens its bottom sheet, which calls back here to
 * update the row's label.
 */
public class SetupFragment extends Fragment implements View.OnClickListener {

    /**
     * Declares no methods, so it carries no calls of its own.
     */
    public interface SignInHost {
    }

    public SignInHost signInHost;
    public TextView unitText;
    public TextView rangeText;
    public TextView intervalText;
    public ImageView mapIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup, container, false);
        unitText = view.findViewById(R.id.tv_setup_unit);
        rangeText = view.findViewById(R.id.tv_setup_range);
        intervalText = view.findViewById(R.id.tv_setup_interval);
        mapIcon = view.findViewById(R.id.iv_setup_map);
        view.findViewById(R.id.layout_setup_unit).setOnClickListener(this);
        view.findViewById(R.id.layout_setup_range).setOnClickListener(this);
        view.findViewById(R.id.layout_setup_interval).setOnClickListener(this);
        view.findViewById(R.id.layout_setup_map).setOnClickListener(this);

        // The labels are read from the shared settings object each time the view is made, so they
        // show the current values.
        SpeedUnit state = App.instance.getMapManager();
        updateUnitLabel(state.speedUnit);
        updateSpeedometerRangeLabels(state.kmhStepRange, state.mphStepRange, state.knotStepRange);
        // minDistance is cast to int here; -1 selects the default-interval text.
        updateDistanceInterval((int) state.minDistance);
        updateMapIcon(state.mapType);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_setup_unit) {
            // On the child fragment manager the sheet is tied to this fragment's lifecycle; its
            // constructor gets this fragment to call back into.
            new SpeedUnitDialog(this).show(getChildFragmentManager(), "unit");
        } else if (id == R.id.layout_setup_range) {
            new SpeedRangeDialog(this).show(getChildFragmentManager(), "range");
        } else if (id == R.id.layout_setup_interval) {
            new DistanceIntervalDialog(this).show(getChildFragmentManager(), "interval");
        } else if (id == R.id.layout_setup_map) {
            new MapProviderDialog(this).show(getChildFragmentManager(), "map");
        }
    }

    /** Modes: 1 km/h, 2 mph, 3 knots. */
    public void updateUnitLabel(int mode) {
        // Any mode other than 1 or 2, such as 0 or 3, shows "knot".
        unitText.setText(mode == 1 ? "km/h" : mode == 2 ? "mph" : "knot");
    }

    /** A range ends at step times 13. */
    public void updateSpeedometerRangeLabels(int kmhStep, int mphStep, int knotStep) {
        // Each range is its step times 13, e.g. steps 20, 10 and 5 give 0 - 260 km/h, 0 - 130 mph
        // and 0 - 65 knot.
        rangeText.setText("0 - " + kmhStep * 13 + " km/h\n0 - " + mphStep * 13 + " mph\n0 - " + knotStep * 13 + " knot");
    }

    /** -1 is the default interval, otherwise metres. */
    public void updateDistanceInterval(int meters) {
        // e.g. 50 gives "50 m", and -1 gives the default-interval string.
        intervalText.setText(meters == -1 ? getString(R.string.default_interval) : meters + " m");
    }

    /** Types: 0 Google, 1 Baidu, 2 Huawei. */
    public void updateMapIcon(int type) {
        // Any type other than 0 or 1 shows the Huawei icon.
        mapIcon.setImageResource(type == 0 ? R.drawable.ic_map_google : type == 1 ? R.drawable.ic_map_baidu : R.drawable.ic_map_huawei);
    }
}
