/*
 * Hosts a two-page swipe screen for on-device backup and restore, with a dot indicator and a back
 * button. The first page's backup fragment depends on the platform version, and the restore
 * fragment is the same in both cases. A page-change listener keeps the indicator on the selected
 * page.
 */
package luo.speedometergps;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.signin.ThemedStatusBarActivity;
import app.backup2.BackupFragment;
import app.backup2.BackupFragmentLegacy;
import app.backup2.RestoreFragment;
import app.util.ClickFilter;
import app.util.ToolbarUtils;

import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import luo.app.App;
import luo.customview.IndicatorView;
import luo.speedometergpspro.R;

public class BackupPhoneActivity extends ThemedStatusBarActivity {
    public IndicatorView indicatorView;

    public ImageView backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_phone);

        List<Fragment> fragments = new ArrayList<>();
        ViewPager viewPager = findViewById(R.id.view_pager);
        // On Android Q (API 29) and later BackupFragment is used; older versions get
        // BackupFragmentLegacy. Restore is the second page either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Fragment fragment1 = new BackupFragment();
            Fragment fragment2 = new RestoreFragment();
            fragments.add(fragment1);
            fragments.add(fragment2);
        } else {
            Fragment fragment1 = new BackupFragmentLegacy();
            Fragment fragment2 = new RestoreFragment();
            fragments.add(fragment1);
            fragments.add(fragment2);
        }
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT moves only the visible page to the resumed state.
        PhonePagerAdapter pagerAdapter = new PhonePagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, fragments);
        viewPager.setAdapter(pagerAdapter);

        indicatorView = findViewById(R.id.indicatorView);
        // Taken from the same list as the adapter, so the dot count always equals the page count.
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

        App.instance.getMapManager();

        backButton = findViewById(R.id.iv_back);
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
     * Returns the prebuilt fragments by position. FragmentPagerAdapter asks getItem only for
     * positions with no existing fragment, and list order is page order.
     */
    public class PhonePagerAdapter extends FragmentPagerAdapter {
        public List<Fragment> fragments;

        public PhonePagerAdapter(FragmentManager fm, int behavior, List<Fragment> fragments) {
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
