/*
 * Hosts the settings screen, whose layout declares a SetupFragment. The toolbar back icon finishes
 * the activity and ignores rapid repeat taps. After the layout is inflated, the fragment is looked
 * up and given a SignInHost that overrides nothing. That lookup must come after setContentView,
 * because only then does the layout's fragment exist.
 */
package luo.speedometergps;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.signin.SignInActivity;
import app.util.ClickFilter;
import app.util.ToolbarUtils;

import luo.app.App;
import luo.speedometergps.fragment.SetupFragment;
import luo.speedometergpspro.R;

public class SetupActivity extends SignInActivity {

    public ImageView backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        // The returned manager is not kept; the call's effects, if any, are all that matter here.
        App.instance.getMapManager();


        backButton = findViewById(R.id.iv_back);
        ToolbarUtils.setupIconButton(SetupActivity.this, backButton, true, R.drawable.ic_left_arrow);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickFilter.isFastClick(view.getId())) {
                    return;
                }
                finish();
            }
        });

        // The cast and the following field write assume the layout declares fragment_setup as a
        // SetupFragment. If it does not, findFragmentById returns null and the next line throws.
        SetupFragment setupFragment = (SetupFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_setup);
        // The anonymous host has an empty body, so any behaviour comes from the interface's own
        // default methods.
        setupFragment.signInHost = new SetupFragment.SignInHost() {};

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
