package cn.gardario.ishuoshuo.oem;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract;

/**
 * Contact photos from the contacts provider of the ROM.
 */
public class RomContact {

	/**
	 * Returns the photo stored under the photo id, or null when there is none.
	 */
	public static Drawable loadContactDrawable(Context context, int photoId) {
		if (photoId <= 0) {
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoId),
					new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				byte[] data = cursor.getBlob(0);
				if (data != null) {
					return new BitmapDrawable(context.getResources(),
							BitmapFactory.decodeByteArray(data, 0, data.length));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
