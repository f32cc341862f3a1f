/*
 * Shows the floating speed window settings layout with a back icon that finishes the activity and
 * drops rapid repeat taps. Each time the activity is destroyed, it calls
 * FloatWindowService.startService with false, the same call SplashActivity makes at launch.
 */
package luo.speedometergps;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.signin.ThemedStatusBarActivity;
import app.util.ClickFilter;
import app.util.ToolbarUtils;

import luo.floatingwindow.FloatWindowService;
import luo.speedometergpspro.R;

public class SetupFloatSpeedActivity extends ThemedStatusBarActivity {

    public ImageView backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_float_speed);

        backButton = findViewById(R.id.iv_back);
        ToolbarUtils.setupIconButton(SetupFloatSpeedActivity.this, backButton, true, R.drawable.ic_left_arrow);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickFilter.isFastClick(view.getId())) {
                    return;
                }
                finish();
            }
        });
        // The container is looked up but nothing is attached to it in this method.
        final LinearLayout adContainer = findViewById(R.id.ad_container);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // This runs after super.onDestroy on every destroy, including one caused by a
        // configuration change, so the service call can happen more than once in a session.
        FloatWindowService.startService(this, false);
    }

}
