/*
 * Holds the id, title, artist, file path and duration of one media item as plain get/set
 * properties with no validation. The duration is kept as a string, so any parsing or formatting is
 * left to the caller. Every field stays 0 or null until it is set.
 */
package cn.gardario.ishuoshuo.media;

public class MediaInfo {
     
     public static final String TAG = "MusicInfo";
     private int mId;
     private String mMediaTitle;
     private String mMediaArtist;
     private String mMediaPath;
     private String mMediaDuration;
     
     public int getMediaId(){
          return mId;
     }
     
     public void setMediaId(int id){
          mId = id;
     }
     
     public String getMediaTitle(){
          return mMediaTitle;
     }
     
     public void setMediaTitle(String title){
          mMediaTitle = title;
     }
     
     public String getMediaArtist(){
          return mMediaArtist;
     }
     
     public void setMediaArtist(String artist){
          mMediaArtist = artist;
     }
     
     public String getMediaPath(){
          return mMediaPath;
     }
     
     public void setMediaPath(String path){
          mMediaPath = path;
     }
     
     public String getMediaDuration(){
    	 return mMediaDuration;
     }
     
     public void setMediaDuration(String duration){
    	 mMediaDuration = duration;
     }
}
