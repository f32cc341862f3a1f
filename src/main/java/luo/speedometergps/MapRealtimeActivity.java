/*
 * Shows a live map screen. It sizes a spacer view to the status bar height and adds one of two
 * realtime map fragments, chosen by the provider setting, into the map container. A back button
 * finishes the activity.
 */
package luo.speedometergps;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.signin.DarkFontStatusBarActivity;
import app.map.RealtimeMapFragment;
import app.util.ClickFilter;
import app.util.ToolbarUtils;

import com.gyf.immersionbar.ImmersionBar;

import app.util.AnalyticsLogger;

import luo.app.App;
import luo.speedometergpspro.R;

public class MapRealtimeActivity extends DarkFontStatusBarActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_realtime);

        App.instance.getMapManager();

        // From KitKat on, the spacer view's height is set to the status bar height through a
        // cloned ConstraintSet. The layout is then detached from that set and asked to lay out
        // again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ConstraintLayout constraintLayout = (ConstraintLayout) findViewById(R.id.constraintLayout);
            ConstraintSet set = new ConstraintSet();
            set.clone(constraintLayout);
            set.constrainHeight(R.id.v_fit_status_bar, ImmersionBar.getStatusBarHeight(this));
            set.applyTo(constraintLayout);
            constraintLayout.setConstraintSet(null);
            constraintLayout.requestLayout();
        }

        ImageView backButton = (ImageView) findViewById(R.id.iv_back);
        ToolbarUtils.setupIconButton(this, backButton, true, R.drawable.ic_left_arrow);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickFilter.isFastClick(v.getId()))
                    return;
                finish();
            }
        });

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Provider 0 adds the map fragment from app.map and provider 1 adds the one from
        // app.location.dialog.map. Any other value adds nothing, so the container stays empty.
        int activeMapType = AnalyticsLogger.getMapProvider(this);
        switch (activeMapType) {
            case 0:
                Fragment googleMapFragment = new RealtimeMapFragment();
                Bundle args0 = new Bundle();
                googleMapFragment.setArguments(args0);
                transaction.add(R.id.map_container, googleMapFragment);
                break;
            case 1:
                Fragment baiduMapFragment = new app.location.dialog.map.RealtimeMapFragment();
                Bundle args1 = new Bundle();
                baiduMapFragment.setArguments(args1);
                transaction.add(R.id.map_container, baiduMapFragment);
                break;
            default:
                break;
        }
        // On recreation the fragment manager restores the fragment added earlier. Committing only
        // on a fresh start keeps a second copy out of the container.
        if (savedInstanceState == null)
            transaction.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
