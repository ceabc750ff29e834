// Stand-in for the microblog services' posting SDKs (Sina, Tencent and Renren weibo), which
// cannot be had here. Sign-in always succeeds; it keeps the statuses posted, in order.
package weibo.sdk;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class WeiboClient {

	public static class Status {
		public final int clientId;
		public final String text;
		public final Bitmap image;

		Status(int clientId, String text, Bitmap image) {
			this.clientId = clientId;
			this.text = text;
			this.image = image;
		}
	}

	private static final List<Status> sPosted = new ArrayList<Status>();

	/**
	 * Signs the user in to the service clientId names (0 Sina, 1 Tencent, 2 Renren).
	 */
	public static boolean authorize(int clientId) {
		return clientId >= 0 && clientId <= 2;
	}

	/**
	 * Posts a status with an optional image. Returns false for an empty text.
	 */
	public static synchronized boolean update(int clientId, String text, Bitmap image) {
		if (text == null || text.length() == 0) {
			return false;
		}
		sPosted.add(new Status(clientId, text, image));
		return true;
	}

	public static synchronized List<Status> getPosted() {
		return new ArrayList<Status>(sPosted);
	}
}
