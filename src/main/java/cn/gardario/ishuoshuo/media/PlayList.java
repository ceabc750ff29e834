package cn.gardario.ishuoshuo.media;

import java.util.ArrayList;

/**
 * The tracks MusicPlaybackService plays, in order.
 */
public class PlayList {
	private ArrayList<Track> mTracks = new ArrayList<Track>();

	public void addTrack(Track track) {
		mTracks.add(track);
	}

	/**
	 * Null when the index is out of range.
	 */
	public Track getTrack(int index) {
		if (index < 0 || index >= mTracks.size()) {
			return null;
		}
		return mTracks.get(index);
	}

	public int size() {
		return mTracks.size();
	}
}
