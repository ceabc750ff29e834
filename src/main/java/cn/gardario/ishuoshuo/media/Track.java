package cn.gardario.ishuoshuo.media;

/**
 * One song of a music search result: what is shown and the address it is played from.
 */
public class Track {
	private String mTitle;
	private String mArtist;
	private String mAlbum;
	private String mDuration;
	private String mUrl;
	private String mImgUrl;

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getArtist() {
		return mArtist;
	}

	public void setArtist(String artist) {
		mArtist = artist;
	}

	public void setAlbum(String album) {
		mAlbum = album;
	}

	public void setDuration(String duration) {
		mDuration = duration;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public void setImgUrl(String imgUrl) {
		mImgUrl = imgUrl;
	}
}
