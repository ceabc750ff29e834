/*
 * Ties a speech recognizer, a session engine loaded from the session.mg asset and a per-domain
 * data model into one voice assistant. The constructor builds the session and recognizer parts;
 * init must then run before start, because it hands each domain's operate object to the session
 * center and caches the location operate that start reads. Recognizer results and errors are
 * wrapped as JSON protocol text and go through setProtocal, which updates the recognizer mode,
 * notifies the client and feeds the session center. The session's reply comes back through
 * mSessionListener and updates the mode again. The shared mRecognizerType field carries that mode
 * into the next start, custom text or talk start. When the data model reports its data ready,
 * contact and app names are compiled into the recognizer in the background.
 */
package cn.gardario.vui.assistant;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import cn.gardario.common.DataTool;
import cn.gardario.common.JsonTool;
import cn.gardario.common.net.Network;
import cn.gardario.common.util.ErrorUtil;
import cn.gardario.common.util.LogUtil;
import cn.gardario.preference.PrivatePreference;
import cn.gardario.vui.custom.ILocationGPSListener;
import cn.gardario.vui.custom.ILocationSearchByKeyListener;
import cn.gardario.vui.custom.IPoiSearchByGPSListener;
import cn.gardario.vui.custom.IPoiSearchByKeyListener;
import cn.gardario.vui.interfaces.IAppControl;
import cn.gardario.vui.interfaces.IAppOperate;
import cn.gardario.vui.interfaces.IBaseListener;
import cn.gardario.vui.interfaces.IContactControl;
import cn.gardario.vui.interfaces.IContactOperate;
import cn.gardario.vui.interfaces.ILocationOperate;
import cn.gardario.vui.interfaces.IMemoControl;
import cn.gardario.vui.interfaces.IMemoOperate;
import cn.gardario.vui.interfaces.IMusicOperate;
import cn.gardario.vui.interfaces.IPoiOperate;
import cn.gardario.vui.interfaces.IStockOperate;
import cn.gardario.vui.interfaces.IWeatherOperate;
import cn.gardario.vui.model.DataModelCenter;
import cn.gardario.vui.modes.ContactInfo;
import cn.gardario.vui.modes.LocationInfo;
import cn.gardario.vui.modes.MemoInfo;
import cn.gardario.vui.recognizer.IRecognizerTalkListener;
import cn.gardario.vui.recognizer.RecognizerTalk;
import cn.gardario.vui.session.SessionCenter;
import cn.gardario.vui.session.logic.ISessionListener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VoiceAssistant {

	public static final String TAG = "VoiceAssistant";

	/**
	 * Holds the per-domain operate and control objects, looked up by keys such as "CONTACT", "APP"
	 * or "MEMO"; created in the constructor, wired to listeners in init.
	 */
	private DataModelCenter mDataModelCenter = null;

	private SessionCenter mSessionCenter = null;
	private RecognizerTalk mRecognizerTalk = null;

	private Context mContext = null;
	/**
	 * Recognizer mode sent with each start and custom text and re-applied at talk start. Rewritten
	 * from the "type" field of every protocol that passes through setProtocal or the session
	 * output; a protocol without that field leaves it as it was.
	 */
	private String mRecognizerType = "TYPE_COMMAND";
	
	private IVoiceAssistantListener mVoiceAssistantListener = null;
	/**
	 * Assigned only in init; start reads the last GPS fix from it, so start relies on init having
	 * run first.
	 */
	private ILocationOperate mLocationOperate = null;
	
	public VoiceAssistant(Context context) {
		mContext = context;
		PrivatePreference.init(mContext);
		mDataModelCenter = new DataModelCenter();
		// mSessionListener is a field initializer, and those run before the constructor body, so
		// the listener passed here is already non-null.
		mSessionCenter = new SessionCenter(mSessionListener);
		try {
			// If the asset cannot be opened, the stack trace is printed and construction carries
			// on without the session definitions loaded.
			mSessionCenter.init(mContext.getAssets().open("session.mg"));
		} catch (IOException e) {
			e.printStackTrace();
		}

		LogUtil.i(TAG, "VoiceAssistant Recognizer startTime:" + getNowTime());
		mRecognizerTalk = new RecognizerTalk(mContext);
		mRecognizerTalk.setListener(mRecognizerTalkListener);

		// Debug is switched on for every new instance; a caller can turn it off afterwards with
		// setDebug(false).
		setDebug(true);
		LogUtil.i(TAG, "VoiceAssistant Recognizer endTime:" + getNowTime());
		// Running this in the constructor means the data model already holds the module map by the
		// time a caller can invoke init.
		getSupportedModule();
	}
	
	/**
	 * This setter and the three below it ignore a null listener, so passing null never clears a
	 * listener that was set earlier.
	 */
	public void setLocationGPSListener(ILocationGPSListener locationGPSListener) {
		if (mDataModelCenter != null && locationGPSListener != null) {
			mDataModelCenter.setLocationGPSListener(locationGPSListener);
		}
	}
	
	public void setPoiSearchByGPSListener(IPoiSearchByGPSListener poiSearchByGPSListener) {
		if (mDataModelCenter != null && poiSearchByGPSListener != null) {
			mDataModelCenter.setPoiSearchByGPSListener(poiSearchByGPSListener);
		}
	}
	
	public void setPoiSearchByKeyListener(IPoiSearchByKeyListener poiSearchByKeyListener) {
		if (mDataModelCenter != null && poiSearchByKeyListener != null) {
			mDataModelCenter.setPoiSearchByKeyListener(poiSearchByKeyListener);
		}
	}
	
	public void setLocationSearchByKeyListener(ILocationSearchByKeyListener locationSearchByKeyListener) {
		if (mDataModelCenter != null && locationSearchByKeyListener != null) {
			mDataModelCenter.setLocationSearchByKeyListener(locationSearchByKeyListener);
		}
	}
	
	/**
	 * Copies the session center's module-to-value map into the data model, logging each entry
	 * first; an empty map leaves the data model's setting untouched.
	 */
	public void getSupportedModule() {
		if (mDataModelCenter != null) {
			LogUtil.i(TAG, "getSupportedModule");
			HashMap<String, Integer> map = new HashMap<String, Integer>();
			if (mSessionCenter != null) {
				map = mSessionCenter.getSupportedModule();
				LogUtil.i(TAG, "SupportedModule map size = " + map.size());
				for (Map.Entry<String, Integer> entry : map.entrySet()) {  
					LogUtil.i(TAG, "key=" + entry.getKey() + "--value=" + String.valueOf(entry.getValue()));
				}
				if (map != null && map.size() > 0) {
					mDataModelCenter.setSupportedModule(map);
				}
			}
		}
	}
	
	/**
	 * The order matters. The listener is attached before initComonent so component callbacks reach
	 * this class, and components are built before any getOperate lookup. Each domain's operate is
	 * given to the session center before mDataModelCenter.init runs.
	 */
	public void init() {
		LogUtil.i(TAG, "VoiceAssistant SessionCenter startTime:" + getNowTime());
		
		mDataModelCenter.setListener(mDataModelCenterListener);
		mDataModelCenter.initComonent(mContext);
		
		mSessionCenter.setContactOperate((IContactOperate)mDataModelCenter.getOperate("CONTACT"));
		mSessionCenter.setAppOperate((IAppOperate)mDataModelCenter.getOperate("APP"));
		mSessionCenter.setMemoOperate((IMemoOperate)mDataModelCenter.getOperate("MEMO"));
		mSessionCenter.setLocationOperate((ILocationOperate)mDataModelCenter.getOperate("LOCATION"));
		mSessionCenter.setMusicOperate((IMusicOperate)mDataModelCenter.getOperate("MUSIC"));
		mSessionCenter.setPoiOperate((IPoiOperate)mDataModelCenter.getOperate("POI"));
		mSessionCenter.setStockOperate((IStockOperate)mDataModelCenter.getOperate("STOCK"));
		mSessionCenter.setWeatherOperate((IWeatherOperate)mDataModelCenter.getOperate("WEATHER"));
		
		LogUtil.i(TAG, "VoiceAssistant SessionCenter endTime:" + getNowTime());
		LogUtil.i(TAG, "VoiceAssistant DataModelCenter startTime:" + getNowTime());
		mLocationOperate = (ILocationOperate)mDataModelCenter.getOperate("LOCATION");
		mDataModelCenter.init();
		LogUtil.i(TAG, "VoiceAssistant DataModelCenter endTime:" + getNowTime());
	}
	
	/**
	 * 会话开始
	 */
	public void start() {
		// Without a known fix, both coordinates go to the recognizer as empty strings; otherwise
		// they are converted with String.valueOf.
		LocationInfo lastLocationInfo = mLocationOperate.getLastLocationGPS();
		String latitude = "";
		String longitude = "";
		if (lastLocationInfo != null) {
			latitude = String.valueOf(lastLocationInfo.getLatitude());
			longitude = String.valueOf(lastLocationInfo.getLongitude());
		}
		// The mode is whatever the latest protocol set, or TYPE_COMMAND on a fresh instance.
		mRecognizerTalk.start(mRecognizerType, latitude, longitude);
	}

	/**
	 * 结束说话
	 */
	public void stop() {
		mRecognizerTalk.stop();
	}

	/**
	 * 取消会话
	 */
	public void cancel() {
		mSessionCenter.cancel();
		mRecognizerTalk.cancel();
	}
	
	/**
	 * 调试模式
	 * @param debug 为true时进行调试
	 */
	public void setDebug(boolean debug) {
		if (mRecognizerTalk != null) {
			mRecognizerTalk.setDebug(debug);
		}
	}

	/**
	 * 设置回调监听
	 * @param l 监听器
	 */
	public void setListener(IVoiceAssistantListener l) {
		mVoiceAssistantListener = l;
	}
	
	/**
	 * 获取数据操作接口
	 */
	public IDataControl getDataControl() {
		// Returns the same mDataControl instance on every call.
		return mDataControl;
	}
	
    /**
     * 传递协议文本
     * @param protocal 协议文本
     */
    public void setProtocal(String protocal) {
    	// Handles both client-supplied protocol and everything the recognizer produces. The mode
    	// is switched first, so it is already current when the listener sees the protocol; then
    	// the session center receives the text together with the current network state.
    	setRecognizerType(protocal);
    	if (mVoiceAssistantListener != null) {
			mVoiceAssistantListener.onProtocal(protocal);
		}
    	boolean hasNet = Network.hasNetWorkConnect();
    	mSessionCenter.putProtocal(protocal, hasNet);
	}
	
	/**
	 * Maps the "type" value by prefix: for example "INPUT_CONTACT_NAME" gives TYPE_CONTACT and
	 * "CONFIRM_CALL" gives TYPE_CONFIRM. Any other value, including a blank one, falls back to
	 * TYPE_COMMAND.
	 */
	private void setRecognizerType(String protocal) {
		JSONObject json = JsonTool.parseToJSONObject(protocal);
		if (json != null && json.has("type")) {
			String type = JsonTool.getJsonValue(json, "type", "");
            // A null value becomes an empty string so the prefix checks fall through to
            // TYPE_COMMAND; trimming lets " CONFIRM" still match.
            if (type == null) {
                type = "";
            } else {
            	type = type.trim();
            }
			if (type.startsWith("INPUT_CONTACT")) {
				mRecognizerType = "TYPE_CONTACT";
			} else if (type.startsWith("INPUT_APP")) {
				mRecognizerType = "TYPE_APP";
			} else if (type.startsWith("INPUT_FREETEXT")) {
				mRecognizerType = "TYPE_FREETEXT";
			} else if (type.startsWith("CONFIRM")) {
				mRecognizerType = "TYPE_CONFIRM";
			} else {
				mRecognizerType = "TYPE_COMMAND";
			}
		}
	}
	
	/**
	 * 设置VAD功能是否开启
	 * @param enable 为true时开启VAD
	 */
	public void setVadEnable(boolean enable) {
		if (mRecognizerTalk != null) {
			mRecognizerTalk.setVadEnable(enable);
		}
	}
	
	/**
	 * 传递自定义文本，通过语音进行处理
	 * @param customText 文本
	 */
	public void putCustomText(String customText) {
		if (mRecognizerTalk != null) {
			// Sent with the current recognizer mode, the same one start would use.
			mRecognizerTalk.putCustomText(mRecognizerType, customText);
		}
	}
	
	/**
	 * 获取控制类用户数据操作接口
	 */
	public Object getControlOperate() {
		if (mRecognizerTalk != null) {
			return mRecognizerTalk.getControlOperate();
		}
		return null;
	}
	
	/**
	 * 获取服务器操作接口
	 */
	public Object getServerOperate() {
		if (mRecognizerTalk != null) {
			return mRecognizerTalk.getServerOperate();
		}
		return null;
	}
	
	/**
	 * 获取识别类型
	 */
	public String getType() {
		if (mRecognizerTalk != null) {
			return mRecognizerTalk.getType();
		}
		// Returns an empty string rather than null when there is no recognizer.
		return "";
	}
	
	/**
	 * 返回支持的sessionId列表
	 * @param network 是否有网络
	 */
	public ArrayList<String> getSupportList(boolean network) {
		if (mSessionCenter != null) {
			// Returns null, not an empty list, when there is no session center.
			return network ? mSessionCenter.getOnLineSupportSession() : mSessionCenter.getOffLineSupportSession();
		}
		return null;
	}
	
	/**
	 * 释放资源
	 */
	public void release() {
		if (mRecognizerTalk != null) {
			mRecognizerTalk.release();
		}
		if (mDataModelCenter != null) {
			mDataModelCenter.release();
		}
	}
	
	/**
	 * Runs setUserData off the calling thread via AsyncTask, using the name lists captured at
	 * construction; execute is called with no params, and params is not read.
	 */
	private class AyscDataCompileTask extends AsyncTask<String, Integer, Void> {

		private HashMap<String, List<String>> data;
		
		public AyscDataCompileTask(HashMap<String, List<String>> data) {
			this.data = data;
		}
		
		@Override
		protected Void doInBackground(String... params) {
			if (mRecognizerTalk != null) {
				mRecognizerTalk.setUserData(data);
			}
			return null;
		}
	}

	/**
	 * Receives the session center's reply protocol. The mode is updated first, so the next start
	 * or custom text uses the type the reply carries. The text is then forwarded as
	 * onSessionProtocal, separate from onProtocal, which carries protocol going into the session.
	 */
	private ISessionListener mSessionListener = new ISessionListener() {

		@Override
		public void outputProtocal(String protocal) {
			Log.e("Protocal", protocal);
			setRecognizerType(protocal);
			if (mVoiceAssistantListener != null) {
				mVoiceAssistantListener.onSessionProtocal(protocal);
			}
		}
	};
	
	
	private IRecognizerTalkListener mRecognizerTalkListener = new IRecognizerTalkListener() {

		@Override
		public void onVolumeUpdate(int volume) {
			if (mVoiceAssistantListener != null) {
				mVoiceAssistantListener.onVolumeUpdate(volume);
			}
		}

		@Override
		public void onTalkStop() {
			if (mVoiceAssistantListener != null) {
				mVoiceAssistantListener.onStop();
			}
		}

		@Override
		public void onTalkStart() {
			// Pushes the mode as it stands now, which can differ from the one given to start if a
			// protocol arrived in between.
			mRecognizerTalk.setRecognizerType(mRecognizerType);
			if (mVoiceAssistantListener != null) {
				mVoiceAssistantListener.onStart();
			}
		}

		@Override
		public void onTalkResult(String result) {
			// Wraps the recognized text as a one-element JSON array in DOMAIN_RECOGNIZER, with {0}
			// replaced by the result; for example "hello" becomes
			// [{"domain":"DOMAIN_RECOGNIZER","hasAnswer":"false","message":"hello"}].
			String format = "[{\"domain\":\"DOMAIN_RECOGNIZER\",\"hasAnswer\":\"false\",\"message\":\"{0}\"}]";
			setProtocal(DataTool.formatString(format, result));
		}

		@Override
		public void onTalkProtocal(String protocal) {
			setProtocal(protocal);
		}

		@Override
		public void onTalkError(ErrorUtil error) {
			// The error message fills {0} and the code fills {1}, giving a DOMAIN_ERROR protocol
			// that goes through the session center like any other.
			String format = "[{\"domain\":\"DOMAIN_ERROR\",\"hasAnswer\":\"false\",\"unsupportedText\":\"{0}\",\"code\":\"{1}\"}]";
			// Calls this listener's own onTalkStop, so the client gets onStop before it sees the
			// error protocol.
			onTalkStop();
			setProtocal(DataTool.formatString(format, error.message, error.code));
		}

		@Override
		public void onTalkCancel() {
			if (mVoiceAssistantListener != null) {
				mVoiceAssistantListener.onCancel();
			}
		}

		@Override
		public void onTalkRecordingStart() {
			if (mVoiceAssistantListener != null) {
				mVoiceAssistantListener.onRecordingStart();
			}
		}

		// Compile start and completion are ignored here; nothing is forwarded to the client.
		@Override
		public void onUserDataCompile() {
		}

		@Override
		public void onUserDataCompileDone() {
		}
	};

	private IBaseListener mDataModelCenterListener = new IBaseListener() {
		
		@Override
		public void onInitDone() {
			if (VoiceAssistant.this.mVoiceAssistantListener != null) {
				VoiceAssistant.this.mVoiceAssistantListener.onInitDone();
			}
		}
		
		@Override
		public void onDataDone() {
			// Collects contact names under "Contact" and app names under "Apps", skipping a domain
			// whose control is absent, and hands them to the background compile task. The client's
			// onDataDone fires right away, without waiting for that task to finish.
			IContactControl contactControl = (IContactControl)mDataModelCenter.getControl("CONTACT");
			IAppControl appControl = (IAppControl)mDataModelCenter.getControl("APP");
			
			HashMap<String, List<String>> data = new HashMap<String, List<String>>();
			if (contactControl != null) data.put("Contact", contactControl.getAllContactNames());
			if (appControl != null) data.put("Apps", appControl.getAllAppNames());

			new AyscDataCompileTask(data).execute();
			
			if (mVoiceAssistantListener != null) {
				mVoiceAssistantListener.onDataDone();
			}
		}
	};
	
	/**
	 * Each method looks up its control or operate afresh on every call and returns a neutral value
	 * when it is missing: false, 0 or null, or -1 for insertMemo.
	 */
	private IDataControl mDataControl = new IDataControl() {

		@Override
		public boolean updateMemo(MemoInfo memo) {
			IMemoControl memoControl = (IMemoControl)mDataModelCenter.getControl("MEMO");
			return memoControl != null ? memoControl.updateMemo(memo) : false;
		}

		@Override
		public boolean markMemoGoOff(int id) {
			IMemoControl memoControl = (IMemoControl)mDataModelCenter.getControl("MEMO");
			return memoControl != null ? memoControl.markMemoGoOff(id) : false;
		}

		@Override
		public int getToDoMemoCount(long time) {
			IMemoControl memoControl = (IMemoControl)mDataModelCenter.getControl("MEMO");
			return memoControl != null ? memoControl.getToDoMemoCount(time) : 0;
		}

		@Override
		public Cursor getMemoCursor(String selection, String sortOrder) {
			IMemoControl memoControl = (IMemoControl)mDataModelCenter.getControl("MEMO");
			return memoControl != null ? memoControl.getMemoCursor(selection, sortOrder) : null;
		}

		@Override
		public MemoInfo getMemo(int id) {
			IMemoControl memoControl = (IMemoControl)mDataModelCenter.getControl("MEMO");
			return memoControl != null ? memoControl.getMemo(id) : null;
		}

		@Override
		public boolean deleteMomo(int id) {
			IMemoControl memoControl = (IMemoControl)mDataModelCenter.getControl("MEMO");
			return memoControl != null ? memoControl.deleteMomo(id) : false;
		}
		
		@Override
		public long insertMemo(MemoInfo memo) {
			// Insertion goes through the MEMO operate, while the other memo methods use the MEMO
			// control.
			IMemoOperate memoOperate = (IMemoOperate)mDataModelCenter.getOperate("MEMO");
			return memoOperate != null ? memoOperate.insertMemo(memo) : -1L;
		}

		@Override
		public ContactInfo searchContactsByNumber(String number) {
			IContactOperate contactOperate = (IContactOperate)mDataModelCenter.getOperate("CONTACT");
			return contactOperate != null ? contactOperate.searchContactsByNumber(number) : null;
		}
	};
	
    /**
     * Gives the time of day with milliseconds, for example 14:03:07.250, used only in the timing
     * logs of the constructor and init.
     */
    private String getNowTime() {
		Date current = new Date();
		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss.SSS");
		return df.format(current);
	}
}
