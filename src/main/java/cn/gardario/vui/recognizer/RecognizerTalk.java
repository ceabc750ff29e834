/*
 * Wraps a speech Recognizer and, depending on VUIPreference.VUI_TYPE, also acts as the control
 * side (RCClient) or the server side (RCServer) of a socket link that relays talk events between
 * devices. A talk begins with start or putCustomText, which picks an online, offline or mixed mode
 * and resets per-session state. The engine then calls back through mIRecognizerListener: the
 * translate callbacks fill the result fields and set mRecognizerOutput and mUseOfflineProtocal,
 * and onPVRResult uses those flags to forward the selected protocol. Every onTalk* event goes to
 * IRecognizerTalkListener and, on the control side, is also sent to the server as a TransferData
 * message. Grammar user data is compiled only once both the model has loaded and setUserData has
 * run, in either order.
 */
package cn.gardario.vui.recognizer;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.gardario.common.DataTool;
import cn.gardario.common.FileHelper;
import cn.gardario.common.FileTool;
import cn.gardario.common.net.Network;
import cn.gardario.common.util.ErrorUtil;
import cn.gardario.common.util.LogUtil;
import cn.gardario.preference.PrivatePreference;
import cn.gardario.preference.VUIPreference;
import cn.gardario.usc.IRecognizerListener;
import cn.gardario.usc.Recognizer;
import cn.gardario.usc.grammar.GrammarStruct;
import cn.gardario.vui.control.IControlListener;
import cn.gardario.vui.control.IControlOperate;
import cn.gardario.vui.recognizer.fake.IPVRListener;
import cn.gardario.vui.recognizer.fake.OnlinePVRThread;
import cn.gardario.vui.server.IServerListener;
import cn.gardario.vui.server.IServerOperate;
import cn.gardario.vui.socket.Base64;
import cn.gardario.vui.socket.IClientListener;
import cn.gardario.vui.socket.IPAddress;
import cn.gardario.vui.socket.IPScanner;
import cn.gardario.vui.socket.RCClient;
import cn.gardario.vui.socket.RCServer;
import cn.gardario.vui.socket.RCService;
import cn.gardario.vui.util.ControlKey;
import cn.gardario.vui.util.TransferData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecognizerTalk {

	/**
	 * Error codes built locally by getErrorUtil; they reach the server side as the code part of a
	 * PROTOCAL_TALK_ERRORUTIL message.
	 */
	public static final int TALK_STATUS_ERROR_INIT_CANT_READY = -101001;
	public static final int TALK_STATUS_ERROR_RECOGNIZER_NEED_NETWORK = -101002;
	public static final int TALK_STATUS_ERROR_RECOGNIZER_OFFLINE_NEED_NEON = -101003;

	/**
	 * Keys accepted in the map given to setUserData, and the section names between angle brackets
	 * in grammar data parsed by setGrammarData.
	 */
	public static final String TAG_SETTING = "Setting";
	public static final String TAG_APPS = "Apps";
	public static final String TAG_CHANNEL = "Channel";
	public static final String TAG_CONTACT = "Contact";
	public static final String TAG_SINGER = "Singer";
	public static final String TAG_SONG = "Song";
	public static final String TAG_VIDEO = "Video";

	/**
	 * Recognition types passed to startRecognition and checked in the translate callbacks;
	 * TYPE_FREETEXT, TYPE_CONTACT and TYPE_APP change how recognized text becomes a protocol.
	 */
	public static final String TYPE_COMMAND = "TYPE_COMMAND";
	public static final String TYPE_APP = "TYPE_APP";
	public static final String TYPE_CONTACT = "TYPE_CONTACT";
	public static final String TYPE_CONFIRM = "TYPE_CONFIRM";
	public static final String TYPE_FREETEXT = "TYPE_FREETEXT";

	/**
	 * Connect outcome codes; only RESULT_CONNECT_OK is checked here, in onConnectResult, where it
	 * starts the grammar request.
	 */
	public static final int RESULT_CONNECT_OK = 0;

	public static final int RESULT_UNKNOWN_HOST = 1;

	public static final int RESULT_CONNECT_TIMEOUT = 2;

	public static final String TAG = "RecognizerTalk";

	/**
	 * Handler message that asks the server for the grammar file again, posted when a
	 * PROTOCAL_GRAMMAR_MG reply arrives empty; it repeats every 10 seconds until content arrives.
	 */
	final private static int MSG_CONTROL_SEND_GRAMMAR_MESSAGE_DELAY = 1;
	final private static int TIME_CONTROL_SEND_GRAMMAR_MESSAGE_DELAY = 10 * 1000;

	/**
	 * Same retry for PROTOCAL_GRAMMAR_DATA, posted by onControlGrammarData when the data reply is
	 * empty.
	 */
	final private static int MSG_CONTROL_SEND_GRAMMAR_DATA_MESSAGE_DELAY = 2;
	final private static int TIME_CONTROL_SEND_GRAMMAR_DATA_MESSAGE_DELAY = 10 * 1000;

	/**
	 * Grammar asset read into mGrammarStruct at construction and sent to controllers; the control
	 * side uses the same name for its local copy under files/grammar.
	 */
	private static String FILENAME_GRAMMAR_MG = "grammar.mg";

	/**
	 * Static, so one checkCPUSupport call affects every instance; it stays true until that call,
	 * so offline modes are allowed by default.
	 */
	private static boolean isCPUSupport = true;

	private Recognizer mRecognizer = null;
	/**
	 * Mode picked by the last startTalk or putCustomText; the translate callbacks read it to
	 * choose between online and offline output.
	 */
	private String mRecognizerMode = "MODE_ONLINE";

	/**
	 * mRecognizerOutput becomes true once a translate callback has decided the session's output;
	 * mUseOfflineProtocal then picks which stored result and protocol get delivered. Both are
	 * reset at each session start.
	 */
	private boolean mRecognizerOutput = false;
	private boolean mUseOfflineProtocal = true;

	/**
	 * vadEnable lets onVADTimeout stop the talk; volumeEnable gates volume forwarding and is set
	 * by onTalkStart and cleared by onTalkStop.
	 */
	private boolean vadEnable = true;
	private boolean volumeEnable = false;

	private GrammarStruct mGrammarStruct = null;

	private IRecognizerTalkListener mTalkListener = null;
	private IControlListener mControlListener = null;
	private IServerListener mServerListener = null;

	private OnlinePVRThread mLanPVRThread = null;

	private Context mContext = null;

	/**
	 * History value taken from the last delivered protocol by onTalkProtocal and passed to the
	 * engine with the next session; UNKNOWN when the protocol had none.
	 */
	private String mHistory = "";

	private String mRecognizerType = TYPE_COMMAND;

	private IPScanner mIPScanner = null;

	private RCServer mServer = null;

	/**
	 * Set by the server socket listener on accept and cleared on disconnect; with several
	 * controllers the latest event decides the value.
	 */
	private boolean hasControlConnected = false;

	/**
	 * The three flags gate compileFixData: model loaded, user data built, and whether the current
	 * data was already compiled.
	 */
	private boolean isLoadMode = false;
	private boolean isCompileFixData = false;
	private boolean isDataReady = false;

	/**
	 * JSGF and data strings built from mGrammarStruct by setUserData; mGrammarData is also the
	 * server's reply to PROTOCAL_GRAMMAR_DATA and stays empty until the first setUserData.
	 */
	private String mGrammarJsgf = "";
	private String mGrammarData = "";

	/**
	 * Last grammar text and grammar data received on the control side.
	 */
	private String mControlGrammarMG = "";
	private String mControlGrammarData = "";

	/**
	 * Path of the control side's saved grammar copy, set only by initControl for the control type.
	 */
	private String mControlGrammarMGFile = "";

	/**
	 * Passes connectivity changes to Network.checkNetworkConnected; registered in the constructor
	 * and removed in release.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.e(TAG, action);
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				Network.checkNetworkConnected(context);
			}
		}
	};

	/**
	 * Uses the Looper of the thread that built this object and performs the delayed grammar
	 * re-requests to the server.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CONTROL_SEND_GRAMMAR_MESSAGE_DELAY:
				sendClientSocketMessage(mClient, "PROTOCAL_GRAMMAR_MG");
				break;

			case MSG_CONTROL_SEND_GRAMMAR_DATA_MESSAGE_DELAY:
				sendClientSocketMessage(mClient, "PROTOCAL_GRAMMAR_DATA");
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Remote-control operations for the control side, returned by getControlOperate. Each key or
	 * machine command is sent only when mClient exists, and the local listener is told after the
	 * send.
	 */
	private IControlOperate mControlOperate = new IControlOperate() {

		@Override
		public void stopScanner() {
			LogUtil.d(TAG, "stopScanner");
			if (mIPScanner != null) {
				// Stopping the scan runs on a new thread so the caller does not wait for stopScan.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						mIPScanner.stopScan();
					}
				});
				thread.start();
			}
		}

		@Override
		public void stopMachine() {
			LogUtil.d(TAG, "stopMachine");
			if(mClient != null){
				TransferData data = new TransferData();
				data.setType("PROTOCAL_STOP_MACHINE");
				mClient.sendMsg(data.toString());
				if(mControlListener != null){
					mControlListener.onStopMachine();
				}
			}
		}

		@Override
		public void startScanner() {
			LogUtil.d(TAG, "startScanner");
			if (mIPScanner != null) {
				// Scans around this device's own address on the shared socket port; found hosts
				// arrive through mSocketClientListener.onScanResult.
				mIPScanner.startScan(IPAddress.getIPAddress(mContext), VUIPreference.VUI_SOCKET_PORT);
			}
		}

		@Override
		public void startMachine() {
			LogUtil.d(TAG, "startMachine");
			if(mClient != null){
				TransferData data = new TransferData();
				data.setType("PROTOCAL_START_MACHINE");
				mClient.sendMsg(data.toString());
				if(mControlListener != null){
					mControlListener.onStartMachine();
				}
			}
		}

		@Override
		public void setControlListener(Object listener) {
			LogUtil.d(TAG, "setControlListener");
			if (listener != null) {
				// A null listener leaves the previous one in place; an object that is not an
				// IControlListener fails here with ClassCastException.
				mControlListener = (IControlListener) listener;
			}
		}

		@Override
		public void doControl(ControlKey key) {
			LogUtil.d(TAG, "doControl key" + key);
			if (mClient != null) {
				if(key.equals(ControlKey.Back)){
					TransferData data = new TransferData();
					data.setType("PROTOCAL_BACK_ACTION");
					mClient.sendMsg(data.toString());
				}else if(key.equals(ControlKey.Up)){
					TransferData data = new TransferData();
					data.setType("PROTOCAL_UP_ACTION");
					mClient.sendMsg(data.toString());
				}else if(key.equals(ControlKey.Down)){
					TransferData data = new TransferData();
					data.setType("PROTOCAL_DOWN_ACTION");
					mClient.sendMsg(data.toString());
				}else if(key.equals(ControlKey.Left)){
					TransferData data = new TransferData();
					data.setType("PROTOCAL_LETF_ACTION");
					mClient.sendMsg(data.toString());
				}else if(key.equals(ControlKey.Right)){
					TransferData data = new TransferData();
					data.setType("PROTOCAL_RIGHT_ACTION");
					mClient.sendMsg(data.toString());
				}else if(key.equals(ControlKey.Center)){
					TransferData data = new TransferData();
					data.setType("PROTOCAL_CENTER_ACTION");
					mClient.sendMsg(data.toString());
				}
				if (mControlListener != null) {
					mControlListener.onControlDone(key);
				}
			}
		}

		@Override
		public void disconnect() {
			LogUtil.d(TAG, "disconnect");
			if (mClient != null) {
				mClient.disconnect();
			}
		}

		@Override
		public void connect(String ip) {
			LogUtil.d(TAG, "connect ip:" + ip + ";port:" + VUIPreference.VUI_SOCKET_PORT);
			if (mClient != null) {
				// The connection outcome comes back later through
				// mSocketClientListener.onConnectResult.
				mClient.connect(ip, VUIPreference.VUI_SOCKET_PORT, mSocketClientListener);
			}
		}
	};

	/**
	 * Server-side operations, returned by getServerOperate only for the server type.
	 */
	private IServerOperate mServerOperate = new IServerOperate() {

		@Override
		public void stopServer() {
			LogUtil.d(TAG, "stopServer");
			if (mServer != null) {
				mServer.stop();
				// Clearing the field makes the next startServer build a fresh RCServer.
				mServer = null;
			}
		}

		@Override
		public void startServer() {
			LogUtil.d(TAG, "startServer");
			if (mServer == null) {
				mServer = new RCServer(VUIPreference.PROJECT_VENDOR);
			}
			// An existing server is reused and started with the socket listener each time this is
			// called.
			mServer.start(VUIPreference.VUI_SOCKET_PORT, mSocketServerListener);
		}

		@Override
		public void setServerListener(Object listener) {
			LogUtil.d(TAG, "setServerListener");
			if (listener != null) {
				mServerListener = (IServerListener) listener;
			}
		}

		@Override
		public boolean hasControlConnected() {
			return hasControlConnected;
		}

		@Override
		public String getServerIpAddress() {
			return IPAddress.getIPAddress(mContext);
		}

	};

	/**
	 * Order matters: preferences are initialized before initRecognizer reads its keys from
	 * VUIPreference. A grammar asset that fails to load only prints the trace, leaving
	 * mGrammarStruct as constructed.
	 */
	public RecognizerTalk(Context context) {
		mContext = context;
		PrivatePreference.init(context);
		VUIPreference.init();
		mGrammarStruct = new GrammarStruct();
		try {
			mGrammarStruct.read((context.getAssets().open(FILENAME_GRAMMAR_MG)));
		} catch (IOException e) {
			e.printStackTrace();
		}
		initRecognizer();
		initControl();
		initServer();
		registReceiver();
	}

	private void initRecognizer() {
		// Each credential is kept as an int array and turned into a String by DeEncrypt right
		// before use.
		mRecognizer = new Recognizer(mContext, DeEncrypt(VUIPreference.ASR_OPT_SERVICE_KEY), DeEncrypt(VUIPreference.APPKEY),
				DeEncrypt(VUIPreference.SECRET), DeEncrypt(VUIPreference.SERVERURL));
		mRecognizer.setRecognizerListener(mIRecognizerListener);
	}

	private void initControl() {
		// Only the control type creates the scanner, the client and the grammar file path; every
		// later use of mClient checks it for null.
		if ("VUI_TYPE_CONTROL".equals(VUIPreference.VUI_TYPE)) {
			mIPScanner = new IPScanner(VUIPreference.PROJECT_VENDOR);
			mIPScanner.setListener(mSocketClientListener);

			mClient = new RCClient(VUIPreference.PROJECT_VENDOR);

			mControlGrammarMGFile = mContext.getFilesDir().getAbsolutePath() + File.separator + "grammar" + File.separator + FILENAME_GRAMMAR_MG;
		}
	}

	private void initServer() {
		// Only the server type gets an RCServer here; startServer can also create one later.
		if ("VUI_TYPE_SERVER".equals(VUIPreference.VUI_TYPE)) {
			mServer = new RCServer(VUIPreference.PROJECT_VENDOR);
		}
	}

	public void setDebug(boolean debug) {
		mRecognizer.setDebug(debug);
	}

	public void setRecordingDir(String path) {
		mRecognizer.setRecordingDataDir(path);
	}

	public void setListener(IRecognizerTalkListener listener) {
		this.mTalkListener = listener;
	}

	@SuppressLint("UseSparseArrays")
	public void setUserData(Map<String, List<String>> data) {
		LogUtil.d(TAG, "setUserData Start");

		// Null or empty maps change nothing. Each known tag's list is added to mGrammarStruct;
		// Contact, Apps and Song also go into the network user data under keys 1, 2 and 3, and a
		// list of 1000 or more, e.g. 1200, is cut to its first 999 entries.
		if (data != null && data.size() > 0) {
			Map<Integer, List<String>> netUserData = new HashMap<Integer, List<String>>();

			if (data.containsKey(TAG_CONTACT)) {
				mGrammarStruct.addAutoValues(TAG_CONTACT, data.get(TAG_CONTACT));
				List<String> list = data.get(TAG_CONTACT);
				if (list.size() >= 1000) {
					list = list.subList(0, 999);
				}
				netUserData.put(1, list);
			}

			if (data.containsKey(TAG_APPS)) {
				mGrammarStruct.addAutoValues(TAG_APPS, data.get(TAG_APPS));
				List<String> list = data.get(TAG_APPS);
				if (list.size() >= 1000) {
					list = list.subList(0, 999);
				}
				netUserData.put(2, list);
			}

			if (data.containsKey(TAG_SONG)) {
				mGrammarStruct.addAutoValues(TAG_SONG, data.get(TAG_SONG));
				List<String> list = data.get(TAG_SONG);
				if (list.size() >= 1000) {
					list = list.subList(0, 999);
				}
				netUserData.put(3, list);
			}

			if (data.containsKey(TAG_SETTING)) {
				mGrammarStruct.addAutoValues(TAG_SETTING, data.get(TAG_SETTING));
			}

			if (data.containsKey(TAG_VIDEO)) {
				mGrammarStruct.addAutoValues(TAG_VIDEO, data.get(TAG_VIDEO));
			}

			if (data.containsKey(TAG_CHANNEL)) {
				mGrammarStruct.addAutoValues(TAG_CHANNEL, data.get(TAG_CHANNEL));
			}

			if (data.containsKey(TAG_SINGER)) {
				mGrammarStruct.addAutoValues(TAG_SINGER, data.get(TAG_SINGER));
			}

			// Network data is handed over at once; the local grammar strings are rebuilt and the
			// compile flag cleared, so compileFixData compiles now if the model has loaded, or
			// later from onModelLoaded.
			mRecognizer.setNetUserData(netUserData);

			mGrammarJsgf = mGrammarStruct.toJsgfString();

			mGrammarData = mGrammarStruct.toDataString();

			isDataReady = true;
			isCompileFixData = false;

			compileFixData();
		}
	}

	/**
	 * Control-side rebuild of user data from the server's PROTOCAL_GRAMMAR_DATA text: the saved
	 * grammar file is read back into mGrammarStruct, then the text is split into per-tag lists for
	 * setUserData. Nothing happens when the file is missing or the text is empty.
	 */
	private void setGrammarData(String data) {

		File mgFile = new File(mControlGrammarMGFile);

		if (mgFile.exists() && data != null && !data.equals("")) {
			InputStream in;
			try {
				in = new FileInputStream(mgFile);
				mGrammarStruct.read(in);
				Map<String, List<String>> userData = new HashMap<String, List<String>>();
				// Each open-tag line switches the current section; close tags are ignored, and
				// lines outside any section or under Setting are dropped. For example
				// "<Apps>\nMusic\n</Apps>\n<Setting>\nWifi" gives {Apps=[Music]}.
				String[] datas = data.split("\n");
				if (datas != null) {
					String tag = "";
					for (String str : datas) {
						if (str != null) {
							// Carriage returns are stripped so lines from CRLF text compare equal
							// to the tag strings.
							str = str.replaceAll("\r", "").trim();
							if (str.equals("<Setting>")) {
								tag = "Setting";
							} else if (str.equals("</Setting>")) {
							} else if (str.equals("<Apps>")) {
								tag = "Apps";
							} else if (str.equals("</Apps>")) {
							} else if (str.equals("<Channel>")) {
								tag = "Channel";
							} else if (str.equals("</Channel>")) {
							} else if (str.equals("<Contact>")) {
								tag = "Contact";
							} else if (str.equals("</Contact>")) {
							} else if (str.equals("<Singer>")) {
								tag = "Singer";
							} else if (str.equals("</Singer>")) {
							} else if (str.equals("<Song>")) {
								tag = "Song";
							} else if (str.equals("</Song>")) {
							} else if (str.equals("<Video>")) {
								tag = "Video";
							} else if (str.equals("</Video>")) {
							} else {
								if(!str.equals("") && tag != null && !tag.equals("") && !tag.equals("Setting")){
									if (userData.containsKey(tag)) {
										userData.get(tag).add(str);
									} else {
										List<String> arr = new ArrayList<String>();
										arr.add(str);
										userData.put(tag, arr);
									}
								}
							}
						}
					}
				}
				// Exceptions from reading the file or from setUserData are printed and go no
				// further.
				setUserData(userData);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles the server's reply to a grammar request: non-empty grammar is saved to
	 * mControlGrammarMGFile and grammar data is requested next; empty or missing grammar schedules
	 * another request in 10 seconds.
	 */
	private void onControlGrammar(String grammar) {
		if ("VUI_TYPE_CONTROL".equals(VUIPreference.VUI_TYPE) && mClient != null) {
			if (grammar != null && !grammar.equals("")) {
				mControlGrammarMG = grammar;

				FileHelper mgFile = new FileHelper(mControlGrammarMGFile);
				try {
					// A write failure is only printed; the data request below is still sent.
					mgFile.writeToFile(mControlGrammarMG.getBytes("utf-8"), false);
				} catch (Exception e) {
					e.printStackTrace();
				}

				sendClientSocketMessage(mClient, "PROTOCAL_GRAMMAR_DATA");

			} else {
				mHandler.sendEmptyMessageDelayed(MSG_CONTROL_SEND_GRAMMAR_MESSAGE_DELAY, TIME_CONTROL_SEND_GRAMMAR_MESSAGE_DELAY);
			}

		}
	}

	/**
	 * Second step of the grammar exchange; empty data, which is what the server sends before its
	 * own setUserData has run, is requested again after 10 seconds.
	 */
	private void onControlGrammarData(String data) {

		if ("VUI_TYPE_CONTROL".equals(VUIPreference.VUI_TYPE) && mClient != null) {
			if (data != null && !data.equals("")) {
				mControlGrammarData = data;

				setGrammarData(mControlGrammarData);

			} else {
				mHandler.sendEmptyMessageDelayed(MSG_CONTROL_SEND_GRAMMAR_DATA_MESSAGE_DELAY, TIME_CONTROL_SEND_GRAMMAR_DATA_MESSAGE_DELAY);
			}
		}
	}

	/**
	 * Compiles the fixed user data only when the model has loaded and data is ready, and only once
	 * per setUserData call; whichever of onModelLoaded and setUserData comes second triggers it.
	 */
	private void compileFixData() {
		LogUtil.d(TAG, "compileFixData isLoadMode:" + isLoadMode + "; isDataReady: " + isDataReady + "; isCompileFixData:" + isCompileFixData);
		if (isLoadMode && !isCompileFixData && isDataReady) {

			if (mTalkListener != null) {
				mTalkListener.onUserDataCompile();
			}

			LogUtil.d(TAG, "jsgf:\n" + mGrammarJsgf);

			LogUtil.d(TAG, "data:\n" + mGrammarData);

			// Set before the compile call, so a compileFixData call made while it runs returns
			// without compiling.
			isCompileFixData = true;

			mRecognizer.setFixUserData(mGrammarJsgf, mGrammarData);

			LogUtil.d(TAG, "setUserData Finish");

			if (mTalkListener != null) {
				mTalkListener.onUserDataCompileDone();
			}
		}
	}

	/**
	 * Releases the engine and detaches its listener; a later start rebuilds it through
	 * initRecognizer, while putCustomText reports TALK_STATUS_ERROR_INIT_CANT_READY until then.
	 */
	public void release() {
		if (mRecognizer != null) {
			mRecognizer.release();
			mRecognizer.setRecognizerListener(null);
			mRecognizer = null;
		}
		unregistReceiver();
	}

	/**
	 * Each start variant runs startTalk, then announces the start to the listener and, on the
	 * control side, to the server.
	 */
	public void start() {
		startTalk(mRecognizerType, "", "");
		onTalkStart();
	}

	public void start(String type) {
		startTalk(type, "", "");
		onTalkStart();
	}

	public void start(String type, String lat, String lng) {
		startTalk(type, lat, lng);
		onTalkStart();
	}

	/**
	 * With a network the engine's supported mode is used as is; without one, MODE_MIX or
	 * MODE_OFFLINE support falls back to MODE_OFFLINE and any other mode ends in the need-network
	 * error. For example, no network with support MODE_MIX gives MODE_OFFLINE.
	 */
	private void startTalk(String type, String lat, String lng) {
		LogUtil.d(TAG, "startTalk type=" + type + ";lat=" + lat + ";lng=" + lng);

		// A null or empty type means TYPE_COMMAND for this session; mRecognizerType itself is not
		// changed.
		if (type == null || type.equals("")) {
			type = "TYPE_COMMAND";
		}

		if (mRecognizer == null) {
			initRecognizer();
		}

		String recognizerMode;

		String supportMode = mRecognizer.getSupportMode();

		boolean hasNetWork = Network.hasNetWorkConnect();

		if (hasNetWork) {
			recognizerMode = supportMode;
		} else {
			if ("MODE_MIX".equals(supportMode) || "MODE_OFFLINE".equals(supportMode)) {
				recognizerMode = "MODE_OFFLINE";
			} else {
				onTalkError(getErrorUtil(TALK_STATUS_ERROR_RECOGNIZER_NEED_NETWORK));
				return;
			}
		}

		// Without NEON an offline choice fails: a network with support MODE_MIX becomes
		// MODE_ONLINE, while no network with MODE_MIX gives MODE_OFFLINE and so the NEON error.
		if (!isCPUSupport) {
			if (recognizerMode.equals("MODE_OFFLINE")) {
				onTalkError(getErrorUtil(TALK_STATUS_ERROR_RECOGNIZER_OFFLINE_NEED_NEON));
				return;
			} else if ("MODE_MIX".equals(supportMode) || "MODE_OFFLINE".equals(supportMode)) {
				// without NEON only the online part of a mixed engine works
				recognizerMode = "MODE_ONLINE";
			}
		}

		// Session parameters are set before startRecognition; the history is the value kept from
		// the previous delivered protocol.
		mRecognizer.setIMEI(PrivatePreference.IMEI);
		mRecognizer.setVersion(PrivatePreference.VERSION);
		mRecognizer.setHistory(mHistory);
		mRecognizer.setGPS(lat, lng);
		mRecognizer.startRecognition(recognizerMode, type);

		// Clears the previous session's results and output flags, which the callbacks use to
		// choose what to deliver.
		mRecognizerMode = recognizerMode;
		mUseOfflineProtocal = true;
		mRecognizerOutput = false;

		mOnlineProtocal = "";
		mOfflineProtocal = "";

		mOnlineResult = "";
		mOfflineResult = "";

		// In the fake status results come from an OnlinePVRThread rather than the engine
		// callbacks.
		if (VUIPreference.VUI_STATUS.equals("VUI_STATUS_FAKE")) {
			startLanPvrThread();
		}

	}

	public void stop() {
		stopTalk();
		onTalkStop();
	}

	public void cancel() {
		cancelTalk();
		onTalkCancel();
	}

	public void setVadEnable(boolean enable) {
		this.vadEnable = enable;
	}

	/**
	 * Reads /proc/cpuinfo and stores whether its Features line lists neon; startTalk consults the
	 * stored value for offline modes.
	 */
	public void checkCPUSupport() {
		isCPUSupport = isCPUSupport(getCPUFeatures(getCPUinfo()));
	}
	
	/**
	 * Recognizes given text instead of audio: needs an engine and a network, forces MODE_ONLINE
	 * and stores type as the new mRecognizerType. Unlike start, it reports no onTalkStart.
	 */
	public void putCustomText(String type, String text) {

		LogUtil.d(TAG, "putCustomText type:" + type + ";text:" + text);

		boolean hasNetWork = Network.hasNetWorkConnect();

		if (mRecognizer == null) {
			onTalkError(getErrorUtil(TALK_STATUS_ERROR_INIT_CANT_READY));
			return;
		} else if (!hasNetWork) {
			onTalkError(getErrorUtil(TALK_STATUS_ERROR_RECOGNIZER_NEED_NETWORK));
			return;
		}

		mRecognizerMode = "MODE_ONLINE";
		mUseOfflineProtocal = true;
		mRecognizerOutput = false;

		mOnlineProtocal = "";
		mOfflineProtocal = "";

		mOnlineResult = "";
		mOfflineResult = "";

		mRecognizerType = type;
		mRecognizer.putCustomText(mRecognizerType, text);

		if (VUIPreference.VUI_STATUS.equals("VUI_STATUS_FAKE")) {
			startLanPvrThread();
		}

	}

	public void putCustomText(String text) {
		putCustomText(mRecognizerType, text);
	}

	private void registReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mContext.registerReceiver(mBroadcastReceiver, filter);
	}

	/**
	 * Android throws when the receiver is not registered, as on a second release; that is logged
	 * and ignored.
	 */
	private void unregistReceiver() {
		try {
			mContext.unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		}
	}

	/**
	 * Returns the operation object only for the matching VUI_TYPE, otherwise null; callers cast it
	 * to the interface.
	 */
	public Object getControlOperate() {
		return "VUI_TYPE_CONTROL".equals(VUIPreference.VUI_TYPE) ? mControlOperate : null;
	}

	public Object getServerOperate() {
		return "VUI_TYPE_SERVER".equals(VUIPreference.VUI_TYPE) ? mServerOperate : null;
	}

	public String getType() {
		return VUIPreference.VUI_TYPE;
	}

	public void setRecognizerType(String type) {
		mRecognizerType = type;
	}

	private void stopTalk() {
		if (mRecognizer != null) {
			mRecognizer.stopRecognition();
		}
	}

	private void cancelTalk() {
		if (mRecognizer != null) {
			mRecognizer.cancelRecognition();
		}
	}

	/**
	 * Delivers the text result chosen by the flags: nothing until mRecognizerOutput is set, then
	 * the offline or online result. NO_RESULT, UNRELIABLE_RESULT and ERROR_RESULT are delivered as
	 * an empty string, so listeners see "" for no result.
	 */
	private void onTalkResult() {

		LogUtil.d(TAG, "onTalkResult: offline:" + mOfflineResult + "; online:" + mOnlineResult + "; mRecognizerOutput:" + mRecognizerOutput
				+ "; mUseOfflineProtocal:" + mUseOfflineProtocal);

		String result = "";

		if (mRecognizerOutput) {

			if (mUseOfflineProtocal) {
				if (!TextUtils.isEmpty(mOfflineResult)) {
					result = mOfflineResult;
				}
			} else {
				if (!TextUtils.isEmpty(mOnlineResult)) {
					result = mOnlineResult;
				}
			}

		}

		if (result != null && !result.equals("")) {
			if (result.equals("NO_RESULT") || result.equals("UNRELIABLE_RESULT") || result.equals("ERROR_RESULT")) {
				result = "";
			}

			onTalkResult(result);
		}

	}

	/**
	 * On the control side the text is also sent Base64-encoded as PROTOCAL_TALK_RESULT; the server
	 * feeds it to putCustomText.
	 */
	private void onTalkResult(String result) {
		LogUtil.d(TAG, "onTalkResult: result:" + result);

		if ("VUI_TYPE_CONTROL".equals(VUIPreference.VUI_TYPE) && mClient != null) {
			try {
				String resultBase64 = Base64.encodeToString(result.getBytes("utf8"), 0);
				TransferData data = new TransferData();
				data.setData(resultBase64);
				data.setType("PROTOCAL_TALK_RESULT");
				mClient.sendMsg(data.toString());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		if (mTalkListener != null) {
			mTalkListener.onTalkResult(result);
		}
	}

	/**
	 * Ends the engine session, turns empty or sentinel protocols into ONLINE_NO_RESULT_PROTOCAL,
	 * and keeps the history value for the next session.
	 */
	private void onTalkProtocal(String protocal) {
		LogUtil.d(TAG, "onTalkProtocal:" + protocal);
		cancelTalk();
		if (protocal.equals("NO_RESULT") || protocal.equals("UNRELIABLE_RESULT") || protocal.equals("ERROR_RESULT")) {
			protocal = "";
		}

		if (protocal == null || protocal.equals("")) {
			protocal = VUIPreference.ONLINE_NO_RESULT_PROTOCAL;
		}

		String tag;
		String split;
		int index;
		int start;
		int end;

		// 获取 history
		tag = "\"history\"";
		split = "\"";
		// Takes the value after the "history" key up to the next quote: in {"history":"abc"} start
		// is the quote before abc and end the one after, giving abc; an empty value "" makes end
		// equal start+1 and yields UNKNOWN.
		index = protocal.indexOf(tag);
		if (index >= 0) {
			start = protocal.indexOf(split, index + tag.length());
			end = protocal.indexOf(split, start + split.length());
			if (end > start + split.length()) {
				mHistory = protocal.substring(start + split.length(), end);
			} else {
				mHistory = "UNKNOWN";
			}
		} else {
			mHistory = "UNKNOWN";
		}

		if ("VUI_TYPE_CONTROL".equals(VUIPreference.VUI_TYPE) && mClient != null) {
			// the control side does not pass the protocol on to its listener
		} else {
			if (mTalkListener != null) {
				mTalkListener.onTalkProtocal(protocal);
			}
		}
	}

	/**
	 * Cancels the session first; on the control side the error travels as "code;message" text,
	 * which the server splits back in PROTOCAL_TALK_ERRORUTIL.
	 */
	private void onTalkError(ErrorUtil error) {
		LogUtil.d(TAG, "onTalkError error:" + error);

		cancelTalk();

		if ("VUI_TYPE_CONTROL".equals(VUIPreference.VUI_TYPE) && mClient != null) {
			String message = error.code + ";" + error.message;
			sendClientSocketMessage(mClient, "PROTOCAL_TALK_ERRORUTIL", message);
		}

		if (mTalkListener != null) {
			mTalkListener.onTalkError(error);
		}
	}

	private void onTalkRecordingStart() {
		if ("VUI_TYPE_CONTROL".equals(VUIPreference.VUI_TYPE) && mClient != null) {
			sendClientSocketMessage(mClient, "PROTOCAL_START_RECORDING");
		}

		if (mTalkListener != null) {
			mTalkListener.onTalkRecordingStart();
		}
	}

	/**
	 * The control side sends the volume as Base64 of its decimal text, which the server parses
	 * back with Integer.parseInt.
	 */
	private void onVolumeUpdate(int volume) {
		if ("VUI_TYPE_CONTROL".equals(VUIPreference.VUI_TYPE) && mClient != null) {

			String resultBase64 = "";
			String volumeString = String.valueOf(volume);
			try {
				resultBase64 = Base64.encodeToString(volumeString.getBytes("utf8"), 0);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			TransferData data = new TransferData();
			data.setData(resultBase64);
			data.setType("PROTOCAL_VOICE_VOLUME");
			mClient.sendMsg(data.toString());
		}

		if (mTalkListener != null) {
			mTalkListener.onVolumeUpdate(volume);
		}
	}

	private void onTalkStart() {
		if ("VUI_TYPE_CONTROL".equals(VUIPreference.VUI_TYPE) && mClient != null) {
			TransferData data = new TransferData();
			data.setType("PROTOCAL_START_TALK");
			mClient.sendMsg(data.toString());
		}

		if (mTalkListener != null) {
			mTalkListener.onTalkStart();
		}
		// Engine volume updates are forwarded from here until onTalkStop clears the flag.
		volumeEnable = true;
	}

	private void onTalkStop() {
		if ("VUI_TYPE_CONTROL".equals(VUIPreference.VUI_TYPE) && mClient != null) {
			TransferData data = new TransferData();
			data.setType("PROTOCAL_STOP_TALK");
			mClient.sendMsg(data.toString());
		}

		if (mTalkListener != null) {
			mTalkListener.onTalkStop();
		}
		volumeEnable = false;
	}

	private void onTalkCancel() {
		if ("VUI_TYPE_CONTROL".equals(VUIPreference.VUI_TYPE) && mClient != null) {
			TransferData data = new TransferData();
			data.setType("PROTOCAL_CANCEL_TALK");
			mClient.sendMsg(data.toString());
		}

		if (mTalkListener != null) {
			mTalkListener.onTalkCancel();
		}
	}

	/**
	 * Per-session results and protocols filled by the callbacks below; null before the first
	 * session and set to "" at each session start.
	 */
	private String mOfflineProtocal;
	private String mOnlineProtocal;
	private String mOfflineResult;
	private String mOnlineResult;

	/**
	 * Engine callbacks. The two translate callbacks turn raw text into protocols and set the
	 * output flags; onPVRResult stores each protocol by source and forwards the chosen one. In the
	 * fake status the translate callbacks return no-result protocols, and onPVRResult and onError
	 * do nothing.
	 */
	private IRecognizerListener mIRecognizerListener = new IRecognizerListener() {

		@Override
		public String onlineTrans2Protocol(String type, String result) {
			LogUtil.d(TAG, "onlineTrans2Protocol type:" + type + "; result:" + result);

			String protocal;

			if (VUIPreference.VUI_STATUS.equals("VUI_STATUS_FAKE")) {
				protocal = VUIPreference.ONLINE_NO_RESULT_PROTOCAL;
			} else {
				// An empty cleaned text becomes the NO_RESULT sentinel with the online no-result
				// protocol.
				mOnlineResult = cleanMessage(result);

				if (mOnlineResult == null || mOnlineResult.equals("")) {
					mOnlineResult = "NO_RESULT";
					protocal = VUIPreference.ONLINE_NO_RESULT_PROTOCAL;
				} else {
					// For TYPE_FREETEXT a grammar match is kept only if it holds a "confirm" key,
					// otherwise the text becomes a free-text protocol; TYPE_CONTACT and TYPE_APP
					// always use free text.
					protocal = mGrammarStruct.trans2ProtocalNoTag(mOnlineResult);
					if (TYPE_FREETEXT.equals(type)) {
						if (protocal == null || protocal.indexOf("\"confirm\"") < 0) {
							protocal = transOnlineResultToFreeText(mOnlineResult);
						}
					} else if (TYPE_CONTACT.equals(type) || TYPE_APP.equals(type)) {
						protocal = transOnlineResultToFreeText(mOnlineResult);
					}
				}

				// Only an online-only session marks output ready here; in mixed mode output waits
				// for offlineTrans2Protocol or the offline error fallback in onError.
				if ("MODE_ONLINE".equals(mRecognizerMode)) {
					mRecognizerOutput = true;
					mUseOfflineProtocal = false;
				} else if ("MODE_MIX".equals(mRecognizerMode)) {

				} else if ("MODE_OFFLINE".equals(mRecognizerMode)) {

				}

				LogUtil.d(TAG, "onlineTrans2Protocol protocal:" + protocal);

				onTalkResult();
			}
			return protocal;
		}

		@Override
		public String offlineTrans2Protocol(String type, String result) {
			LogUtil.d(TAG, "offlineTrans2Protocol type:" + type + "; result:" + result);

			String protocal;

			if (VUIPreference.VUI_STATUS.equals("VUI_STATUS_FAKE")) {
				protocal = VUIPreference.OFFLINE_NO_RESULT_PROTOCAL;
			} else {

				String resultSrc = result;
				// Drops the last line when there are at least two: "a\nb\n0.9" becomes "a\nb",
				// while a single-line result is kept whole. The grammar lookup below still uses
				// the raw result.
				String[] resultArray = resultSrc.split("\\n");
				if (resultArray != null && resultArray.length >= 2) {
					resultSrc = resultArray[0];
					for (int i = 1; i < resultArray.length - 1; i++) {
						resultSrc += "\n";
						resultSrc += resultArray[i];
					}
				}

				mOfflineResult = cleanMessage(resultSrc);

				// Any offline translation marks output ready, in every mode.
				mRecognizerOutput = true;

				if (mOfflineResult == null || mOfflineResult.equals("")) {
					mOfflineResult = "NO_RESULT";
					protocal = VUIPreference.OFFLINE_NO_RESULT_PROTOCAL;
				} else {
					protocal = mGrammarStruct.trans2Protocal(result);
					if (protocal == null || protocal.equals("")) {
						protocal = VUIPreference.OFFLINE_NO_RESULT_PROTOCAL;
					} else if (TYPE_FREETEXT.equals(type)) {
						if (protocal.indexOf("\"confirm\"") < 0) {
							protocal = VUIPreference.OFFLINE_NO_RESULT_PROTOCAL;
						}
					} else if (TYPE_CONTACT.equals(type) || TYPE_APP.equals(type)) {
						protocal = transOnlineResultToFreeText(mOfflineResult);
					}

					if (protocal != null && !protocal.equals("")) {
						// When the protocol carries a "message" value, it replaces the cleaned
						// text as the offline result, found by the same quote search used for the
						// history.
						String tag = "\"message\"";
						String split = "\"";
						int index = protocal.indexOf(tag);
						if (index >= 0) {
							int start = protocal.indexOf(split, index + tag.length());
							int end = protocal.indexOf(split, start + split.length());
							if (end > start + split.length()) {
								mOfflineResult = protocal.substring(start + split.length(), end);
							}
						}
					}
				}

				// In mixed mode the offline protocol wins unless it equals the offline no-result
				// protocol, in which case the online one is used.
				if ("MODE_ONLINE".equals(mRecognizerMode)) {
					mUseOfflineProtocal = false;
				} else if ("MODE_MIX".equals(mRecognizerMode)) {
					if (VUIPreference.OFFLINE_NO_RESULT_PROTOCAL.equals(protocal)) {
						mUseOfflineProtocal = false;
					} else {
						mUseOfflineProtocal = true;
					}
				} else if ("MODE_OFFLINE".equals(mRecognizerMode)) {
					mUseOfflineProtocal = true;
				}
				LogUtil.d(TAG, "offlineTrans2Protocol protocal:" + protocal);

				onTalkResult();
			}
			return protocal;
		}

		@Override
		public void onRecognitionParticalResult(String result) {
			LogUtil.d(TAG, "onRecognitionParticalResult");

		}

		@Override
		public void onRecognitionResult(int recognizer, String result) {
			LogUtil.d(TAG, "onRecognitionResult");
		}

		// Stores the protocol by engine source, null or empty becoming NO_RESULT, then once output
		// is ready forwards the chosen side's protocol and clears it so it is handed on once.
		@Override
		public void onPVRResult(int recognizer, String result) {
			LogUtil.d(TAG, "onPVRResult recognizer:" + recognizer + "; result:" + result);
			if (!VUIPreference.VUI_STATUS.equals("VUI_STATUS_FAKE")) {
				LogUtil.d(TAG, "onPVRResult recognizer=" + recognizer + "; mUseOfflineProtocal=" +  mUseOfflineProtocal + "; result=" + result);
				if(result == null){
					result = "";
				}
				if(result.equals("")){
					result = "NO_RESULT";
				}
				switch (recognizer) {
				// Mixed mode trace: the online protocol arrives first and is stored;
				// offlineTrans2Protocol yields the offline no-result protocol and sets
				// mUseOfflineProtocal false; the offline call here then finds output ready and
				// delivers the stored online protocol.
				case Recognizer.ONLINE:
					mOnlineProtocal = result;
					break;
				case Recognizer.OFFLINE:
					mOfflineProtocal = result;
					break;
				default:
					break;
				}

				if (mRecognizerOutput) {
					if (mUseOfflineProtocal) {
						if(!TextUtils.isEmpty(mOfflineProtocal)){
							String offline = mOfflineProtocal;
							mOfflineProtocal = "";
							onTalkProtocal(offline);
						}
					} else {
						if(!TextUtils.isEmpty(mOnlineProtocal)){
							String online = mOnlineProtocal;
							mOnlineProtocal = "";
							onTalkProtocal(online);
						}
					}
				}
			}
		}

		@Override
		public void onUpdateVolume(int volume) {
			if (volumeEnable) {
				onVolumeUpdate(volume);
			}
		}

		@Override
		public void onRecordingStart() {
			LogUtil.d(TAG, "onRecordingStart");
			onTalkRecordingStart();
		}

		@Override
		public void onRecordingStop() {
			LogUtil.d(TAG, "onRecordingStop");
		}

		@Override
		public void onVADTimeout() {
			// With VAD enabled an engine timeout ends the talk like a user stop, including
			// onTalkStop.
			if (vadEnable) {
				stop();
			}
		}

		@Override
		public void onError(int recognizer, ErrorUtil error) {
			LogUtil.d(TAG, "onError recognizer:" + recognizer + "; " + error.toString());
			if (!VUIPreference.VUI_STATUS.equals("VUI_STATUS_FAKE")) {
				LogUtil.d(TAG, "onError");
				if (error != null) {
					// offline recognizer failing with this code falls back to the online result;
					// offline-only sessions answer with the offline no-result protocol instead
					if (recognizer == Recognizer.OFFLINE && error.code == -1063502) {
						mRecognizerOutput = true;
						mUseOfflineProtocal = "MODE_OFFLINE".equals(mRecognizerMode);
						// In MODE_MIX this passes an empty string, which onPVRResult stores as
						// NO_RESULT on the offline side while it delivers any stored online
						// protocol.
						onPVRResult(Recognizer.OFFLINE, mUseOfflineProtocal ? VUIPreference.OFFLINE_NO_RESULT_PROTOCAL : "");
					} else {
						onTalkError(error);
					}
				}
			}
		}

		@Override
		public void onModelLoaded() {
			LogUtil.d(TAG, "onModelLoaded");
			// Model load is one half of the compileFixData gate; setUserData supplies the other.
			isLoadMode = true;
			compileFixData();
		}
	};

	/**
	 * Control-side client callbacks, also installed as the scanner listener in initControl.
	 */
	public IClientListener mSocketClientListener = new IClientListener() {

		@Override
		public void onReceived(String msg) {

			LogUtil.e(TAG, "onReceived = " + msg);

			praseDataFromClientSocket(msg);
		}

		@Override
		public void onDisconnect(int result, String str) {
			LogUtil.d(TAG, "onDisconnect result:" + result + "; msg:" + str);

			if (mControlListener != null) {
				mControlListener.onDisconnect();
			}
		}

		@Override
		public void onConnectResult(int result, String str) {

			LogUtil.d(TAG, "onConnectResult result:" + result + "; msg:" + str);

			if (mControlListener != null) {
				mControlListener.onConnectResult(result);
			}

			// A successful connect starts the grammar exchange: request grammar, then data, see
			// onControlGrammar.
			if (result == RESULT_CONNECT_OK) {

				sendClientSocketMessage(mClient, "PROTOCAL_GRAMMAR_MG");
			}
		}

		@Override
		public void onScanResult(int result, String host) {
			LogUtil.d(TAG, "onScanResult result:" + result + "; host:" + host);
			if (mControlListener != null) {
				// Only found hosts are passed on; other scan results are just logged.
				if (result == RCClient.RESULT_SCAN_GET_HOST) {
					mControlListener.onScannerResult(host);
				}
			}
		}
	};

	/**
	 * Server-side socket callbacks for connected controllers.
	 */
	private cn.gardario.vui.socket.IServerListener mSocketServerListener = new cn.gardario.vui.socket.IServerListener() {

		@Override
		public void onReceived(RCService service, String msg) {
			LogUtil.e(TAG, "onReceived = " + msg);

			if (service != null) {
				String protocal = praseDataFromServerSocket(service, msg);
				// Every message except these four request and handshake types is acknowledged by
				// echoing it back wrapped in ## markers; the four get their own replies or none.
				if (!"PROTOCAL_RECOGNIZE_TYPE".equals(protocal) && !"PROTOCAL_SOCKET_CONNECT".equals(protocal)
						&& !"PROTOCAL_GRAMMAR_MG".equals(protocal) && !"PROTOCAL_GRAMMAR_DATA".equals(protocal)) {
					service.sendMsg("##" + msg + "##");
				}
			}
		}

		@Override
		public void onDisconnect(RCService service, String msg) {
			LogUtil.d(TAG, "onDisconnect : " + msg);
			hasControlConnected = false;
			if (mServerListener != null) {
				mServerListener.onDisconnectClient(service.getSocket().getInetAddress().getHostAddress());
			}
		}

		@Override
		public void onAcceptedClient(RCService service) {
			LogUtil.d(TAG, "onAcceptedClient");
			hasControlConnected = true;
			if (mServerListener != null) {
				mServerListener.onConnectClient(service.getSocket().getInetAddress().getHostAddress());
			}
		}

		@Override
		public void onStartResult(int result, String msg) {
			LogUtil.d(TAG, "onStartResult result:" + result + "; msg:" + msg);
		}
	};

	/**
	 * Takes results from the fake-status OnlinePVRThread without the mode arbitration; an empty
	 * result becomes the online no-result protocol.
	 */
	private IPVRListener mIPVRListener = new IPVRListener() {

		@Override
		public void onResult(String result) {

			if (result == null || result.equals("")) {
				result = VUIPreference.ONLINE_NO_RESULT_PROTOCAL;
			}

			onTalkProtocal(result);
		}

		@Override
		public void onError(int recognizer, ErrorUtil error) {
			onTalkError(error);
		}
	};

	/**
	 * Each int becomes one char: its bitwise complement minus twice its index, e.g. -100 at index
	 * 1 gives 99 - 2 = 97.
	 */
	private static String DeEncrypt(int[] strInput) {
		char[] strArrary = new char[strInput.length];
		for (int i = 0; i < strInput.length; i++) {
			strArrary[i] = (char) (~strInput[i] - i - i);
		}
		return new String(strArrary);
	}

	/**
	 * Removes tag-like markers such as <s>, then every character that is not a CJK ideograph
	 * (U+4E00 to U+9FA5), ASCII letter, digit or one of 。？！.?!, so "<s>open tv</s>" becomes
	 * "opentv"; null or empty input gives "".
	 */
	private static String cleanMessage(String msg) {
		String clean = "";
		if (msg != null && !msg.equals("")) {
			String removeConfidence = msg;
			int lastIndex = msg.lastIndexOf("\\n");
			if (lastIndex > 0) {
				removeConfidence = msg.substring(0, lastIndex);
			}
			clean = removeConfidence.replaceAll("<[a-zA-Z0-9_/]*>", "").trim().replaceAll("([^\u4e00-\u9fa5a-zA-Z0-9。？！.?!])", "").trim();
		}
		return clean;
	}

	/**
	 * Builds a one-element JSON array with domain DOMAIN_LOCAL and the text as both freetext and
	 * message, filled in by DataTool.formatString at the {0} places.
	 */
	private static String transOnlineResultToFreeText(String result) {
		final String protocal_format = "[" + "{\"domain\":\"DOMAIN_LOCAL\",\"freetext\":\"{0}\",\"message\":\"{0}\"}" + "]";
		return DataTool.formatString(protocal_format, result);
	}

	/**
	 * Runs cat on /proc/cpuinfo and appends each buffer read; a failure returns what was gathered
	 * so far, possibly "".
	 */
	private static String getCPUinfo() {
		String result = "";
		String[] args = { "/system/bin/cat", "/proc/cpuinfo" };

		InputStream is = null;

		ProcessBuilder cmd = new ProcessBuilder(args);
		try {
			Process process = cmd.start();
			is = process.getInputStream();
			byte[] buffer = new byte[1024];
			while (is.read(buffer) != -1) {
				result = result + new String(buffer);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Returns the trimmed value of the first line starting with Features, e.g. "Features\t: half
	 * thumb neon vfp" gives "half thumb neon vfp"; that line without exactly one colon gives "".
	 */
	private String getCPUFeatures(String info) {

		if (!TextUtils.isEmpty(info)) {
			String[] infos = info.split("\n");
			for (String item : infos) {
				if (item.startsWith("Features")) {
					String[] parts = item.split(":");
					if (parts != null && parts.length == 2) {
						return parts[1].trim();
					}
					break;
				}
			}
		}

		return "";
	}

	/**
	 * Empty features count as supported; otherwise neon must appear with a space on each side, as
	 * in "half thumb neon vfp".
	 */
	private boolean isCPUSupport(String features) {
		if (TextUtils.isEmpty(features)) {
			return true;
		}
		return features.contains(" neon ");
	}

	/**
	 * Marks any earlier thread cancelled, then starts a new one carrying the current history.
	 */
	private void startLanPvrThread() {

		if (mLanPVRThread != null) {
			mLanPVRThread.setCancelMark();
		}

		mLanPVRThread = new OnlinePVRThread("Session", DeEncrypt(VUIPreference.SERVERURL), DeEncrypt(VUIPreference.APPKEY),
				DeEncrypt(VUIPreference.SECRET), PrivatePreference.IMEI, PrivatePreference.VERSION, mHistory, "", "");

		mLanPVRThread.setListener(mIPVRListener);
		mLanPVRThread.start();
	}

	private String getRecongnizerType() {
		return mRecognizerType;
	}

	/**
	 * Handles one controller message: decodes its Base64 data as UTF-8, then replays the named
	 * event locally, passes key and machine commands to mServerListener, or answers requests. The
	 * type is returned so onReceived can decide whether to echo.
	 */
	private String praseDataFromServerSocket(RCService service, String result) {

		String dataFromBase64 = null;

		TransferData transData = new TransferData();
		transData.readString(result);
		String type = transData.getType();
		String data = transData.getData();

		if (data != null) {

			LogUtil.d(TAG, "praseDataFromServerSocket data " + data);
			byte[] byteData = Base64.decode(data, 0);

			try {
				dataFromBase64 = new String(byteData, "utf8");
				LogUtil.d(TAG, " praseDataFromServerSocket dncoder data " + dataFromBase64);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (type.equals("PROTOCAL_TALK_RESULT")) {

			if (dataFromBase64 == null) {
				dataFromBase64 = "";
			}
			putCustomText(dataFromBase64);

		} else if (type.equals("PROTOCAL_TALK_PROTOCAL")) {

			if (dataFromBase64 == null) {
				dataFromBase64 = "";
			}

			onTalkProtocal(dataFromBase64);

		} else if (type.equals("PROTOCAL_TALK_ERROR")) {

			// The data is a decimal code; it gets a fixed unknown-remote-error message.
			int error = Integer.parseInt(dataFromBase64);
			onTalkError(new ErrorUtil(error, "遥控器未知错误"));

		} else if (type.equals("PROTOCAL_TALK_ERRORUTIL")) {

			String error = dataFromBase64;

			// Expects "code;message", e.g. "-5;timeout" gives code -5 and message timeout; a code
			// that is not a number leaves errorUtil null, which onTalkError receives as is.
			ErrorUtil errorUtil = getErrorUtil(0);
			if (error != null) {
				String[] arr = error.split(";");

				if (arr.length > 1) {
					errorUtil.message = arr[1].trim();
				}

				if (arr.length > 0) {
					try {
						errorUtil.code = Integer.parseInt(arr[0].trim());
					} catch (Exception e) {
						errorUtil = null;
					}
				}
			}

			onTalkError(errorUtil);

		} else if (type.equals("PROTOCAL_START_TALK")) {

			// A remote start also counts as the start of recording, so listeners get both events.
			onTalkStart();
			onTalkRecordingStart();
		}else if (type.equals("PROTOCAL_START_RECORDING")) {

			onTalkRecordingStart();
		} else if (type.equals("PROTOCAL_STOP_TALK")) {

			onTalkStop();
		} else if (type.equals("PROTOCAL_TALK_VAD_STOP")) {


		} else if (type.equals("PROTOCAL_CANCEL_TALK")) {

			onTalkCancel();

		} else if (type.equals("PROTOCAL_START_MACHINE")) {

			if(mServerListener != null){
				mServerListener.onStartMachine();
			}
		} else if (type.equals("PROTOCAL_STOP_MACHINE")) {

			if(mServerListener != null){
				mServerListener.onStopMachine();
			}
		} else if (type.equals("PROTOCAL_BACK_ACTION")) {

			if(mServerListener != null){
				mServerListener.onControlDone(ControlKey.Back);
			}
		} else if (type.equals("PROTOCAL_LETF_ACTION")) {

			if(mServerListener != null){
				mServerListener.onControlDone(ControlKey.Left);
			}
		} else if (type.equals("PROTOCAL_RIGHT_ACTION")) {

			if(mServerListener != null){
				mServerListener.onControlDone(ControlKey.Right);
			}
		} else if (type.equals("PROTOCAL_UP_ACTION")) {

			if(mServerListener != null){
				mServerListener.onControlDone(ControlKey.Up);
			}
		} else if (type.equals("PROTOCAL_DOWN_ACTION")) {

			if(mServerListener != null){
				mServerListener.onControlDone(ControlKey.Down);
			}
		} else if (type.equals("PROTOCAL_CENTER_ACTION")) {

			if(mServerListener != null){
				mServerListener.onControlDone(ControlKey.Center);
			}
		} else if (type.equals("PROTOCAL_VOICE_VOLUME")) {

			int volume = Integer.parseInt(dataFromBase64);

			onVolumeUpdate(volume);

		} else if (type.equals("PROTOCAL_RECOGNIZE_TYPE")) {

			// Answers with this side's current recognition type; the control side stores it as
			// mRecognizerType.
			sendServerSocketMessage(service, "PROTOCAL_RECOGNIZE_TYPE", getRecongnizerType());

		} else if (type.equals("PROTOCAL_GRAMMAR_MG")) {

			if (mContext != null) {
				InputStream in;
				try {
					in = mContext.getAssets().open(FILENAME_GRAMMAR_MG);

					if (in.available() > 0) {

						// read to the end: available() and a single read may give less than the whole file
						ByteArrayOutputStream filecontent = new ByteArrayOutputStream();
						if (FileTool.copyFile(in, filecontent)) {
							String content = new String(filecontent.toByteArray(), "utf-8");

							sendServerSocketMessage(service, "PROTOCAL_GRAMMAR_MG", content);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		} else if (type.equals("PROTOCAL_GRAMMAR_DATA")) {

			// Sends the current grammar data, empty until setUserData has run; the controller asks
			// again when it gets empty data.
			sendServerSocketMessage(service, "PROTOCAL_GRAMMAR_DATA", mGrammarData);
		}

		return type;
	}

	/**
	 * Control-side handling of server replies; only the type and grammar messages are acted on,
	 * other types are ignored.
	 */
	private String praseDataFromClientSocket(String result) {

		String dataFromBase64 = null;

		TransferData transData = new TransferData();
		transData.readString(result);
		String type = transData.getType();
		String data = transData.getData();

		if (data != null) {

			LogUtil.d(TAG, "praseDataFromClientSocket data " + data);

			byte[] byteData = Base64.decode(data, 0);

			try {
				dataFromBase64 = new String(byteData, "utf8");
				LogUtil.d(TAG, " praseDataFromClientSocket dncoder data " + dataFromBase64);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (type.equals("PROTOCAL_RECOGNIZE_TYPE")) {
			// A reply without data sets the type to null.
			mRecognizerType = dataFromBase64;
		} else if (type.equals("PROTOCAL_GRAMMAR_MG")) {
			onControlGrammar(dataFromBase64);
		} else if (type.equals("PROTOCAL_GRAMMAR_DATA")) {
			onControlGrammarData(dataFromBase64);
		}

		return type;
	}

	/**
	 * Sends a typed message with Base64 UTF-8 data to one controller; a null message sends the
	 * type alone, and nothing is sent unless this side is the server type.
	 */
	private void sendServerSocketMessage(RCService service, String type, String message) {

		if (message != null) {

			if ("VUI_TYPE_SERVER".equals(VUIPreference.VUI_TYPE) && service != null) {
				String resultBase64 = "";
				try {
					resultBase64 = Base64.encodeToString(message.getBytes("utf8"), 0);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				TransferData data = new TransferData();
				data.setData(resultBase64);
				data.setType(type);
				service.sendMsg(data.toString());
			}

		} else {

			sendServerSocketMessage(service, type);
		}

	}

	private void sendServerSocketMessage(RCService service, String type) {
		if ("VUI_TYPE_SERVER".equals(VUIPreference.VUI_TYPE) && service != null) {
			TransferData data = new TransferData();
			data.setType(type);
			service.sendMsg(data.toString());
		}
	}

	// 发送数据
	private RCClient mClient = null;

	/**
	 * Control-side counterpart: Base64 UTF-8 data, a null message sends the type alone, nothing
	 * unless this side is the control type.
	 */
	private void sendClientSocketMessage(RCClient client, String type, String message) {
		if (message != null) {
			if ("VUI_TYPE_CONTROL".equals(VUIPreference.VUI_TYPE) && client != null) {
				String resultBase64 = "";
				try {
					resultBase64 = Base64.encodeToString(message.getBytes("utf8"), 0);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				TransferData data = new TransferData();
				data.setData(resultBase64);
				data.setType(type);
				client.sendMsg(data.toString());
			}

		} else {

			sendClientSocketMessage(client, type);
		}

	}

	private void sendClientSocketMessage(RCClient client, String type) {
		if ("VUI_TYPE_CONTROL".equals(VUIPreference.VUI_TYPE) && client != null) {
			TransferData data = new TransferData();
			data.setType(type);
			client.sendMsg(data.toString());
		}
	}

	/**
	 * Builds an ErrorUtil with a fixed message for the three local codes; any other code,
	 * including the 0 used by PROTOCAL_TALK_ERRORUTIL parsing, gets the generic unknown-error
	 * message.
	 */
	private ErrorUtil getErrorUtil(int code) {
		ErrorUtil util;
		switch (code) {
		case TALK_STATUS_ERROR_INIT_CANT_READY:
			util = new ErrorUtil(TALK_STATUS_ERROR_INIT_CANT_READY, "识别引擎初始化失败");
			break;
		case TALK_STATUS_ERROR_RECOGNIZER_NEED_NETWORK:
			util = new ErrorUtil(TALK_STATUS_ERROR_RECOGNIZER_NEED_NETWORK, "当前语音识别需要网络支持，请检查网络");
			break;
		case TALK_STATUS_ERROR_RECOGNIZER_OFFLINE_NEED_NEON:
			util = new ErrorUtil(TALK_STATUS_ERROR_RECOGNIZER_OFFLINE_NEED_NEON, "离线语音识别不能正常工作，该设备CPU缺少指令集");
			break;
		default:
			util = new ErrorUtil(code, "未知错误");
			break;
		}
		return util;
	}
}
