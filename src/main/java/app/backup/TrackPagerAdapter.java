/*
 * Supplies a pager with one TrackInfoFragment per Track, in list order; the page count is the list
 * size.
 */
package app.backup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.backup2.TrackInfoFragment;

import java.util.List;

public class TrackPagerAdapter extends FragmentStatePagerAdapter {
	/**
	 * Held by reference, so changes to the caller's list change the pages after the adapter is
	 * notified.
	 */
	public List<Track> tracks;
	
	public TrackPagerAdapter(FragmentManager fm, int behavior, List<Track> tracks){
		super(fm, behavior);
		this.tracks = tracks;
	}
	
	@Override
	public Fragment getItem(int position) {
		// A new fragment is built on each call.
		return new TrackInfoFragment(tracks.get(position));
	}

	@Override
	public int getCount() {
		return tracks.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE: pages are recreated whenever the data set changes
		return POSITION_NONE;
	}
}
