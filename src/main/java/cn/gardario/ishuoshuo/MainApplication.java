/*
 * Sets up app-wide services when the process starts and gives the rest of the app speech output.
 * onCreate loads private preferences, and init then starts the Baidu map manager, builds the
 * talk-service presenter and checks the network. The presenter's callbacks go through a listener
 * that relays them to one listener the UI can register. Speech engines are created lazily for each
 * preference type, cached for reuse and released in onTerminate, and playTTS spells out dates
 * before speaking.
 */
package cn.gardario.ishuoshuo;

import android.app.Application;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.text.TextUtils;
import android.widget.Toast;

import cn.gardario.common.FileTool;
import cn.gardario.common.util.LogUtil;
import cn.gardario.ishuoshuo.baidu.BaiduMap;
import cn.gardario.ishuoshuo.net.Network;
import cn.gardario.ishuoshuo.preference.PrivatePreference;
import cn.gardario.ishuoshuo.preference.UserPreference;
import cn.gardario.ishuoshuo.service.talk.ITalkServicePresentorListener;
import cn.gardario.ishuoshuo.service.talk.TalkService;
import cn.gardario.ishuoshuo.service.talk.TalkServicePresentor;
import cn.gardario.ishuoshuo.tts.iFlyTTS;
import cn.gardario.tts.offline.basic.ITTSControl;
import cn.gardario.tts.offline.basic.TTSFactory;
import cn.gardario.tts.offline.basic.TTSPlayerListener;
import cn.gardario.vui.assistant.IDataControl;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * App入口Application
 * 实现TTS功能
 * 
 * 自定义Application类
 * 
 * */
public class MainApplication extends Application {
	private static final String TAG = "MainApp";
	
    private ITTSControl mTTSControl;
    /**
     * Holds every engine that getTTSControl has created, at most one per type; onTerminate
     * releases each of them.
     */
    private List<ITTSControl> mTTSControls = new ArrayList<ITTSControl>();
	private UserPreference mPreference;
	private TTSPlayerListener mTTSPlayerListener;
	
	private BMapManager mBMapManager = null;//baidu地图
	private TalkServicePresentor mTalkServicePresentor = null;
	/**
	 * Remembers that init has finished, so a listener registered later still hears about it.
	 */
	private boolean mTalkServiceInitDone = false;
	private ITalkServicePresentorListener mTalkServicePresentorCustomListener = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		PrivatePreference.init(this);
		
		init();
		
		checkDmfFile();
	}
	
	private void init(){
		//baidu地图初始化
		BaiduMap.init(this);
		
		mPreference = new UserPreference(this);
		
		mBMapManager = new BMapManager(this);
		// A failed init only shows a toast, and startup goes on.
		if(!mBMapManager.init("YOUR_BMAP_KEY", mMKGeneralLiser)){
			Toast.makeText(getApplicationContext(), "BMapManager  初始化错误!", Toast.LENGTH_LONG).show();
		}
		
		//初始化TalkServicePresentor
		mTalkServicePresentor = new TalkServicePresentor(getApplicationContext(), mTalkServicePresentorListener);
		
		Network.checkNetworkConnected(this);
	}
	
	public BMapManager getMapManager(){
		return mBMapManager;
	}
	
	public TalkServicePresentor geTalkServicePresentor(){
		return mTalkServicePresentor;
	}
	
	/**
	 * This is a field initializer, so the listener exists before init passes it to the presenter.
	 * Start, stop, cancel and protocol events are dropped while no custom listener is set, but
	 * init-done is kept as a flag.
	 */
	private ITalkServicePresentorListener mTalkServicePresentorListener = new ITalkServicePresentorListener() {
		
		@Override
		public void onTalkStop() {
			if(mTalkServicePresentorCustomListener != null){
				mTalkServicePresentorCustomListener.onTalkStop();
			}
		}
		
		@Override
		public void onTalkStart() {
			if(mTalkServicePresentorCustomListener != null){
				mTalkServicePresentorCustomListener.onTalkStart();
			}
		}
		
		@Override
		public void onTalkInitDone() {
			mTalkServiceInitDone = true;
			onTalkServiceInitDone();
		}
		
		@Override
		public void onTalkCancel() {
			if(mTalkServicePresentorCustomListener != null){
				mTalkServicePresentorCustomListener.onTalkCancel();
			}
		}
		
		@Override
		public void onSessionProtocal(String protocal) {
			if(mTalkServicePresentorCustomListener != null){
				mTalkServicePresentorCustomListener.onSessionProtocal(protocal);
			}
		}
	};
	
	private void onTalkServiceInitDone(){
		// Called from both the init callback and setTalkPresentorListener, so the listener gets
		// onTalkInitDone whichever of the two comes first.
		if(mTalkServicePresentorCustomListener != null && mTalkServiceInitDone){
			mTalkServicePresentorCustomListener.onTalkInitDone();
		}
	}
	
	@Override
	public void onTerminate() {
		LogUtil.d(TAG, "onTerminate");
		if(mBMapManager != null){
			mBMapManager.destroy();
			mBMapManager = null;
		}
		// Every cached engine is released, not only the one used last.
		for(ITTSControl control : mTTSControls){
			control.setTTSListener(null);
			control.releaseTTSEngine();
		}
		mTalkServicePresentor.onDestroy();
		
		super.onTerminate();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	
	private MKGeneralListener mMKGeneralLiser = new MKGeneralListener(){

		@Override
		public void onGetNetworkState(int iError) {
			// Only codes 2 and 3 show a message; any other value is ignored.
			if (iError == 2){
				Toast.makeText(MainApplication.this,
						"您的网络出错啦！", Toast.LENGTH_LONG).show();
			}else if (iError == 3) {
				Toast.makeText(MainApplication.this,
						"输入正确的检索条件！", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			if (iError == 300){
				Toast.makeText(MainApplication.this,
						"授权错误！", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * 识别控制
	 * */
    public IDataControl getDataControl() {
      return TalkService.getDataControl();
    }
	
	/**
	 * Returns the cached engine for this type if there is one. Otherwise type 0 builds an iFlyTTS
	 * engine, and type 1 builds a factory engine on the music stream that uses the package files
	 * folder. Any other type gives null, and nothing is cached.
	 */
	private ITTSControl getTTSControl(int type){
		for(ITTSControl control : mTTSControls){
			if(control.getTTSType() == type){
				return control;
			}
		}
		
		ITTSControl control = null;
		switch(type){
		case 0:
			control=new iFlyTTS();
			control.initTTSEngine(this, null);
			break;
		case 1:
			control = TTSFactory.createTTSControl(this, "");
			control.setType(1);
			control.setStreamType(AudioManager.STREAM_MUSIC);
			control.initTTSEngine(this, PrivatePreference.FOLDER_PACKAGE_FILES);
			break;
		}
		
		// cache the engine so it is reused and released in onTerminate
		if(control != null){
			mTTSControls.add(control);
		}
		
		return control;
	}
	
	private boolean checkDmfFile(){
		boolean result = true;
		// Moves the model file from model/ to GardaRio/tts/model/ under the package folder when
		// only the old copy exists; returns false only when neither copy exists.
		String oldDmfFilePath = PrivatePreference.FOLDER_PACKAGE_FILES + "model/dmf32e.dat";
		String newDmfFilePath = PrivatePreference.FOLDER_PACKAGE_FILES + "GardaRio/tts/model/dmf32e.dat";
		
		File oldDmfFile = new File(oldDmfFilePath);
		File newDmfFile = new File(newDmfFilePath);
		
		if(!newDmfFile.exists()){
			if(oldDmfFile.exists()){
			    FileTool.copyFile(oldDmfFile, newDmfFile, false);
			    oldDmfFile.delete();
			}else{
				result = false;
			}
		}
		
		return result;
	}
	
	public void setTTSPlayerListener(TTSPlayerListener listener){
		mTTSPlayerListener = listener;
	}

	public TTSPlayerListener getTTSPlayerListener(){
		return mTTSPlayerListener;
	}
	
	public void setTalkPresentorListener(ITalkServicePresentorListener listener){
		mTalkServicePresentorCustomListener = listener;
		onTalkServiceInitDone();
	}
	
	/**
	 * 播放tts
	 * */
	public void playTTS(String tts){
		// The engine type defaults to 0, and speech defaults to enabled.
		int type=mPreference.getInt("Key_TTS_Engine", 0);
		mTTSControl = getTTSControl(type);
		
		if(mTTSControl != null){
			mTTSControl.setTTSListener(mTTSPlayerListener);
			if(mPreference.getBoolean("Key_Enable_TTS", true)){
				mTTSControl.play(transDateTTS(tts));
				return;
			}
			
		}
		
		// With no engine, or with speech disabled, onPlayEnd is still sent, so the listener sees
		// playback end even though nothing was spoken.
		if(mTTSPlayerListener != null){
			mTTSPlayerListener.onPlayEnd();
		}
	}
	
	/**
	 * 停止tts
	 * */
	public void stopTTS(){
		// Acts on the engine that playTTS used last; before any play it does nothing.
		if(mTTSControl!=null){
			mTTSControl.stop();
		}
	}
	
	/**
	 * 取消tts
	 * */
	public void cancelTTS(){
		if(mTTSControl!=null){		
			mTTSControl.cancel();
		}
	}
	
	/**
	 * 获取tts类型 
	 * */
	public int getTTSType(){
		// Returns -1 until playTTS has picked an engine.
		if(mTTSControl!=null){		
			return mTTSControl.getTTSType();
		}
		
		return -1;
	}
	
	private String transDateTTS(String text) {
		if (TextUtils.isEmpty(text)) {
			return "";
		}

		// Each digits-dash-digits-dash-digits run becomes year, month and day words. For example,
		// 2014-05-06 becomes 二零一四年05月06日, because only the year is spelled out digit by digit,
		// while month and day keep their digits through $2 and $3.
		String regEx = "([0-9]+)-([0-9]+)-([0-9]+)";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(text);

		// each date gets its own year
		StringBuffer result = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(result, transNumberTTS(m.group(1)) + "年$2月$3日");
		}
		m.appendTail(result);
		return result.toString();
	}

	private String transNumberTTS(String number) {
		if (TextUtils.isEmpty(number)) {
			return "";
		}
		String strSrc = "0123456789";
		String strDst = "零一二三四五六七八九";
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < number.length(); i++) {
			char c = number.charAt(i);
			// Maps each digit by its index into the Chinese numerals and drops any character that
			// is not an ASCII digit.
			int index = strSrc.indexOf(c);
			if (index >= 0) {
				sb.append(strDst.charAt(index));
			}
		}

		return sb.toString();
	}
	
}
