package app.backup;

import b.n.b.q;
import b.n.b.y;

import java.util.List;

public class TrackPagerAdapter extends y {
	public List<Track> tracks;
	
	public TrackPagerAdapter(q fm, int behavior, List<Track> tracks){
		super(fm, behavior);
		this.tracks = tracks;
	}
	
	@Override
	public int getCount() {
		return tracks.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE: pages are recreated whenever the data set changes
		return -2;
	}
}
