/*
 * Supplies a two-page pager: position 0 is the Google Drive backup fragment and position 1 is the
 * local folder backup fragment. Each fragment is created on first request and kept in a map by
 * position, so later getItem calls return the same instance.
 */
package luo.googledrive;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import java.util.HashMap;

/**
 * Backup and Restore Fragments Adapter
 */

public class BackupAndRestoreAdapter extends FragmentPagerAdapter {

    /**
     * Position-to-fragment cache that lives as long as the adapter.
     */
    private HashMap<Integer, Fragment> fragmentCache = new HashMap<>();

    public BackupAndRestoreAdapter(FragmentManager fm) {
        super(fm);
    }

    private Fragment createFragment(int position) {
        Fragment result = fragmentCache.get(position);

        if (result == null) {
            // The switch has no default, so any other position leaves result null, and that null
            // is cached and returned.
            switch (position) {
                case 0: {
                    //google drive
                    result = new BackupAndRestoreGoogleDriveFragment();
                    Log.i("fragment", "BackupAndRestoreGoogleDriveFragment");
                    break;
                }
                case 1: {
                    //local
                    result = new BackupAndRestoreLocalFragment();
                    Log.i("fragment", "BackupAndRestoreLocalFragment");
                    break;
                }

            }

            fragmentCache.put(position, result);
        }
        return result;
    }

    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    @Override
    public int getCount() {
        // The count of 2 matches the two switch cases, so the pager only requests positions 0 and
        // 1.
        return 2;
    }


}
