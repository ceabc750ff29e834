/*
 * Plain data holder for a memo entry; the copy constructor copies every field from another
 * instance, and a null source leaves all fields at their defaults.
 */
package cn.gardario.vui.modes;

public class MemoInfo {
	public static final String TAG = "MemoInfo";
	
	public int id;
	public String title;
	public long createTime;
	public long dueTime;
	public int status;
	public String note;
	
	public MemoInfo() {

	}

	public MemoInfo(MemoInfo other) {
		if (other != null) {
			this.id = other.id;
			this.title = other.title;
			this.createTime = other.createTime;
			this.dueTime = other.dueTime;
			this.status = other.status;
			this.note = other.note;
		}
	}
}
