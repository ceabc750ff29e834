/*
 * Maps content URIs to two in-memory tables, contacts and phones, each path taking an optional
 * trailing numeric id that FakeTableProvider turns into an _id condition.
 */
package cn.gardario.ishuoshuo;

import android.net.Uri;

/** Test stand-in for the contacts provider (authority com.android.contacts): contacts and their phone numbers. */
public class FakeContactsProvider extends FakeTableProvider {

	@Override
	protected String[] schema() {
		return new String[] {
				"CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, photo_id INTEGER DEFAULT 0, has_phone_number INTEGER DEFAULT 1)",
				"CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, data1 TEXT, data2 INTEGER DEFAULT 2, data3 TEXT, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0)" };
	}

	@Override
	protected String[] table(Uri uri) {
		String path = uri.getPath();
		if (path.matches("/contacts(/\\d+)?")) {
			return new String[] { "contacts", null };
		}
		if (path.matches("/data/phones(/\\d+)?")) {
			return new String[] { "phones", null };
		}
		// Any other path gives null, which FakeTableProvider.query answers with a null cursor.
		return null;
	}
}
