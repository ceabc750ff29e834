/*
 * Keeps an in-memory cache of contacts that have phone numbers, their numbers, and an index from a
 * composite key to list position, and answers name and number searches from that cache. init fills
 * the cache from the local database when it holds name records. Otherwise it reads the platform
 * contacts provider in an AsyncTask. Either way a sync builds a parallel set of _Syc collections
 * from the provider, swaps them in under the lock the searches hold, and queues this object with
 * the save center, whose saveData call rewrites the local tables. Two static helpers reorder
 * contacts or numbers by call-log activity.
 */
package cn.gardario.vui.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import cn.gardario.common.NumberAttribution;
import cn.gardario.common.NumberFormat;
import cn.gardario.common.PinyinConverter;
import cn.gardario.common.util.LogUtil;
import cn.gardario.preference.TimeoutPreference;
import cn.gardario.vui.database.operation.BaseDatabaseHelper.NAME_MAPPING_COLUMNS;
import cn.gardario.vui.database.operation.BaseDatabaseHelper.PHONES_COLUMNS;
import cn.gardario.vui.database.operation.DataBaseSaveOperateCenter;
import cn.gardario.vui.database.operation.IDataBaseSaveOperate;
import cn.gardario.vui.database.operation.ReadableDatabaseHelper;
import cn.gardario.vui.database.operation.SqliteWrapper;
import cn.gardario.vui.database.operation.WritableDatabaseHelper;
import cn.gardario.vui.interfaces.IBaseListener;
import cn.gardario.vui.interfaces.IBaseOperate;
import cn.gardario.vui.interfaces.IContactControl;
import cn.gardario.vui.interfaces.IContactOperate;
import cn.gardario.vui.modes.ContactInfo;
import cn.gardario.vui.modes.PhoneNumberInfo;
import cn.gardario.vui.pinyin.PinyinMatcher;
import cn.gardario.vui.pinyin.StringMatchResult;
import cn.gardario.vui.util.MathUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every collection exists twice: the live fields read by searches and the _Syc fields filled by a
 * sync. Contacts are keyed everywhere by getContactId, so a phone contact and a SIM contact with
 * the same numeric id get different keys.
 */
public class ContactDataModel implements IDataBaseSaveOperate,
		IContactControl {
	public static final String TAG = "ContactDataModel";
	private static final String[] PROJECTION_CONTACTS = new String[] {
			Contacts._ID, Contacts.DISPLAY_NAME, Contacts.PHOTO_ID,
			Contacts.HAS_PHONE_NUMBER };
	private static final String[] PROJECTION_PHONE = new String[] {
			Phone.CONTACT_ID, Phone.NUMBER, Phone.TYPE, Phone.LABEL,
			Phone.IS_PRIMARY, Phone.IS_SUPER_PRIMARY };
	/**
	 * Keeps only provider contacts with a non-null, non-empty display name and HAS_PHONE_NUMBER
	 * equal to 1, so every row SycPhoneContact reads lands in mContacts_Syc.
	 */
	private static final String CONTACT_SELECT = Contacts.DISPLAY_NAME
			+ " NOTNULL AND " + Contacts.DISPLAY_NAME + " != '' AND "
			+ Contacts.HAS_PHONE_NUMBER + "=1";
	/**
	 * Positions in PROJECTION_CONTACTS; reordering that array requires changing these to match.
	 */
	private static final int CONTACT_ID_INDEX = 0;
	private static final int CONTACT_DISPLAY_NAME_INDEX = 1;
	private static final int CONTACT_PHOTO_ID_INDEX = 2;
	private static final int CONTACT_HAS_PHONE_NUMBER_INDEX = 3;

	/**
	 * Positions in PROJECTION_PHONE, kept in step with that array's order.
	 */
	private static final int PHONE_CONTACT_ID_INDEX = 0;
	private static final int PHONE_NUMBER_INDEX = 1;
	private static final int PHONE_TYPE_INDEX = 2;
	private static final int PHONE_LABEL_INDEX = 3;
	private static final int PHONE_IS_PRIMARY_INDEX = 4;
	private static final int PHONE_IS_SUPER_PRIMARY_INDEX = 5;
	private Context mContext = null;
	private Thread mInitWorkThread = null;
	private Thread mWorkThread = null;
	private DataBaseSaveOperateCenter mSaveCenter = null;
	private IBaseListener mListener = null;

	/**
	 * 联系人相关信息
	 */
	private ArrayList<ContactInfo> mContacts = new ArrayList<ContactInfo>();// 有电话的联系人
	/**
	 * Composite key to position in mContacts; an entry is written right after each add, so it
	 * stays valid only while mContacts is appended to and never reordered.
	 */
	private HashMap<Long, Integer> mHashContactIDIndex = new HashMap<Long, Integer>();
	private int mCountContactFromPhone = 0;// 来自手机的联系人数量
	private int mCountContactFromSIMCard = 0;// 来自SIM卡的联系人数量
	/**
	 * Same composite key as the index map. It can hold keys with no entry in mContacts, because
	 * SycPhoneNumber reads every provider number, including numbers of contacts that
	 * CONTACT_SELECT drops.
	 */
	private HashMap<Long, ArrayList<PhoneNumberInfo>> mPhones = new HashMap<Long, ArrayList<PhoneNumberInfo>>();
	private ArrayList<ContactInfo> mContactsEx = new ArrayList<ContactInfo>();// 无电话的联系人

	/**
	 * Filled only by the sync methods; after useSycData the live fields point at these very
	 * objects until the next SyncRunnable run replaces them.
	 */
	private ArrayList<ContactInfo> mContacts_Syc = new ArrayList<ContactInfo>();// 有电话的联系人
	private HashMap<Long, Integer> mHashContactIDIndex_Syc = new HashMap<Long, Integer>();
	private int mCountContactFromPhone_Syc = 0;// 来自手机的联系人数量
	private int mCountContactFromSIMCard_Syc = 0;// 来自SIM卡的联系人数量
	private HashMap<Long, ArrayList<PhoneNumberInfo>> mPhones_Syc = new HashMap<Long, ArrayList<PhoneNumberInfo>>();
	private ArrayList<ContactInfo> mContactsEx_Syc = new ArrayList<ContactInfo>();// 无电话的联系人
	/**
	 * Display names given to the PinyinMatcher; searchContactsByName touches matcher only when
	 * this list is non-empty.
	 */
	private ArrayList<String> results = null;
	private PinyinMatcher matcher = null;

	/**
	 * Must run before init, because init and every sync method read mContext; a null save center
	 * only makes SaveDatas skip queueing.
	 */
	public void initComonent(Context sContext,
			DataBaseSaveOperateCenter sSaveCenter) {
		mContext = sContext;
		mSaveCenter = sSaveCenter;
	}

	/**
	 * onInitDone fires before anything loads. Contact type 1 counts as phone and type 2 as SIM. A
	 * non-empty cache is loaded and then refreshed by a background sync, while a null or empty
	 * cursor sends loading to the provider on an AsyncTask.
	 */
	public void init() {
		LogUtil.d(TAG, "contact startTime:" + MathUtil.getNowTime());
		if (mListener != null) {
			mListener.onInitDone();
		}
		ReadableDatabaseHelper readDB = new ReadableDatabaseHelper(mContext);
		Cursor cursor = readDB.getNameMappingRecords(true);
		if (cursor != null && cursor.getCount() > 0) {
			ContactInfo info = null;
			mContacts.clear();
			mCountContactFromPhone = 0;
			mCountContactFromSIMCard = 0;
			while (cursor.moveToNext()) {
				info = new ContactInfo();
				info.setContactId(cursor.getInt(NAME_MAPPING_COLUMNS.CONTACT_ID_INDEX));
				info.setContactType(cursor.getInt(NAME_MAPPING_COLUMNS.CONTACT_TYPE_INDEX));
				info.setDisplayName(cursor.getString(NAME_MAPPING_COLUMNS.DISPLAY_NAME_INDEX));
				info.setPhotoId(cursor.getInt(NAME_MAPPING_COLUMNS.PHOTO_ID_INDEX));
				info.setQuanpin(cursor.getString(NAME_MAPPING_COLUMNS.PIN_YIN_INDEX));
				info.setHasPhoneNumber(cursor.getInt(NAME_MAPPING_COLUMNS.HAS_PHONE_NUMBER_INDEX));
				// The id is the composite key cast to int; contact 42 of type 1 gets 421.
				info.setId((int) getContactId(info.getContactId(),
						info.getContactType()));
				// Only contacts flagged 1 get an index entry and a count; the rest go to
				// mContactsEx and stay out of searches.
				if (info.hasPhoneNumber() == 1) {
					mContacts.add(info);
					int index = mContacts.size() - 1;
					mHashContactIDIndex.put(
							getContactId(info.getContactId(),
									info.getContactType()), index);
					if (info.getContactType() == 1) {
						mCountContactFromPhone += 1;
					} else if (info.getContactType() == 2) {
						mCountContactFromSIMCard += 1;
					}
				} else {
					mContactsEx.add(info);
				}
			}
			if (cursor != null) {
				cursor.close();
			}
			// 读取号码表
			cursor = readDB.getPhones(null, Phone.IS_SUPER_PRIMARY + " DESC ,"
					+ Phone.IS_PRIMARY + " DESC ");
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					PhoneNumberInfo numberInfo = null;
					ArrayList<PhoneNumberInfo> phoneList = null;
					mPhones.clear();
					while (cursor.moveToNext()) {
						numberInfo = new PhoneNumberInfo();
						// The raw number column is skipped; it is made again from the number.
						numberInfo.setId(cursor.getInt(PHONES_COLUMNS.ID_INDEX));
						numberInfo.setContactId(cursor.getInt(PHONES_COLUMNS.CONTACT_ID_INDEX));
						numberInfo.setContactType(cursor.getInt(PHONES_COLUMNS.CONTACT_TYPE_INDEX));
						numberInfo.setNumber(cursor.getString(PHONES_COLUMNS.NUMBER_INDEX));
						numberInfo.setRawNumber(NumberFormat
								.getCleanPhoneNumber(numberInfo.getNumber()));
						numberInfo.setType(cursor.getInt(PHONES_COLUMNS.TYPE_INDEX));
						numberInfo.setLabel(cursor.getString(PHONES_COLUMNS.LABEL_INDEX));
						numberInfo.setPrimaryValue(cursor.getInt(PHONES_COLUMNS.IS_PRIMARY_INDEX));
						numberInfo.setSuperPrimaryValue(cursor.getInt(PHONES_COLUMNS.IS_SUPER_PRIMARY_INDEX));

						long contactid = getContactId(
								numberInfo.getContactId(),
								numberInfo.getContactType());
						if (mPhones.containsKey(contactid)) {
							mPhones.get(contactid).add(numberInfo);
						} else {
							phoneList = new ArrayList<PhoneNumberInfo>();
							phoneList.add(numberInfo);
							mPhones.put(contactid, phoneList);
						}
					}
				}
				cursor.close();
			}
			// Signals that cached data is usable before the sync starts, so callers can search the
			// cached set while the refresh runs.
			if (mListener != null) {
				mListener.onDataDone();
			}
			// 开始同步
			SycContacts();

		} else {
			// The provider is read off the calling thread; init returns without waiting, and
			// onDataDone comes later from initSycContacts.
			AsyncSysContactTask task = new AsyncSysContactTask();
			task.execute();
			// Closes a cursor that was non-null but had no rows.
			if (cursor != null) {
				cursor.close();
			}
		}
		readDB.close();
		// If mContacts is still empty here, matcher stays null until the first sync builds it, and
		// searchContactsByName skips fuzzy matching because results is empty.
		results = new ArrayList<String>();
		results = getAllContactsName();
		if (results != null && results.size() > 0) {
			matcher = new PinyinMatcher(results);
		}
		LogUtil.d(TAG, "contact endTime:" + MathUtil.getNowTime());
	}

	public void setListener(IBaseListener sListener) {
		mListener = sListener;
	}

	/**
	 * Returns a new list on each call, built from the live contacts in their order, with duplicate
	 * names kept.
	 */
	public ArrayList<String> getAllContactNames() {
		return getAllContactsName();
	}

	/**
	 * Both methods synchronize on this anonymous object, and useSycData locks the same object, so
	 * a search runs wholly against either the old set or the new one.
	 */
	private IContactOperate mContactControl = new IContactOperate() {
		// Exact display-name matches win; fuzzy pinyin matching runs only when there are none. The
		// returned ContactInfo objects are the cached ones, and their phone lists are cleared and
		// refilled with attributed numbers on every search.
		public synchronized ArrayList<ContactInfo> searchContactsByName(String name) {
			LogUtil.i(TAG, "start searchContactsByName name=" + name
					+ ">>>>>startTime=" + MathUtil.getNowTime());
			ArrayList<ContactInfo> result = getNameMappingRecordByName(name);
			if (result.size() > 0) {
				// The empty list is only a placeholder; getPhones replaces it for each contact.
				ArrayList<PhoneNumberInfo> phoneList = new ArrayList<PhoneNumberInfo>();
				for (ContactInfo info : result) {
					phoneList = getPhones(info.getContactId(),
							info.getContactType());
					info.cleanPhone();
					for (PhoneNumberInfo number : phoneList) {
						number.setAttribution(NumberAttribution
								.getAttributionAndVendor(number.getNumber()));
						info.addPhone(number);
					}
				}
			} else {
				if (results != null && results.size() > 0) {
					LogUtil.i(TAG, "start findWordsFuzzyMatched>>>>>startTime="
							+ MathUtil.getNowTime());
					List<StringMatchResult> rs = matcher
							.findWordsFuzzyMatched(name);
					LogUtil.i(TAG, "end findWordsFuzzyMatched>>>>>endTime="
							+ MathUtil.getNowTime());
					if (rs != null && rs.size() > 0) {
						for (StringMatchResult r : rs) {
							LogUtil.i(TAG, "拼音匹配到的人名:" + r.term
									+ "...置信度为:" + r.score);
							// A term counts only with a score strictly above FUZZYMATCHSCORE; it
							// is then looked up again by exact name, so every contact sharing that
							// name is added.
							if (r != null && r.term.length() > 0
									&& r.score > TimeoutPreference.FUZZYMATCHSCORE) {
								ArrayList<ContactInfo> resultName = getNameMappingRecordByName(r.term);
								if (resultName.size() > 0) {
									result.addAll(resultName);
									ArrayList<PhoneNumberInfo> phoneList = new ArrayList<PhoneNumberInfo>();
									for (ContactInfo resultInfo : resultName) {
										phoneList = getPhones(
												resultInfo.getContactId(),
												resultInfo.getContactType());
										resultInfo.cleanPhone();
										for (PhoneNumberInfo numberInfo : phoneList) {
											numberInfo
													.setAttribution(NumberAttribution
															.getAttributionAndVendor(numberInfo.getNumber()));
											resultInfo.addPhone(numberInfo);
										}
									}

								}
							}
						}
					}
				}
			}

			LogUtil.i(TAG, "end searchContactsByName name=" + name
					+ ">>>>>endTime=" + MathUtil.getNowTime());
			return result;
		}

		@Override
		public synchronized ContactInfo searchContactsByNumber(String rawphone) {
			return getPhonesContact(rawphone);
		}
	};

	/**
	 * Callers reach both searches through this object, which is also the lock useSycData takes.
	 */
	public IBaseOperate getOperateInterface() {
		return mContactControl;
	}

	public void release() {
	}

	/**
	 * Old contact rows of types 1 and 2 and the name-mapping table are cleared, then every live
	 * contact and number is inserted in one transaction. endTransaction in finally ends it whether
	 * the inserts finish or throw. mContactsEx is not written.
	 */
	public void saveData(WritableDatabaseHelper writeDB) {

		writeDB.clearContactData(1);
		writeDB.clearContactData(2);
		writeDB.clearTableNameMappingData();
		writeDB.beginTransaction();
		try {

			LogUtil.d(TAG, "update contact size:" + mContacts.size()
					+ ",update phone size:" + mPhones.size());
			for (ContactInfo contact : mContacts) {
				writeDB.insertNameMappingRecord(contact);
			}
			for (long key : mPhones.keySet()) {
				for (PhoneNumberInfo numberInfo : mPhones.get(key)) {
					writeDB.insertPhones(numberInfo);
				}
			}
			writeDB.setTransactionSuccessful();

		} finally {
			writeDB.endTransaction();
		}
	}

	/**
	 * Parameters and result are unused; the task only moves initSycContacts off the caller's
	 * thread.
	 */
	private class AsyncSysContactTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			initSycContacts();
			return null;
		}

	}

	/**
	 * Used when no cache exists: the _Syc collections are still the empty ones created with the
	 * object, so they are filled directly and published. InitSyncRunnable then runs SaveDatas so
	 * the data reaches the local database for the next init.
	 */
	private void initSycContacts() {
		LogUtil.d(TAG, "initSycContacts");
		SycPhoneContact();
		SycPhoneNumber();
		SycUsefulNumber();
		useSycData();
		if (mListener != null) {
			mListener.onDataDone();
		}
		// A second init thread starts only if none is alive; otherwise this request is dropped.
		if (mInitWorkThread == null || !mInitWorkThread.isAlive()) {
			mInitWorkThread = new Thread(new InitSyncRunnable());
			mInitWorkThread.setPriority(Thread.MAX_PRIORITY);
			mInitWorkThread.setName("ContactDataModel_init");
			mInitWorkThread.start();
		}
	}

	/**
	 * 补全同步联系人数据
	 */
	private void SycContacts() {
		LogUtil.d(TAG, "SycContacts");
		// A call while a sync thread is alive is dropped, not queued.
		if (mWorkThread == null || !mWorkThread.isAlive()) {
			mWorkThread = new Thread(new SyncRunnable());
			mWorkThread.setPriority(Thread.MAX_PRIORITY);
			mWorkThread.setName("ContactDataModel");
			mWorkThread.start();
		}
	}

	/**
	 * From here on the live fields and the _Syc fields refer to the same collections; only the two
	 * counts are copied as values. They change under the lock the searches hold, so a search sees
	 * either the old set or the new one, and the names for fuzzy matching follow the new contacts.
	 */
	private void useSycData() {
		synchronized (mContactControl) {
			mContacts = mContacts_Syc;
			mHashContactIDIndex = mHashContactIDIndex_Syc;
			mCountContactFromPhone = mCountContactFromPhone_Syc;
			mCountContactFromSIMCard = mCountContactFromSIMCard_Syc;
			mPhones = mPhones_Syc;
			mContactsEx = mContactsEx_Syc;
			// getAllContactsName runs after the swap, so both the matcher and results hold the new
			// names, as two separate but equal lists.
			matcher = new PinyinMatcher(getAllContactsName());
			results = getAllContactsName();
		}
	}

	/**
	 * saveData reads the live fields when the save center calls it, so it writes whichever set is
	 * live at that moment, not a copy taken here.
	 */
	private void SaveDatas() {
		LogUtil.d(TAG, "SaveDatas");
		useSycData();
		if (mSaveCenter != null) {
			mSaveCenter.addOperate(this);
		}
	}

	private class SyncRunnable implements Runnable {
		/**
		 * Both size outcomes below set this to true, so every run reaches SaveDatas.
		 */
		private boolean hasDiff = true;

		/**
		 * Builds a full snapshot in the _Syc fields and then publishes it through SaveDatas. The
		 * _Syc collections are replaced by new ones first, so the live data stays whole meanwhile.
		 */
		public void run() {
			mContacts_Syc = new ArrayList<ContactInfo>();
			mHashContactIDIndex_Syc = new HashMap<Long, Integer>();
			mCountContactFromPhone_Syc = 0;
			mCountContactFromSIMCard_Syc = 0;
			mPhones_Syc = new HashMap<Long, ArrayList<PhoneNumberInfo>>();
			mContactsEx_Syc = new ArrayList<ContactInfo>();
			// Contacts are read before numbers; the number lists are keyed independently, so the
			// order changes no result.
			SycPhoneContact();
			SycPhoneNumber();
			SycUsefulNumber();
			LogUtil.d(TAG,
					"SyncRunnable mContacts.size()=" + mContacts.size()
							+ ",mContacts_Syc.size()" + mContacts_Syc.size());
			// The log line compares the live count with the new count.
			if (mContacts.size() == mContacts_Syc.size()) {
				hasDiff = true;
			} else {
				hasDiff = true;
			}

			if (hasDiff) {
				SaveDatas();
			}
		}
	}

	private void SycUsefulNumber() {
	}

	/**
	 * 数据同步完成执行
	 */
	private class InitSyncRunnable implements Runnable {
		/**
		 * initSycContacts has already published the data before starting this thread; SaveDatas
		 * reassigns the same collections, rebuilds the matcher and queues the save.
		 */
		public void run() {
			SaveDatas();
		}
	}

	/**
	 * 同步手机联系人
	 */
	private void SycPhoneContact() {
		// Every row here becomes type 1. The first spelling from getNameSpell2 becomes the
		// quanpin, and a null result leaves the quanpin unset.
		Cursor contactCursor = SqliteWrapper.query(mContext,
				mContext.getContentResolver(), Contacts.CONTENT_URI,
				PROJECTION_CONTACTS, CONTACT_SELECT, null, null);
		if (contactCursor != null) {
			if (contactCursor.getCount() > 0) {
				int contactId = 0;
				int hasPhoneNumber = 0;
				String displayName = "";
				ContactInfo i = null;
				while (contactCursor.moveToNext()) {
					i = new ContactInfo();
					contactId = contactCursor.getInt(CONTACT_ID_INDEX);
					i.setContactId(contactId);
					i.setContactType(1);
					displayName = contactCursor
							.getString(CONTACT_DISPLAY_NAME_INDEX);
					hasPhoneNumber = contactCursor
							.getInt(CONTACT_HAS_PHONE_NUMBER_INDEX);
					i.setDisplayName(displayName);
					i.setPhotoId(contactCursor.getInt(CONTACT_PHOTO_ID_INDEX));
					i.setHasPhoneNumber(hasPhoneNumber);
					String[] pinyins = PinyinConverter.getNameSpell2(displayName);
					if (pinyins != null) {
						i.setQuanpin(pinyins[0]);
					}
					// Contact 42 gets key 421 here and in the index map below.
					i.setId((int) getContactId(i.getContactId(),
							i.getContactType()));
					if (i.hasPhoneNumber() == 1) {
						mContacts_Syc.add(i);
						int index = mContacts_Syc.size() - 1;
						mHashContactIDIndex_Syc.put(
								getContactId(i.getContactId(),
										i.getContactType()), index);
						mCountContactFromPhone_Syc += 1;
					} else {
						mContactsEx_Syc.add(i);
					}
				}
			}
			contactCursor.close();
		}
	}

	/**
	 * 同步SIM联系人
	 */
	private void SycSIMContact() {
		// Columns are found by name, since this cursor is queried with all columns. hasPhoneNumber
		// is forced to 1, so every SIM row joins mContacts_Syc. Each row also yields exactly one
		// type 2 number with no type, label or primary flags.
		Cursor simCursor = getSIMCardContactCursor();
		if (simCursor != null) {
			if (simCursor.getCount() > 0) {
				int contactIdIndex = simCursor.getColumnIndex("_id");
				int displayNameIndex = simCursor.getColumnIndex("name");
				int numberIndex = simCursor.getColumnIndex("number");
				ContactInfo contact = null;
				int contactId = 0;
				while (simCursor.moveToNext()) {
					contact = new ContactInfo();
					contactId = simCursor.getInt(contactIdIndex);
					contact.setContactId(contactId);
					contact.setContactType(2);
					contact.setDisplayName(simCursor.getString(displayNameIndex));
					contact.setHasPhoneNumber(1);
					contact.setPhotoId(0);
					String[] pNameSpell = PinyinConverter
							.getNameSpell2(contact.getDisplayName());
					if (pNameSpell != null) {
						contact.setQuanpin(pNameSpell[0]);
					}
					contact.setId((int) getContactId(contact.getContactId(),
							contact.getContactType()));
					if (contact.hasPhoneNumber() == 1) {
						mContacts_Syc.add(contact);
						int index = mContacts_Syc.size() - 1;
						mHashContactIDIndex_Syc.put(
								getContactId(contact.getContactId(),
										contact.getContactType()), index);
						mCountContactFromSIMCard_Syc += 1;
					} else {
						mContactsEx_Syc.add(contact);
					}
					PhoneNumberInfo numberInfo = new PhoneNumberInfo();
					numberInfo.setContactId(contactId);
					numberInfo.setContactType(2);
					numberInfo.setNumber(simCursor.getString(numberIndex));
					numberInfo.setRawNumber(NumberFormat
							.getCleanPhoneNumber(numberInfo.getNumber()));

					// SIM contact 7 is stored under key 72, which never collides with phone
					// contact 7 under key 71.
					long contactIDNum = getContactId(
							numberInfo.getContactId(),
							numberInfo.getContactType());
					if (mPhones_Syc.containsKey(contactIDNum)) {
						mPhones_Syc.get(contactIDNum).add(numberInfo);
					} else {
						ArrayList<PhoneNumberInfo> phoneList = new ArrayList<PhoneNumberInfo>();
						phoneList.add(numberInfo);
						mPhones_Syc.put(contactIDNum, phoneList);
					}
				}
			}

			simCursor.close();
		}
	}

	/**
	 * 同步号码
	 */
	private void SycPhoneNumber() {
		// Reads every number row with no selection, all as type 1, so it also picks up numbers of
		// contacts that CONTACT_SELECT excluded; those keys get phones but no index entry.
		Cursor phoneCursor = mContext.getContentResolver().query(
				Phone.CONTENT_URI, PROJECTION_PHONE, null, null, null);
		if (phoneCursor != null) {
			if (phoneCursor.getCount() > 0) {
				PhoneNumberInfo numberInfo = null;
				ArrayList<PhoneNumberInfo> phoneList = null;
				while (phoneCursor.moveToNext()) {
					numberInfo = new PhoneNumberInfo();
					numberInfo
							.setContactId(phoneCursor
									.getInt(PHONE_CONTACT_ID_INDEX));
					numberInfo.setContactType(1);
					numberInfo.setLabel(phoneCursor
							.getString(PHONE_LABEL_INDEX));
					numberInfo.setNumber(phoneCursor
							.getString(PHONE_NUMBER_INDEX));
					numberInfo.setRawNumber(NumberFormat
							.getCleanPhoneNumber(numberInfo.getNumber()));
					numberInfo.setType(phoneCursor.getInt(PHONE_TYPE_INDEX));
					numberInfo.setPrimaryValue(phoneCursor
							.getInt(PHONE_IS_PRIMARY_INDEX));
					numberInfo.setSuperPrimaryValue(phoneCursor
							.getInt(PHONE_IS_SUPER_PRIMARY_INDEX));

					long contactIDNum = getContactId(numberInfo.getContactId(),
							numberInfo.getContactType());
					if (mPhones_Syc.containsKey(contactIDNum)) {
						mPhones_Syc.get(contactIDNum).add(numberInfo);
					} else {
						phoneList = new ArrayList<PhoneNumberInfo>();
						phoneList.add(numberInfo);
						mPhones_Syc.put(contactIDNum, phoneList);
					}
				}
			}
			phoneCursor.close();
		}
	}

	/**
	 * 由拼音获取联系人(一般此方法只会返回一条数据)
	 */
	private ArrayList<ContactInfo> getNameMappingRecordByPinyin(String pinyin) {
		// Linear scan with exact, case-sensitive comparison against each live contact's quanpin.
		ArrayList<ContactInfo> result = new ArrayList<ContactInfo>();
		String quanpin = "";
		for (ContactInfo info : mContacts) {
			quanpin = info.getQuanpin();
			if (quanpin.equals(pinyin)) {
				result.add(info);
			}
		}
		return result;
	}

	/**
	 * 由姓名获取联系人(一般此方法只会返回一条数据)
	 */
	private ArrayList<ContactInfo> getNameMappingRecordByName(String name) {
		// Linear scan of the live list; every contact whose name equals the argument exactly is
		// returned, in list order.
		ArrayList<ContactInfo> result = new ArrayList<ContactInfo>();
		String displayName = "";
		int size = mContacts.size();
		for (int i = 0; i < size; i++) {
			displayName = mContacts.get(i).getDisplayName();
			if (displayName.equals(name)) {
				result.add(mContacts.get(i));
			}
		}
		return result;
	}

	/**
	 * 依据ID获取联系人
	 */
	private ContactInfo getNameMappingRecordByID(int aid) {
		// aid is a composite key. An absent key yields null from the map, and unboxing it to an
		// int throws NullPointerException.
		return mContacts.get(mHashContactIDIndex.get((long) aid));
	}

	/**
	 * 依据ID获取联系人
	 */
	private ContactInfo getNameMappingRecordByContactID(long contactId,
			int contactType) {
		// Contact 42 of type 2 is looked up under key 422; the key must exist, as in the method
		// above.
		long id = getContactId(contactId, contactType);
		return mContacts.get(mHashContactIDIndex.get(id));
	}

	/**
	 * 获取所有带有号码的联系人
	 */
	@SuppressWarnings("unused")
	private ArrayList<ContactInfo> getHasPhoneNumberContacts() {
		return mContacts;
	}

	/**
	 * 获取所有联系人的姓名
	 */
	private ArrayList<String> getAllContactsName() {
		// Built fresh from the live list, one entry per contact, in list order.
		ArrayList<String> result = new ArrayList<String>();
		for (ContactInfo info : mContacts) {
			result.add(info.getDisplayName());
		}

		return result;
	}

	@SuppressWarnings("unused")
	private int getPhoneContactCount() {
		return mCountContactFromPhone;
	}

	@SuppressWarnings("unused")
	private int getSIMContactCount() {
		return mCountContactFromSIMCard;
	}

	/**
	 * 查询某个联系人的所有电话号码
	 */
	private ArrayList<PhoneNumberInfo> getPhones(long contactId, int contactType) {
		// Returns the list stored in the map itself, or null when the contact has no numbers;
		// callers that change it change the cache.
		return mPhones.get(getContactId(contactId, contactType));
	}

	/**
	 * 查询某个电话号码所属的联系人
	 */
	private ContactInfo getPhonesContact(String rawphone) {
		// A null argument becomes an empty string, so it matches only numbers whose stripped form
		// is empty.
		String rawPhoneNumber = rawphone == null ? "" : NumberFormat
				.getCleanPhoneNumber(rawphone);
		PhoneNumberInfo phone = null;
		long contactid = 0;
		ArrayList<PhoneNumberInfo> tempList = null;
		for (Long key : mPhones.keySet()) {
			contactid = key;
			tempList = mPhones.get(contactid);
			for (int i = 0; i < tempList.size(); i++) {
				phone = tempList.get(i);
				// Spaces and hyphens are stripped from the stored raw number; "123 45-67" becomes
				// "1234567" and is then compared exactly with the cleaned input.
				String tempStr = phone.getRawNumber().replaceAll("( )*", "");
				tempStr = tempStr.replaceAll("(-)*", "");
				// Keys are visited in HashMap order, so when a number belongs to several contacts,
				// which one is returned is not fixed.
				if (tempStr.equals(rawPhoneNumber)) {
					// The contact is looked up through the index map. A contact without a display
					// name has numbers but no entry there, so the search goes on past it.
					Integer index = mHashContactIDIndex.get(getContactId(
							phone.getContactId(), phone.getContactType()));
					if (index != null) {
						return mContacts.get(index);
					}
				}
			}
		}
		return null;
	}

	private Cursor getSIMCardContactCursor() {
		// SycSIMContact reads the _id, name and number columns from this cursor by name.
		Uri SIMCARD_URI = Uri.parse("content://icc/adn");
		return SqliteWrapper.query(mContext, mContext.getContentResolver(),
				SIMCARD_URI, null, null, null, null);
	}

	private long getContactId(long contactId, int contactType) {
		// Key is id times ten plus type: 42 becomes 421 for type 1 and 422 for type 2; keys stay
		// distinct only while the type is a single digit.
		return contactId * 10 + contactType;
	}

	/**
	 * 对联系人进行排序
	 * 
	 */
	public static ArrayList<ContactInfo> sortContactByDateDesc(
			Context context, ArrayList<ContactInfo> contactInfoList) {

		// The list must hold at least one contact, since element 0 is read without a check. The
		// query ORs one "name = ?" test per contact and returns call-log rows in the provider's
		// default sort order.
		String[] projection = { CallLog.Calls.CACHED_NAME };

		StringBuffer selection = new StringBuffer();
		String[] selectionArgs = new String[contactInfoList.size()];

		selection.append(CallLog.Calls.CACHED_NAME + " = ?");
		selectionArgs[0] = String.valueOf(contactInfoList.get(0).getDisplayName());

		for (int i = 1; i < contactInfoList.size(); i++) {
			selection.append(" or ").append(
					CallLog.Calls.CACHED_NAME + " = ?");
			selectionArgs[i] = String.valueOf(contactInfoList.get(i)
					.getDisplayName());
		}

		Cursor callLogCursor = context.getContentResolver().query(
				CallLog.Calls.CONTENT_URI, projection, selection.toString(),
				selectionArgs,

				CallLog.Calls.DEFAULT_SORT_ORDER);

		// With no matching calls the input list comes back as given and is not cleared.
		if (callLogCursor == null || callLogCursor.moveToFirst() == false) {
			return contactInfoList;
		}

		// The capacity is only a starting size; the list grows as needed.
		final ArrayList<ContactInfo> sortedContactInfoList = new ArrayList<ContactInfo>(
				3);

		final int cachedNameColumnIndex = callLogCursor
				.getColumnIndex(CallLog.Calls.CACHED_NAME);

		// Each call-log row moves the first remaining contact with that name to the output. Input
		// [A, B, C] with logged names B, A, B gives [B, A], and C is appended afterwards.
		do {
			String calledName = callLogCursor
					.getString(cachedNameColumnIndex);

			for (ContactInfo contactInfo : contactInfoList) {
				if (calledName.equals(contactInfo.getDisplayName())) {
					sortedContactInfoList.add(contactInfo);
					// The break right after remove stops the for-each before its iterator is used
					// again.
					contactInfoList.remove(contactInfo);
					break;
				}
			}

		} while (callLogCursor.moveToNext() && contactInfoList.size() > 0);

		callLogCursor.close();

		// Unmatched contacts keep their original order at the end; the caller's list is emptied.
		sortedContactInfoList.addAll(contactInfoList);
		contactInfoList.clear();
		return sortedContactInfoList;
	}

	/**
	 * 对手机号码进行排序
	 * 
	 */
	public static ArrayList<PhoneNumberInfo> sortPhoneNumberByDateDesc(
			Context context, ArrayList<PhoneNumberInfo> phoneNumberInfoList) {

		// As above, the list must be non-empty. Each number becomes a LIKE pattern with a leading
		// %, so a logged number matches when it ends with the raw number.
		String[] projection = { CallLog.Calls.NUMBER };

		StringBuffer selection = new StringBuffer();
		StringBuffer selectionArgs = new StringBuffer();

		selection.append(CallLog.Calls.NUMBER + " LIKE ?");
		selectionArgs.append("%").append(
				phoneNumberInfoList.get(0).getRawNumber());

		for (int i = 1; i < phoneNumberInfoList.size(); i++) {
			selection.append(" or ").append(
					CallLog.Calls.NUMBER + " LIKE ?");
			// The arguments are joined with commas and split back into one array entry per number.
			selectionArgs.append(",%").append(
					phoneNumberInfoList.get(i).getRawNumber());
		}

		Cursor callLogCursor = context.getContentResolver().query(
				CallLog.Calls.CONTENT_URI, projection, selection.toString(),
				selectionArgs.toString().split(","),

				CallLog.Calls.DEFAULT_SORT_ORDER);

		if (callLogCursor == null || callLogCursor.moveToFirst() == false) {
			return phoneNumberInfoList;
		}

		final ArrayList<PhoneNumberInfo> sortedPhoneNumberInfoList = new ArrayList<PhoneNumberInfo>(
				3);

		final int numberColumnIndex = callLogCursor
				.getColumnIndex(CallLog.Calls.NUMBER);

		do {
			String calledNumber = callLogCursor.getString(numberColumnIndex);

			for (PhoneNumberInfo phoneNumberInfo : phoneNumberInfoList) {
				// Matching here uses contains, which is wider than the ends-with test in the
				// query, so any logged number containing the raw number moves it.
				if (calledNumber.contains(phoneNumberInfo.getRawNumber())) {
					sortedPhoneNumberInfoList.add(phoneNumberInfo);
					phoneNumberInfoList.remove(phoneNumberInfo);
					break;
				}
			}

		} while (callLogCursor.moveToNext() && phoneNumberInfoList.size() > 0);

		callLogCursor.close();

		// Unmatched numbers follow in their original order, and the input list is cleared.
		sortedPhoneNumberInfoList.addAll(phoneNumberInfoList);
		phoneNumberInfoList.clear();
		return sortedPhoneNumberInfoList;
	}

}
