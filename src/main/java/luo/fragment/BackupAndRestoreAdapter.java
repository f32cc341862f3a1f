package luo.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * This adapter has no pages; getItem always returns null and getCount always returns 0.
 */
public class BackupAndRestoreAdapter extends FragmentPagerAdapter {
    protected BackupAndRestoreAdapter() {
        super(null);
    }

    @Override
    public Fragment getItem(int position) {
        return null;
    }

    @Override
    public int getCount() {
        return 0;
    }


}
