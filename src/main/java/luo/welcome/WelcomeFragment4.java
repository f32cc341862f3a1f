/*
 * Shows one intro page holding two alternative layouts, a portrait container and a landscape
 * container, of which only one is made visible. The choice is made once when the view is built and
 * again on each configuration change, both through the same helper, which reads the Resources
 * field cached in onCreateView.
 */
package luo.welcome;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import luo.n.ScreenHelper;
import luo.speedometergpspro.R;

public class WelcomeFragment4 extends Fragment {

    private Resources resources = null;
    private LinearLayout portraitContainer;
    private LinearLayout landscapeContainer;

    private Button portraitSettingButton;
    private Button landscapeSettingButton;

    /**
     * A large screen takes the portrait branch in either orientation; an orientation that is
     * neither portrait nor landscape matches no branch, so both containers keep whatever
     * visibility they already had.
     */
    private void updateLayoutForOrientation(int orientation) {

        // both due to it's a large screen, or due to it's portrait.
        if (ScreenHelper.isLargeScreen(getContext()) || orientation == Configuration.ORIENTATION_PORTRAIT) {

            portraitContainer.setVisibility(View.VISIBLE);
            landscapeContainer.setVisibility(View.GONE);

        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            portraitContainer.setVisibility(View.GONE);
            landscapeContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateLayoutForOrientation(resources.getConfiguration().orientation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Kept in a field so that onConfigurationChanged can read the current orientation later.
        resources = getResources();

        final View view = inflater.inflate(R.layout.dialog_manual_floatspeed, container, false);

        portraitContainer = (LinearLayout) view.findViewById(R.id.container_portrait);
        landscapeContainer = (LinearLayout) view.findViewById(R.id.container_landscape);

        portraitSettingButton = (Button) view.findViewById(R.id.go_floatview_setting);
        landscapeSettingButton = (Button) view.findViewById(R.id.go_floatview_setting_landscape);

        portraitSettingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        landscapeSettingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        // Needed for the first display, since onConfigurationChanged runs only when the
        // configuration changes after the view exists.
        updateLayoutForOrientation(resources.getConfiguration().orientation);

        return view;
    }

}
