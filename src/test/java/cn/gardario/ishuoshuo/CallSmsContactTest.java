package cn.gardario.ishuoshuo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

@RunWith(RobolectricTestRunner.class)
public class CallSmsContactTest {

	private MainActivity mActivity;

	@Before
	public void setUp() throws Exception {
		Robolectric.setupContentProvider(FakeContactsProvider.class, "com.android.contacts");
		Robolectric.setupContentProvider(FakeSmsProvider.class, "sms");
		addContact("张三", "13800138000", "139-0013-9000");
		addContact("张珊", "13600136000");
		addContact("李四", "13700137000");
		mActivity = AppHarness.start();
	}

	static void addContact(String name, String... numbers) {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues contact = new ContentValues();
		contact.put(Contacts.DISPLAY_NAME, name);
		long id = Long.parseLong(resolver.insert(Contacts.CONTENT_URI, contact).getLastPathSegment());
		for (String number : numbers) {
			ContentValues phone = new ContentValues();
			phone.put(Phone.CONTACT_ID, id);
			phone.put(Phone.NUMBER, number);
			resolver.insert(Phone.CONTENT_URI, phone);
		}
	}

	/** Clicks the last shown view with this text, or its nearest clickable parent. */
	private void tap(String text) {
		android.view.View found = null;
		java.util.ArrayDeque<android.view.View> todo = new java.util.ArrayDeque<>();
		todo.add(mActivity.findViewById(R.id.sessionContainer));
		while (!todo.isEmpty()) {
			android.view.View v = todo.poll();
			if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString().trim())) {
				found = v;
			}
			if (v instanceof android.view.ViewGroup) {
				for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
					todo.add(((android.view.ViewGroup) v).getChildAt(i));
				}
			}
		}
		while (!found.isClickable()) {
			found = (android.view.View) found.getParent();
		}
		found.performClick();
		AppHarness.settle(1500);
	}

	private void show(String what) {
		System.out.println("=== " + what + "\n" + AppHarness.screen(mActivity));
	}

	@Test
	public void exploreContact() {
		AppHarness.type(mActivity, "张三的电话");
		show("contact");
		tap2("短信");
		show("smsbtn");
		AppHarness.type(mActivity, "13700137000的电话");
		show("bynumber");
		AppHarness.type(mActivity, "13511112222的电话");
		show("bynumber2");
		tap2("短信");
		show("smsbtn2");
	}

	private void tap2(String text) {
		android.view.View found = null;
		java.util.ArrayDeque<android.view.View> todo = new java.util.ArrayDeque<>();
		todo.add(mActivity.findViewById(R.id.sessionContainer));
		while (!todo.isEmpty()) {
			android.view.View v = todo.poll();
			if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString().trim())) {
				found = v;
			}
			if (v instanceof android.view.ViewGroup) {
				for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
					todo.add(((android.view.ViewGroup) v).getChildAt(i));
				}
			}
		}
		found.performClick();
		AppHarness.settle(1500);
	}

	@Test
	public void exploreNewSms() {
		Robolectric.buildService(cn.gardario.ishuoshuo.service.sms.SmsNewReceiveService.class).create();
		ContentValues v = new ContentValues();
		v.put("address", "13700137000");
		v.put("body", "晚上一起吃饭");
		v.put("date", System.currentTimeMillis());
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
		AppHarness.settle(1500);
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		System.out.println("=== popup " + i);
		android.app.Activity pop = Robolectric.buildActivity(cn.gardario.ishuoshuo.service.sms.SmsNewPopDialog.class, i).setup().get();
		AppHarness.settle(1500);
		System.out.println("=== popup " + AppHarness.texts(pop.getWindow().getDecorView()));
		System.out.println("=== spoken " + shadowOf(org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());
		pop.findViewById(R.id.sms_reply).performClick();
		Intent r = shadowOf(pop).getNextStartedActivity();
		System.out.println("=== reply " + r + java.util.Arrays.toString(r.getStringArrayExtra("replySms")));
		Robolectric.buildActivity(MainActivity.class, r).setup();
		AppHarness.settle(1500);
		System.out.println("=== reply " + AppHarness.screen(mActivity));
	}
}
