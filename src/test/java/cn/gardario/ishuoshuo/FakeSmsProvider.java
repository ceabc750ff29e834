package cn.gardario.ishuoshuo;

import android.net.Uri;

/** Test stand-in for the SMS provider (authority sms): content://sms, content://sms/inbox, content://sms/<id>. */
public class FakeSmsProvider extends FakeTableProvider {

	@Override
	protected String[] schema() {
		return new String[] { "CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, person INTEGER, body TEXT, date INTEGER, read INTEGER DEFAULT 0, type INTEGER DEFAULT 1)" };
	}

	@Override
	protected String[] table(Uri uri) {
		return new String[] { "sms", uri.getPath().startsWith("/inbox") ? "type=1" : null };
	}
}
