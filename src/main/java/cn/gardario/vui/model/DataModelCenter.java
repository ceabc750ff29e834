/*
 * Creates the data modules, keeps them in a pool keyed by tag, and merges their readiness into one
 * listener. setSupportedModule and the location and POI listener setters must come before
 * initComonent, which reads them while building the pool; init comes after it. init registers,
 * once, a package add/remove receiver and a contacts observer, loads the pinyin and number
 * attribution assets, then inits every pooled module. Each module reports through a listener that
 * sets its bit in mInitStatus, and this class calls its own listener when all eight bits are set.
 * A package or contact change re-runs init ten seconds after the last such event, on a looper
 * thread.
 */
package cn.gardario.vui.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;

import cn.gardario.common.NumberAttribution;
import cn.gardario.common.PinyinConverter;
import cn.gardario.common.util.LogUtil;
import cn.gardario.preference.SupportedModulePreference;
import cn.gardario.vui.custom.ILocationGPSListener;
import cn.gardario.vui.custom.ILocationSearchByKeyListener;
import cn.gardario.vui.custom.IPoiSearchByGPSListener;
import cn.gardario.vui.custom.IPoiSearchByKeyListener;
import cn.gardario.vui.database.operation.DataBaseSaveOperateCenter;
import cn.gardario.vui.interfaces.IAppControl;
import cn.gardario.vui.interfaces.IBaseControl;
import cn.gardario.vui.interfaces.IBaseListener;
import cn.gardario.vui.interfaces.IBaseOperate;
import cn.gardario.vui.interfaces.ICenterControl;
import cn.gardario.vui.interfaces.IContactControl;
import cn.gardario.vui.interfaces.ILocationControl;
import cn.gardario.vui.interfaces.IMemoControl;
import cn.gardario.vui.interfaces.IMusicControl;
import cn.gardario.vui.interfaces.IPoiControl;
import cn.gardario.vui.interfaces.IStockControl;
import cn.gardario.vui.interfaces.IWeatherControl;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DataModelCenter implements ICenterControl {

	public static final String TAG = "DataModelCenter";
	/**
	 * Pool keys; getControl and getOperate take these, and initDone and initDataDone map each to
	 * its bit.
	 */
	public static final String TAG_CONTACT = "CONTACT";
	public static final String TAG_APP = "APP";
	public static final String TAG_MEMO = "MEMO";
	public static final String TAG_LOCATION = "LOCATION";
	public static final String TAG_POI = "POI";
	public static final String TAG_MUSIC = "MUSIC";
	public static final String TAG_STOCK = "STOCK";
	public static final String TAG_WEATHER = "WEATHER";

	/**
	 * One bit per module, values 1 to 128; INIT_ALL_READY ORs all eight into 255.
	 */
	private static final long INIT_MARK_CONTACT = 1 << 0;
	private static final long INIT_MARK_APP = 1 << 1;
	private static final long INIT_MARK_MEMO = 1 << 2;
	private static final long INIT_MARK_LOCATION = 1 << 3;
	private static final long INIT_MARK_POI = 1 << 4;
	private static final long INIT_MARK_MUSIC = 1 << 5;
	private static final long INIT_MARK_STOCK = 1 << 6;
	private static final long INIT_MARK_WEATHER = 1 << 7;

	/**
	 * Bits of the modules that reported, or were marked as left out, since init last reset it.
	 */
	private long mInitStatus = 0;
	/**
	 * Set when a data call arrives before the mask is full; initDone clears it when it forwards
	 * that call after onInitDone.
	 */
	private boolean mDataDonePending = false;
	private static final long INIT_ALL_READY = INIT_MARK_CONTACT | INIT_MARK_APP
			| INIT_MARK_MEMO | INIT_MARK_LOCATION | INIT_MARK_POI | INIT_MARK_MUSIC | INIT_MARK_STOCK
			| INIT_MARK_WEATHER;
	/**
	 * Same value as INIT_ALL_READY, and both done paths set the same bits in mInitStatus.
	 * Whichever path supplies the last missing bit fires its own listener call; a data call that
	 * came before the mask was full follows onInitDone. init clears the bits of the modules it
	 * runs, so each init fires onInitDone once; a data call after the mask is full fires
	 * onDataDone.
	 */
	private static final long INIT_DATA_READY = INIT_MARK_CONTACT | INIT_MARK_APP
			| INIT_MARK_MEMO | INIT_MARK_LOCATION | INIT_MARK_POI | INIT_MARK_MUSIC | INIT_MARK_STOCK
			| INIT_MARK_WEATHER;

	/**
	 * Holds only modules that exist: the four optional ones are absent when unsupported, the other
	 * four are always added.
	 */
	private HashMap<String, IBaseControl> mDataModelPool = new HashMap<String, IBaseControl>();
	private DataBaseSaveOperateCenter mDataBaseCenter = null;
	private Context mContext = null;
	private IBaseListener mListener = null;
	private ILocationGPSListener mLocationGPSListener = null;
	private ILocationSearchByKeyListener mLocationSearchByKeyListener = null;
	private IPoiSearchByGPSListener mPoiSearchByGPSListener = null;
	private IPoiSearchByKeyListener mPoiSearchByKeyListener = null;

	/**
	 * Debounce delay in milliseconds for sendEmptyMessageDelayed, so 10000 is 10 s.
	 */
	private static final int ELAPSE_TIME = 10000;

	/**
	 * Handler on the looper thread that init starts; message 0 re-runs init on that thread.
	 */
	private Handler mHandler = null;

	public BroadcastReceiver SyncBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
				Log.i(TAG, "SyncBroadcastReceiver->onChange");
				// Dropping the pending message before reposting collapses a burst into one
				// re-init: changes at 0 s and 4 s give a single init at 14 s.
				mHandler.removeMessages(0);
				mHandler.sendEmptyMessageDelayed(0, ELAPSE_TIME);
			}
		}
	};
	/**
	 * new Handler() binds to the looper of the thread constructing this object, so construction
	 * needs a thread with a Looper, and onChange is delivered on it.
	 */
	public ContentObserver mObserver = new ContentObserver(new Handler()) {

		@Override
		public void onChange(boolean selfChange) {
			Log.i(TAG, "mObserver->onChange");
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessageDelayed(0, ELAPSE_TIME);
		}
	};

	/**
	 * Re-runs init: every module re-inits, while the receiver, the observer and the looper thread
	 * that the first init set up stay.
	 */
	public void updataContact(){
		Log.i(TAG, "updataContact");
		init();
	}

	private void registReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addCategory("android.intent.category.LAUNCHER");
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: data URI, and a filter with no data scheme would not
		// match them.
		filter.addDataScheme("package");
		mContext.registerReceiver(SyncBroadcastReceiver, filter);
	}

	private void unregistReceiver() {
		// unregisterReceiver throws when the receiver is not registered, as on release before
		// init; the exception is logged and release goes on.
		try {
			LogUtil.i(TAG, "SyncBroadcastReceiver--unregistReceiver");
			mContext.unregisterReceiver(SyncBroadcastReceiver);
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		}
	}

	@Override
	public void init() {
		LogUtil.i(TAG, "init");
		if(mContext == null){
			LogUtil.i(TAG, "mContext is null");
		}else{
			// Set up by the first init only; a re-init runs on the looper thread, after mHandler
			// is set.
			if (mHandler == null) {
				registReceiver();
				// true also reports changes under descendant URIs of the contacts URI.
				mContext.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI,
						true, mObserver);
				// Looper thread for the debounce handler. mHandler stays null until this thread
				// runs, and loop() blocks until release quits it.
				new Thread(new Runnable(){
					@Override
					public void run() {
						Looper.prepare();
						mHandler = new Handler(){
							@Override
							public void handleMessage(Message msg) {
								// Only code 0 is handled; other message codes are ignored.
								switch(msg.what){
								case 0:
									updataContact();
									break;
								}
							}
						};

						Looper.loop();
					}
				}).start();
			}

			try {
				// A missing asset is logged and init carries on with the next step.
				PinyinConverter.init(mContext.getAssets().open("un2py.mg"));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				NumberAttribution.init(mContext.getAssets().open("attribution.mg"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Each init reports anew: only the modules left out as unsupported stay marked, so
			// onInitDone fires once, when every module in the pool has reported again.
			mInitStatus = 0;
			// With memo and location unsupported, this sets their two bits, and the six pooled
			// modules must supply the other six before onInitDone fires.
			for (String tag : new String[] { TAG_CONTACT, TAG_APP, TAG_MEMO, TAG_LOCATION }) {
				if (!mDataModelPool.containsKey(tag)) {
					initDone(tag);
				}
			}
			// Modules may report during this loop: AppDataModel.init calls onInitDone before it
			// reads any rows, so initDone can run while the loop is still going.
			for(IBaseControl base : mDataModelPool.values()){
				if (base != null) {
					base.init();
				}
			}
		}
	}

	/**
	 * An unknown tag sets no bit. When the mask becomes full, onInitDone goes out, followed by any
	 * held data call; with no listener set, nothing fires and the pending flag stays.
	 */
	private void initDone(String tag) {
		if (TAG_CONTACT.equals(tag)) {
			mInitStatus |= INIT_MARK_CONTACT;
		} else if (TAG_APP.equals(tag)) {
			mInitStatus |= INIT_MARK_APP;
		} else if (TAG_MEMO.equals(tag)) {
			mInitStatus |= INIT_MARK_MEMO;
		} else if (TAG_LOCATION.equals(tag)) {
			mInitStatus |= INIT_MARK_LOCATION;
		} else if (TAG_POI.equals(tag)) {
			mInitStatus |= INIT_MARK_POI;
		} else if (TAG_MUSIC.equals(tag)) {
			mInitStatus |= INIT_MARK_MUSIC;
		}  else if (TAG_STOCK.equals(tag)) {
			mInitStatus |= INIT_MARK_STOCK;
		} else if (TAG_WEATHER.equals(tag)) {
			mInitStatus |= INIT_MARK_WEATHER;
		}

		if (mInitStatus == INIT_ALL_READY) {
			if (mListener != null) {
				mListener.onInitDone();
				if (mDataDonePending) {
					mDataDonePending = false;
					mListener.onDataDone();
				}
			}
		}
	}

	private void initDataDone(String tag) {
		if (TAG_CONTACT.equals(tag)) {
			mInitStatus |= INIT_MARK_CONTACT;
		} else if (TAG_APP.equals(tag)) {
			mInitStatus |= INIT_MARK_APP;
		} else if (TAG_MEMO.equals(tag)) {
			mInitStatus |= INIT_MARK_MEMO;
		} else if (TAG_LOCATION.equals(tag)) {
			mInitStatus |= INIT_MARK_LOCATION;
		} else if (TAG_POI.equals(tag)) {
			mInitStatus |= INIT_MARK_POI;
		} else if (TAG_MUSIC.equals(tag)) {
			mInitStatus |= INIT_MARK_MUSIC;
		}  else if (TAG_STOCK.equals(tag)) {
			mInitStatus |= INIT_MARK_STOCK;
		} else if (TAG_WEATHER.equals(tag)) {
			mInitStatus |= INIT_MARK_WEATHER;
		}

		// Before the mask is full the call is held for initDone: APP reporting data while CONTACT
		// has not yet reported leaves it pending.
		if (mInitStatus == INIT_DATA_READY) {
			if (mListener != null) {
				mListener.onDataDone();
			}
		} else {
			mDataDonePending = true;
		}
	}

	@Override
	public void setListener(IBaseListener listener) {
		this.mListener = listener;
	}

	public void setLocationGPSListener(ILocationGPSListener listener){
		mLocationGPSListener = listener;
	}

	public void setLocationSearchByKeyListener(ILocationSearchByKeyListener listener){
		mLocationSearchByKeyListener = listener;
	}

	public void setPoiSearchByGPSListener(IPoiSearchByGPSListener listener){
		mPoiSearchByGPSListener = listener;
	}

	public void setPoiSearchByKeyListener(IPoiSearchByKeyListener listener){
		mPoiSearchByKeyListener = listener;
	}

	/**
	 * Writes static flags shared by every instance; keys other than these four are ignored.
	 * initComonent reads the flags, so a call after it does not change the pool.
	 */
	public void setSupportedModule(HashMap<String,Integer> module) {
		if(module != null && module.size()>0){
			for(Map.Entry<String,Integer> entry:module.entrySet()){
				if(entry.getKey().equals("application")){
					SupportedModulePreference.SUPPORTED_APP = entry.getValue();
				}else if(entry.getKey().equals("contact")){
					SupportedModulePreference.SUPPORTED_CONTACT = entry.getValue();
				}else if(entry.getKey().equals("location")){
					SupportedModulePreference.SUPPORTED_LOCATION = entry.getValue();
				}else if(entry.getKey().equals("memo")){
					SupportedModulePreference.SUPPORTED_MEMO = entry.getValue();
				}
			}
		}
	}

	@Override
	public IBaseOperate getOperateInterface() {
		// The center has no operations of its own; callers use getOperate with a module tag.
		return null;
	}

	@Override
	public void release() {
		// Receiver and observer go first so no new re-init is queued; then the looper quits and
		// every pooled module is released.
		unregistReceiver();
		if (mContext != null) {
			mContext.getContentResolver().unregisterContentObserver(mObserver);
		}
		if (mHandler != null) {
			// a change still waiting for its re-init is dropped with the looper
			mHandler.getLooper().quit();
			mHandler = null;
		}
		for(IBaseControl c : mDataModelPool.values()){
			if(c != null){
				c.release();
			}
		}
	}

	@Override
	public void initComonent(Context context) {
		LogUtil.i(TAG, "initComonent");
		this.mContext = context;
		mDataBaseCenter = new DataBaseSaveOperateCenter(mContext);

		if (SupportedModulePreference.SUPPORTED_CONTACT == SupportedModulePreference.SUPPORTED) {
			LogUtil.i(TAG, "SUPPORTED_CONTACT");
			IContactControl contactControl = new ContactDataModel();
			contactControl.initComonent(mContext, mDataBaseCenter);
			contactControl.setListener(new IBaseListener() {

				@Override
				public void onInitDone() {
					initDone(TAG_CONTACT);
				}

				@Override
				public void onDataDone() {
					initDataDone(TAG_CONTACT);
				}
			});
			mDataModelPool.put(TAG_CONTACT, contactControl);
		} else {
			initDone(TAG_CONTACT);
		}

		if (SupportedModulePreference.SUPPORTED_APP == SupportedModulePreference.SUPPORTED) {
			LogUtil.i(TAG, "SUPPORTED_APP");
			IAppControl appControl = new AppDataModel();
			appControl.initComonent(mContext, mDataBaseCenter);
			appControl.setListener(new IBaseListener() {

				@Override
				public void onInitDone() {
					initDone(TAG_APP);
				}

				@Override
				public void onDataDone() {
					initDataDone(TAG_APP);
				}
			});
			mDataModelPool.put(TAG_APP, appControl);
		} else {
			initDone(TAG_APP);
		}

		if (SupportedModulePreference.SUPPORTED_MEMO == SupportedModulePreference.SUPPORTED) {
			IMemoControl memoControl = new MemoDataModel();
			memoControl.initComonent(mContext, mDataBaseCenter);
			memoControl.setListener(new IBaseListener() {

				@Override
				public void onInitDone() {
					initDone(TAG_MEMO);
				}

				@Override
				public void onDataDone() {
					initDataDone(TAG_MEMO);
				}
			});
			mDataModelPool.put(TAG_MEMO, memoControl);
		} else {
			initDone(TAG_MEMO);
		}

		if (SupportedModulePreference.SUPPORTED_LOCATION == SupportedModulePreference.SUPPORTED) {
			ILocationControl locationControl = new LocationDataModel();
			// The listener fields are passed as they are now; setters called later do not reach
			// this module.
			locationControl.initComonent(mContext,mLocationGPSListener,mLocationSearchByKeyListener);
			locationControl.setListener(new IBaseListener() {

				@Override
				public void onInitDone() {
					initDone(TAG_LOCATION);
				}

				@Override
				public void onDataDone() {
					initDataDone(TAG_LOCATION);
				}
			});
			mDataModelPool.put(TAG_LOCATION, locationControl);
		} else {
			initDone(TAG_LOCATION);
		}

		// POI, music, stock and weather are added regardless of flags; stock and weather get no
		// initComonent call.
		IPoiControl poiControl = new PoiDataModel();
		poiControl.initComonent(context,mPoiSearchByGPSListener,mPoiSearchByKeyListener);
		poiControl.setListener(new IBaseListener() {

			@Override
			public void onInitDone() {
				initDone(TAG_POI);
			}

			@Override
			public void onDataDone() {
				initDataDone(TAG_POI);
			}
		});
		mDataModelPool.put(TAG_POI, poiControl);

		IMusicControl musicControl = new MusicDataModel();
		musicControl.initComonent(mContext);
		musicControl.setListener(new IBaseListener() {

			@Override
			public void onInitDone() {
				initDone(TAG_MUSIC);
			}

			@Override
			public void onDataDone() {
				initDataDone(TAG_MUSIC);
			}
		});
		mDataModelPool.put(TAG_MUSIC, musicControl);

		IStockControl stockControl = new StockDataModel();
		stockControl.setListener(new IBaseListener() {
			@Override
			public void onInitDone() {
				initDone(TAG_STOCK);
			}

			@Override
			public void onDataDone() {
				initDataDone(TAG_STOCK);
			}
		});
		mDataModelPool.put(TAG_STOCK, stockControl);

		IWeatherControl weatherControl = new WeatherDataModel();
		weatherControl.setListener(new IBaseListener() {
			@Override
			public void onInitDone() {
				initDone(TAG_WEATHER);
			}

			@Override
			public void onDataDone() {
				initDataDone(TAG_WEATHER);
			}
		});
		mDataModelPool.put(TAG_WEATHER, weatherControl);
	}

	@Override
	public IBaseControl getControl(String tag) {
		// Null for a tag not in the pool, such as TAG_MEMO when memo is unsupported.
		return mDataModelPool.containsKey(tag) ? mDataModelPool.get(tag) : null;
	}

	@Override
	public IBaseOperate getOperate(String tag) {
		// Returns the module's own operate interface, so TAG_APP gives AppDataModel's name search;
		// null when the tag is absent.
		return mDataModelPool.containsKey(tag) ? mDataModelPool.get(tag).getOperateInterface() : null;
	}
}
