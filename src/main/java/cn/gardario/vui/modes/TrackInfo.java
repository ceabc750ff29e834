/*
 * Mutable bean for one playable track: id and display text, media and image URLs as strings, and
 * Duration as an int whose unit this class does not fix. Unset strings are null and Duration is 0.
 */
package cn.gardario.vui.modes;

public class TrackInfo {
	private String Id;
	private String Title;
	private String Artist;
	private String Album;
	private String Url;
	private String ImgUrl;
	private int Duration;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getArtist() {
		return Artist;
	}

	public void setArtist(String artist) {
		Artist = artist;
	}

	public String getAlbum() {
		return Album;
	}

	public void setAlbum(String album) {
		Album = album;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}

	public String getImgUrl() {
		return ImgUrl;
	}

	public void setImgUrl(String imgUrl) {
		ImgUrl = imgUrl;
	}

	public int getDuration() {
		return Duration;
	}

	public void setDuration(int duration) {
		Duration = duration;
	}
}
