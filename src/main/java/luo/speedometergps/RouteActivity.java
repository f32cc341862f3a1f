/*
 * Shows one recorded track: summary text comes from the launching Intent's extras, and a map
 * fragment chosen by the stored map provider setting is given the track id. The fragment that gets
 * created is also kept as toggleState. The toolbar back icon and the hardware back key both go
 * through goBack, which checks that state before finishing. On KitKat and later, a spacer view is
 * resized to the status bar height so the content starts below the status bar.
 */
package luo.speedometergps;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.gyf.immersionbar.ImmersionBar;

import app.util.AnalyticsLogger;

import app.base.SpeedUnit;
import app.location.dialog.map.RouteMapFragment;
import app.signin.DarkFontStatusBarActivity;
import app.state.ToggleState;
import app.util.ClickFilter;
import app.util.ToolbarUtils;

import luo.app.App;
import luo.speedometergpspro.R;

public class RouteActivity extends DarkFontStatusBarActivity {

    public static final int ZERO_CODE = 0;
    /**
     * Set in onCreate to whichever map fragment was created, so it is the same object as the
     * displayed map. It stays null when the provider value is neither 0 nor 1, and goBack then
     * finishes at once.
     */
    public ToggleState toggleState;
    public SpeedUnit unit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);

        // The layout's constraints are copied into a ConstraintSet, only the spacer height is
        // changed, and the set is applied back, so the other constraints keep their XML values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ConstraintLayout constraintLayout = findViewById(R.id.constraintLayout);
            ConstraintSet set = new ConstraintSet();
            set.clone(constraintLayout);
            // Size the status bar spacer to the actual status bar height
            set.constrainHeight(R.id.v_fit_status_bar, ImmersionBar.getStatusBarHeight(this));
            set.applyTo(constraintLayout);
            constraintLayout.setConstraintSet(null);
            constraintLayout.requestLayout();
        }
        // The unit object only supplies the distance and speed labels added below; the numbers are
        // shown exactly as passed, with no conversion.
        unit = App.instance.getMapManager();

        // Missing extras fall back to track id 1 and to 0 for distance and both speeds; missing
        // title or duration strings leave null text.
        final int trackId = getIntent().getIntExtra("track_id", 1);
        final String trackTitle = getIntent().getStringExtra("track_title");
        final String trackDuration = getIntent().getStringExtra("track_duration");
        final float trackDistance = getIntent().getFloatExtra("track_distance", 0);
        final float trackMaxSpeed = getIntent().getFloatExtra("track_max_speed", 0);
        final float trackAvgSpeed = getIntent().getFloatExtra("track_avg_speed", 0);

        TextView title = findViewById(R.id.track_title);
        TextView duration = findViewById(R.id.tv_duration);
        TextView distance = findViewById(R.id.tv_distance);
        TextView maxSpeed = findViewById(R.id.tv_max_speed);
        TextView avgSpeed = findViewById(R.id.tv_avg_speed);
        title.setText(trackTitle);
        duration.setText(trackDuration);
        // Floats use Java's default formatting, so a distance of 12.5 shows as "12.5", a space,
        // then the unit's label.
        distance.setText(trackDistance + " " + unit.distanceUnitLabel);
        maxSpeed.setText(trackMaxSpeed + " " + unit.speedUnitLabel);
        avgSpeed.setText(trackAvgSpeed + " " + unit.speedUnitLabel);

        ImageView backButton = findViewById(R.id.iv_back);
        ToolbarUtils.setupIconButton(this, backButton, true, R.drawable.ic_left_arrow);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ClickFilter is keyed by the view id, so a quick second tap on the back icon is
                // dropped and goBack is not run twice.
                if (ClickFilter.isFastClick(view.getId())) {
                    return;
                }
                goBack();
            }
        });

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        int mapType = AnalyticsLogger.getMapProvider(this);
        // Values 1 and 0 pick two different RouteMapFragment classes, and both get the same
        // "track_id" argument. Any other value adds no fragment, so the map container stays empty
        // and toggleState stays null.
        switch (mapType) {
            case 1: {
                RouteMapFragment routeMapFragment = new RouteMapFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("track_id", trackId);
                routeMapFragment.setArguments(bundle);
                routeMapFragment.setArguments(bundle);
                toggleState = routeMapFragment;
                ft.replace(R.id.map_container, routeMapFragment);

            } break;
            case 0: {
                app.map.RouteMapFragment routeMapFragment = new app.map.RouteMapFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("track_id", trackId);
                routeMapFragment.setArguments(bundle);
                toggleState = routeMapFragment;
                ft.replace(R.id.map_container, routeMapFragment);

            } break;

        }
        // A replace is committed here, so each onCreate swaps in a new map fragment for any restored one.
        ft.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key up and always consumed, so the key goes only through goBack and
        // not through the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Finishing depends on toggleState. With no state, finish. If the state is not ready, it is
     * enabled and the activity finishes. If it is ready, the activity finishes only when the state
     * is enabled, so a ready but disabled state keeps the screen open.
     */
    public final void goBack() {
        if (toggleState != null) {
            boolean ready = toggleState.isReady();
            if (ready) {
                boolean enabled = toggleState.isEnabled();
                if (enabled) {
                    finish();
                }
            } else {
                toggleState.setEnabled(true);
                finish();
            }

        } else {
            finish();
        }
    }
}
