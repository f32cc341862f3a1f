/*
 * Hosts a two-page swipe screen for cloud-drive backup, with backup on the first page and restore
 * on the second, plus a dot indicator and a back button. The fragment list is built once and
 * handed to the pager adapter, and a page-change listener keeps the indicator on the selected
 * page.
 */
package luo.speedometergps;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.signin.ThemedStatusBarActivity;
import app.backup2.BackupGoogleDriveFragment;
import app.backup2.RestoreGoogleDriveFragment;
import app.util.ClickFilter;
import app.util.ToolbarUtils;

import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import luo.app.App;
import luo.customview.IndicatorView;
import luo.speedometergpspro.R;

public class BackupGoogleDriveActivity extends ThemedStatusBarActivity {
    public IndicatorView indicatorView;

    public ImageView backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_google_drive);

        List<Fragment> fragments = new ArrayList<>();
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        Fragment driveFragment = new BackupGoogleDriveFragment();
        Fragment restoreFragment = new RestoreGoogleDriveFragment();
        fragments.add(driveFragment);
        fragments.add(restoreFragment);

        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT moves only the visible page to the resumed state;
        // the others stay started.
        GoogleDrivePagerAdapter pagerAdapter = new GoogleDrivePagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, fragments);
        viewPager.setAdapter(pagerAdapter);

        indicatorView = (IndicatorView) findViewById(R.id.indicatorView);
        // The indicator count comes from the same list the adapter pages through, so the dots
        // match the page count.
        indicatorView.setIndicatorCount(fragments.size());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the highlighted dot on the page the pager settles on.
                indicatorView.setCurIndicatorIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The returned manager is not kept here.
        App.instance.getMapManager();

        backButton = (ImageView) findViewById(R.id.iv_back);
        ToolbarUtils.setupIconButton(this, backButton, true, R.drawable.ic_left_arrow);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickFilter.isFastClick(v.getId()))
                    return;
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Serves the prebuilt fragments by position. FragmentPagerAdapter calls getItem only when it
     * has no fragment for a position yet, and list order is page order.
     */
    public class GoogleDrivePagerAdapter extends FragmentPagerAdapter {
        public List<Fragment> fragments;

        public GoogleDrivePagerAdapter(FragmentManager fm, int behavior, List<Fragment> fragments) {
            super(fm, behavior);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
