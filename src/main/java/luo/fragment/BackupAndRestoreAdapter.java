/*
 * Pager adapter that reports no pages and returns null for every position, so a pager using it
 * shows nothing.
 */
package luo.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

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
