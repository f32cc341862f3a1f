/*
 * Builds a two-tab screen whose pages come from a BackupAndRestoreAdapter on the support fragment
 * manager, keeping the tab strip and the ViewPager in step: page swipes move the selected tab, and
 * tab taps move the pager.
 */
package luo.speedometergps;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import luo.googledrive.BackupAndRestoreAdapter;
import luo.googledrive.BaseGoolgeDriveActivity;
import luo.speedometergpspro.R;

public class BackupAndRestoreActivity extends BaseGoolgeDriveActivity {
    private BackupAndRestoreAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_and_restore);
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tablayout);
        // Tabs are added in this order, cloud icon at position 0 and restore icon at position 1,
        // and these positions go straight to setCurrentItem, so the adapter's pages must follow
        // the same order.
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.ic_cloud_white_48dp));
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.restore));
        final ViewPager viewpager = (ViewPager) findViewById(R.id.viewpager);

        adapter = new BackupAndRestoreAdapter(getSupportFragmentManager());
        viewpager.setAdapter(adapter);
        //以下两行代码使得TabLayout和ViewPager关联起来
        viewpager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewpager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
}
