/*
 * Wraps one of three speech engines (mixed, online-only or offline-only), picked once in the
 * constructor from RecognizerPreference.RECOGNIZER_TYPE, and funnels their callbacks into a single
 * IRecognizerListener. A session starts with startRecognition, which clears both result buffers
 * and starts the engine. Online text chunks are appended to mOnlineResult, and offline word lists
 * are joined into mOfflineResult. When the engine reports its end, the listener gets the raw text
 * and a protocol string. For online text with no protocol, an OnlinePVRThread is started, and its
 * answer is posted back through the main-looper Handler. When a recording folder is set, recorded
 * audio is also saved as a WAV file.
 */
package cn.gardario.usc;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.gardario.asr.fix.pro.USCFixRecognizer;
import cn.gardario.asr.mix.pro.USCMixRecognizer;
import cn.gardario.asr.mix.pro.USCRecognizerListener;
import cn.gardario.common.USCError;
import cn.gardario.common.util.ErrorUtil;
import cn.gardario.common.util.LogUtil;
import cn.gardario.preference.PrivatePreference;
import cn.gardario.preference.RecognizerPreference;
import cn.gardario.pro.USCRecognizer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * After the constructor, at most one of the three engine fields is non-null, and every dispatching
 * method tests them in a fixed order; which one is tested first differs between methods.
 */
public class Recognizer {
    private static final String TAG = "Recognizer";

    public static final String ERROR_RESULT = "ERROR_RESULT";
    public static final String UNRELIABLE_RESULT = "UNRELIABLE_RESULT";
    public static final String NO_RESULT = "NO_RESULT";

    public static final String MODE_MIX = "MODE_MIX"; // 云端离线混合识别
    public static final String MODE_ONLINE = "MODE_ONLINE"; // 纯云端识别
    public static final String MODE_OFFLINE = "MODE_OFFLINE"; // 纯离线识别

    /**
     * These ids tell listener callbacks which source produced a result or error: the online path,
     * the offline path, or the recognizer wrapper itself (for example, for a rejected mode).
     */
    public static final int ONLINE = 1; // 在线
    public static final int OFFLINE = 2; // 离线
    public static final int RECOGNIZER = 3; // 识别器

    /**
     * Passed inside ErrorUtil with source RECOGNIZER when startRecognition gets a mode the built
     * engine cannot run, or when no engine was built.
     */
    public static final int ERROR_MODE_UNSUPPORT = -100001;
    public static final int ERROR_PVR_SERVER_ERROR = -100002;
    /**
     * 在线解析服务url
     */
    private String mUrl = "";
    /**
     * 在线解析使用的appkey
     */
    private String mAppKey = "";
    /**
     * 在线解析使用的secret
     */
    private String mSecret = "";
    /**
     * 设备标识
     */
    private String mIMEI = "";
    /**
     * 版本
     */
    private String mVersion = "";
    /**
     * 历史记录
     */
    private String mHistory = "";
    /**
     * 纬度
     */
    private String mLat = "";
    /**
     * 经度
     */
    private String mLng = "";
    private boolean mDebug = false;
    /**
     * 主线程Handler，用于回调在线解析结果
     */
    private Handler mHandler;
    /**
     * 识别模式：MIX、ONLINE、OFFLINE
     */
    private String mMode;
    /**
     * 业务类型
     */
    private String mType;
    /**
     * USCMixRecognizer：混合识别，可按模式使用离线或者在线识别引擎进行识别。
     * USCFixRecognizer：离线识别
     * USCRecognizer：在线识别
     */
    private USCMixRecognizer mUscMixRecognizer = null;
    /**
     * Only the field matching RecognizerPreference.RECOGNIZER_TYPE is assigned; the others stay
     * null, so a null check on each field tells which engine is in use.
     */
    private USCFixRecognizer mUscFixRecognizer = null;
    private USCRecognizer mUscRecognizer = null;

    /**
     * Holds the most recent text-parsing request; onNetEnd replaces it, and stop, cancel and
     * release mark it and drop the reference.
     */
    private OnlinePVRThread mOnlinePVRThread = null;

    /**
     * 在线识别结果
     */
    private String mOnlineResult = "";
    /**
     * 离线识别结果
     */
    private String mOfflineResult = "";
    /**
     * Read from the model-loading worker thread as well as from engine callbacks, so it may be
     * replaced while a callback is in flight.
     */
    private IRecognizerListener mRecognizerListener = null;
    /**
     * Volatile because the loader thread writes it while setRecognizerListener reads it on the
     * caller's thread; it stays false for the online-only engine, which has no model to load.
     */
    private volatile boolean mModelLoaded = false;
    /**
     * 录音文件名使用的时间格式
     */
    private static final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());

    /**
     * PrivatePreference and RecognizerPreference are initialised first because the engine choice
     * and VAD, sample-rate and folder values are read from them just below. If RECOGNIZER_TYPE
     * matches none of the three names, no engine is built and every start request ends in
     * ERROR_MODE_UNSUPPORT.
     */
    public Recognizer(Context context, String serviceKey, String appKey, String secret, String url) {
        this.mAppKey = appKey;
        this.mSecret = secret;
        this.mUrl = url;

        PrivatePreference.init(context);
        RecognizerPreference.init();

        // Bound to the main looper so results posted from PVR threads reach the listener on the
        // main thread.
        mHandler = new Handler(context.getMainLooper());

        // 混合识别器
        if (RecognizerPreference.RECOGNIZER_TYPE.equals("RECOGNIZER_TYPE_MIX")) {
            mUscRecognizer = null;
            mUscFixRecognizer = null;
            mUscMixRecognizer = new USCMixRecognizer(context, serviceKey);

            LogUtil.d("Recognizer", "mix sdk version:" + USCMixRecognizer.getVersion());

            // 设置监听
            mUscMixRecognizer.setListener(mUscMixRecognizerListener);
            mUscMixRecognizer.setOption(3, false);
            // The model loads on a worker thread, so the constructor returns before loading ends.
            // onModelLoaded fires on that worker thread, or from setRecognizerListener when
            // loading finished before a listener was set.
            new Thread() {
                public void run() {
                    super.run();
                    mUscMixRecognizer.loadModel();
                    mModelLoaded = true;
                    if (mRecognizerListener != null) {
                        mRecognizerListener.onModelLoaded();
                    }
                }
            }.start();

            mUscMixRecognizer.setVADTimeout(RecognizerPreference.VAD_TIMEOUT_BEFORE_TALK,
                    RecognizerPreference.VAD_TIMEOUT_AFTER_TALK);
            mUscMixRecognizer.setSampleRate(RecognizerPreference.RECORDING_SAMPLE_RATE);
            // 在线识别器
        } else if (RecognizerPreference.RECOGNIZER_TYPE.equals("RECOGNIZER_TYPE_USC")) {
            mUscMixRecognizer = null;
            mUscFixRecognizer = null;
            // The online engine has no loadModel step, so onModelLoaded is never delivered for
            // this type.
            mUscRecognizer = new USCRecognizer(context, serviceKey);

            LogUtil.d("Recognizer", "usc sdk version:" + USCRecognizer.getVersion());

            // 网络识别回调
            mUscRecognizer.setListener(mUscRecognizerListener);
            mUscRecognizer.setVADTimeout(RecognizerPreference.VAD_TIMEOUT_BEFORE_TALK,
                    RecognizerPreference.VAD_TIMEOUT_AFTER_TALK);
            mUscRecognizer.setSampleRate(RecognizerPreference.RECORDING_SAMPLE_RATE);

            // 离线识别器
        } else if (RecognizerPreference.RECOGNIZER_TYPE.equals("RECOGNIZER_TYPE_FIX")) {
            mUscRecognizer = null;
            mUscMixRecognizer = null;
            // Uses the same background model-loading pattern as the mixed engine, with the same
            // onModelLoaded rules.
            mUscFixRecognizer = new USCFixRecognizer(context, serviceKey);

            LogUtil.d("Recognizer", "fix sdk version:" + USCFixRecognizer.getVersion());
            mUscFixRecognizer.setOption(3, false);
            new Thread() {
                public void run() {
                    super.run();
                    mUscFixRecognizer.loadModel();
                    mModelLoaded = true;
                    if (mRecognizerListener != null) {
                        mRecognizerListener.onModelLoaded();
                    }
                }
            }.start();
            mUscFixRecognizer.setListener(mUscFixRecognizerListener);
            mUscFixRecognizer.setVADTimeout(RecognizerPreference.VAD_TIMEOUT_BEFORE_TALK,
                    RecognizerPreference.VAD_TIMEOUT_AFTER_TALK);
        }

        // Re-applies the stored folder so that, when it is non-empty, the engine just built is
        // switched to keep its recorded audio.
        this.setRecordingDataDir(RecognizerPreference.RECORDING_FOLDER);
    }

    /**
     * 设置识别监听，在音量变化、识别实体返回、结果解析处理时都会通过该接口进行回调
     */
    public void setRecognizerListener(IRecognizerListener listener) {
        // Stores the listener first and then, if loading has already finished, fires onModelLoaded
        // right away, so a listener set after loading still gets the event.
        mRecognizerListener = listener;
        if (mModelLoaded && listener != null) {
            listener.onModelLoaded();
        }
    }

    private void onRecordingStart() {
        LogUtil.d(TAG, "onRecordingStart");
        if (mRecognizerListener != null) {
            mRecognizerListener.onRecordingStart();
        }
    }

    /**
     * The mixed and offline engine callbacks pass null here; their audio is read back through
     * option 10, the same option setRecordingDataDir switches on. Only the online engine passes
     * its buffers in audioData.
     */
    private void onRecordingStop(List<byte[]> audioData) {
        LogUtil.d(TAG, "onRecordingStop");

        if (mRecognizerListener != null) {
            mRecognizerListener.onRecordingStop();
        }

        // 存储录音文件
        if (!TextUtils.isEmpty(RecognizerPreference.RECORDING_FOLDER)) {
            if (mUscMixRecognizer != null) {
                @SuppressWarnings("unchecked")
                List<byte[]> Buffer = (List<byte[]>) mUscMixRecognizer.getOption(10);
                if (Buffer != null && Buffer.size() > 0) {
                    // Wrapping the engine's list in a new ArrayList means writeWavFile iterates a
                    // snapshot of the buffer references, not the engine's own list.
                    writeWavFile(RecognizerPreference.RECORDING_FOLDER, new ArrayList<byte[]>(Buffer));
                }
            } else if (mUscFixRecognizer != null) {
                @SuppressWarnings("unchecked")
                List<byte[]> Buffer = (List<byte[]>) mUscFixRecognizer.getOption(10);
                if (Buffer != null && Buffer.size() > 0) {
                    writeWavFile(RecognizerPreference.RECORDING_FOLDER, new ArrayList<byte[]>(Buffer));
                }
            } else {
                if (audioData != null && audioData.size() > 0 && mUscRecognizer != null) {
                    writeWavFile(RecognizerPreference.RECORDING_FOLDER, new ArrayList<byte[]>(audioData));
                }
            }
        }
    }

    private void onUpdateVolume(int volume) {
        if (mRecognizerListener != null) {
            mRecognizerListener.onUpdateVolume(volume);
        }
    }

    private void onVADTimeout() {
        LogUtil.d(TAG, "onVADTimeout");
        if (mRecognizerListener != null) {
            mRecognizerListener.onVADTimeout();
        }
    }

    // 当混合或者离线识别的离线引擎识别结束时回调
    private void onFixEnd(USCError usc_error) {
        LogUtil.d(TAG, "onFixEnd");
        // A null error marks success. The listener then gets, in this order, the raw offline text,
        // the text converted by offlineTrans2Protocol for mType, and that protocol string as the
        // OFFLINE result. Offline text never goes to the PVR server, even when the protocol string
        // is empty.
        if (usc_error == null) {
            String service = "";
            if (mRecognizerListener != null) {
                mRecognizerListener.onRecognitionResult(OFFLINE, mOfflineResult);

                service = mRecognizerListener.offlineTrans2Protocol(mType, mOfflineResult);

                mRecognizerListener.onPVRResult(OFFLINE, service);
            }
        } else {
            LogUtil.e(TAG, "onFixResult:error " + usc_error);
            if (mRecognizerListener != null) {
                // The engine code is shifted down by 1000000 before it reaches the listener; for
                // example, an engine code of -91002 becomes -1091002.
                mRecognizerListener.onError(OFFLINE, new ErrorUtil(usc_error.code - 1000000,
                        usc_error.msg));
            }
        }
    }

    /**
     * Joins the words with newlines and appends the confidence on its own line; for example, ["a",
     * "b"] with 0.8 gives "a\nb\n0.8", and an empty list gives "\n0.8". A null list stores
     * nothing, so mOfflineResult keeps the empty value set by startRecognition.
     */
    private void onFixResult(List<String> wordList, float confidence) {
        LogUtil.d(TAG, "onFixResult");

        String str = "";
        if (wordList != null) {
            for (int i = 0; i < wordList.size(); i++) {
                if (!TextUtils.isEmpty(str)) {
                    str += "\n";
                }

                str += wordList.get(i);
            }

            str += "\n" + String.valueOf(confidence);

            onFixResult(str);
        }
    }

    /**
     * Only stores the text; it reaches the listener later, when onFixEnd runs.
     */
    private void onFixResult(String result) {
        mOfflineResult = result;
        LogUtil.d(TAG, "onFixResult:result " + mOfflineResult);
    }

    /**
     * On success, the listener gets the accumulated online text and is asked to convert it with
     * onlineTrans2Protocol. An empty answer, which also happens when no listener is set, sends the
     * text to the PVR server on a new thread. A non-empty answer is delivered at once as the
     * ONLINE result on the calling thread.
     */
    private void onNetEnd(USCError usc_error) {
        LogUtil.d(TAG, "onNetEnd");
        if (usc_error == null) {
            String service = "";
            if (mRecognizerListener != null) {
                mRecognizerListener.onRecognitionResult(ONLINE, mOnlineResult);

                service = mRecognizerListener.onlineTrans2Protocol(mType, mOnlineResult);
            }

            if (TextUtils.isEmpty(service)) {
                /********************* 向pvr服务器申请文本解析 ***********************/
                if (mOnlinePVRThread != null) {
                    // The previous request is marked cancelled before its reference is
                    // overwritten, so at most one request this object tracks is active.
                    mOnlinePVRThread.setCancelMark();
                }

                // The request takes the IMEI, version, history and GPS values current at this
                // moment; setting them later affects only later requests.
                mOnlinePVRThread = new OnlinePVRThread(mOnlinePVRListener, mOnlineResult, mUrl, mAppKey, mSecret, mIMEI,
                        mVersion, mHistory, mLat, mLng);
                mOnlinePVRThread.start();
            } else {
                if (mRecognizerListener != null) {
                    mRecognizerListener.onPVRResult(ONLINE, service);
                }
            }
        } else {
            onError(ONLINE, new ErrorUtil(usc_error.code - 1000000, usc_error.msg));
        }
    }

    /**
     * Used both for engine failures on the online path and for mode errors with source RECOGNIZER;
     * it only forwards to the listener when one is set.
     */
    private void onError(int recognizer, ErrorUtil errorUtil) {
        LogUtil.e(TAG, "onNetEnd:error " + errorUtil);
        if (mRecognizerListener != null) {
            mRecognizerListener.onError(recognizer, errorUtil);
        }
    }

    private void onNetResult(String result, boolean islast) {
        LogUtil.d(TAG, "onNetResult:result " + result + ",last " + islast);
        // Chunks are concatenated in arrival order. The buffer is cleared only by startRecognition
        // and replaced only by putCustomText, so the full text is ready when onNetEnd runs.
        mOnlineResult += result;

        if (mRecognizerListener != null) {
            // The listener receives each new chunk on its own, not the accumulated text.
            mRecognizerListener.onRecognitionParticalResult(result);
        }
    }

    /**
     * User-data upload failures are only logged and are not passed to the listener.
     */
    private void onUploadUserData(USCError usc_error) {
        if (usc_error != null) {
            Log.e(TAG, "onUploadUserData:error " + usc_error.toString());
        }
    }

    /**
     * Names have one-second resolution, so two recordings saved within the same second get the
     * same name and the later write replaces the earlier file.
     */
    private String generateFileName(String ext) {
        return mDateFormat.format(new Date(System.currentTimeMillis())) + "." + ext;
    }

    /*
     * 存储音频数据
     * @param audioFolder 存储目录
     * @param audioData 原始pcm数据
     */
    private void writeWavFile(String audioFolder, List<byte[]> audioData) {
        // 生成.wav文件头
        int PCMSize = 0;

        // Totals the payload length, skipping null buffers, so the header can state the data size
        // before any audio is written.
        synchronized (audioData) {
            for (byte[] buffer : audioData) {
                if (buffer != null) {
                    PCMSize += buffer.length;
                }
            }
        }

        WaveHeader waveHeader = new WaveHeader();
        // A RIFF size field counts everything after its first 8 bytes: the 36 remaining header
        // bytes plus the PCM. For example, 32000 bytes of PCM gives fileLength 32036 and
        // DataHdrLeth 32000.
        waveHeader.fileLength = PCMSize + (44 - 8);
        waveHeader.FmtHdrLeth = 16;
        waveHeader.BitsPerSample = 16;
        waveHeader.Channels = 1;
        waveHeader.FormatTag = 0x0001;
        // The header always declares 16000 Hz mono 16-bit PCM. With these values, BlockAlign = 1 *
        // 16 / 8 = 2 bytes per frame and AvgBytesPerSec = 2 * 16000 = 32000.
        waveHeader.SamplesPerSec = 16000;
        waveHeader.BlockAlign = (short) (waveHeader.Channels * waveHeader.BitsPerSample / 8);
        waveHeader.AvgBytesPerSec = waveHeader.BlockAlign * waveHeader.SamplesPerSec;
        waveHeader.DataHdrLeth = PCMSize;

        byte[] headerBytes = null;
        try {
            headerBytes = waveHeader.getHeader();
        } catch (IOException e) {
            // do nothing.
        }

        File file = null;
        // The .wav extension is used only when the header came out as the expected 44 bytes;
        // otherwise the file is named .pcm.
        if (headerBytes == null || headerBytes.length != 44) {
            file = new File(audioFolder, generateFileName("pcm"));
        } else {
            file = new File(audioFolder, generateFileName("wav"));
        }

        // Creates the recording folder, and any missing parents, before opening the file.
        File destParentDir = file.getParentFile();
        if (destParentDir != null) {
            destParentDir.mkdirs();
        }

        FileOutputStream fout = null;
        BufferedOutputStream bout = null;
        try {
            // Opened with append set to false, so an existing file of the same name is truncated.
            fout = new FileOutputStream(file, false);
            bout = new BufferedOutputStream(fout);
            bout.write(headerBytes, 0, headerBytes.length);
            // Buffers are written in list order after the header, so the file plays back in the
            // order the engine captured them.
            synchronized (audioData) {
                for (byte[] buffer : audioData) {
                    bout.write(buffer);
                }
            }
            LogUtil.d(TAG, "writePcmFile: " + file.getName());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the buffered stream first flushes its pending bytes into fout; closing fout
            // afterwards covers the case where creating the buffered stream failed.
            if (bout != null) {
                try {
                    bout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isDebug() {
        return mDebug;
    }

    /**
     * Sets the static LogUtil.DEBUG flag, which every LogUtil caller reads, rather than anything
     * held by this instance.
     */
    public void setDebug(boolean debug) {
        LogUtil.DEBUG = debug;

    }

    /**
     * IMEI, version, history and GPS are only stored here; onNetEnd passes them to the next PVR
     * request.
     */
    public void setIMEI(String IMEI) {
        this.mIMEI = IMEI;
    }

    public void setVersion(String version) {
        this.mVersion = version;
    }

    public void setHistory(String history) {
        this.mHistory = history;
    }

    public void setGPS(String lat, String lng) {
        this.mLat = lat;
        this.mLng = lng;
    }

    /**
     * Returns the mode last given to startRecognition, MODE_ONLINE after putCustomText, or null
     * before either has run.
     */
    public String getRecognitionMode() {
        return mMode;
    }

    /**
     * Derived from the preference alone, not from which engine was built; an unknown type falls
     * back to MODE_ONLINE.
     */
    public String getSupportMode() {
        if ("RECOGNIZER_TYPE_MIX".equals(RecognizerPreference.RECOGNIZER_TYPE)) {
            return MODE_MIX;
        } else if ("RECOGNIZER_TYPE_USC".equals(RecognizerPreference.RECOGNIZER_TYPE)) {
            return MODE_ONLINE;
        } else if ("RECOGNIZER_TYPE_FIX".equals(RecognizerPreference.RECOGNIZER_TYPE)) {
            return MODE_OFFLINE;
        }

        return MODE_ONLINE;
    }

    /**
     * The grammar and slot data go only to an engine with an offline part; with the online-only
     * engine nothing happens.
     */
    public void setFixUserData(String jsgf, String slotData) {
        if (mUscMixRecognizer != null) {
            mUscMixRecognizer.setUserData(jsgf, slotData);
        } else if (mUscFixRecognizer != null) {
            mUscFixRecognizer.setUserData(jsgf, slotData);
        }
    }

    /**
     * Builds a new map so the caller's map is not changed. A null map sends an empty map, and any
     * list of 1000 or more entries is cut to its first 999; for example, 1500 entries become 999.
     * The cut list is a subList view backed by the caller's list.
     */
    public void setNetUserData(Map<Integer, List<String>> userDataMap) {
        Map<Integer, List<String>> targetDataMap = new HashMap<Integer, List<String>>();

        if (userDataMap != null) {
            for (int key : userDataMap.keySet()) {
                List<String> userData = userDataMap.get(key);
                if (userData != null && userData.size() >= 1000) {
                    targetDataMap.put(key, userData.subList(0, 999));
                } else {
                    targetDataMap.put(key, userData);
                }

            }
        }

        if (mUscMixRecognizer != null) {
            mUscMixRecognizer.setNetUserData(targetDataMap);
        } else if (mUscRecognizer != null) {
            mUscRecognizer.setUserData(targetDataMap);
        }
    }

    /**
     * 启用音频数据回调，设置此选项后可通过onRecordingStop回调函数中返回值获取音频数据<br/>
     * 同时保存在audioDir指定的路径下
     */
    public void setRecordingDataDir(String audioDir) {
        // An empty or null folder is ignored and leaves recording as it was. The folder is stored
        // in the static preference, which onRecordingStop reads when deciding whether to save.
        if (!TextUtils.isEmpty(audioDir)) {
            RecognizerPreference.RECORDING_FOLDER = audioDir;
            if (mUscMixRecognizer != null) {
                mUscMixRecognizer.setOption(10, true);
            } else if (mUscRecognizer != null) {
                mUscRecognizer.setRecordingDataEnable(true);
            } else if (mUscFixRecognizer != null) {
                mUscFixRecognizer.setOption(10, true);
            }
        }
    }

    /**
     * 设置起始端点时间和结束端点时间
     *
     * @param frontTime 起始端点超时
     * @param backTime 结束端点超时
     */
    public void setVADTimeout(int frontTime, int backTime) {
        // Forwarded to whichever engine was built; with no engine the call does nothing.
        if (mUscMixRecognizer != null) {
            mUscMixRecognizer.setVADTimeout(frontTime, backTime);
        } else if (mUscRecognizer != null) {
            mUscRecognizer.setVADTimeout(frontTime, backTime);
        } else if (mUscFixRecognizer != null) {
            mUscFixRecognizer.setVADTimeout(frontTime, backTime);
        }
    }

    /**
     * 开始识别
     */
    public void startRecognition(String mode, String type) {
        // Both result buffers are cleared before the engine starts, so text from an earlier
        // session cannot leak into this one. mMode and mType are stored even when the mode is
        // rejected below.
        LogUtil.d(TAG, "startRecognition: mode " + mode + ",type " + type);
        mMode = mode;
        mType = type;
        mOfflineResult = "";
        mOnlineResult = "";

        if (mUscMixRecognizer != null) {
            // The mixed engine takes the mode as option 1: MODE_ONLINE maps to 1, MODE_OFFLINE to
            // 2 and MODE_MIX to 0. Any other string reports ERROR_MODE_UNSUPPORT and returns
            // without starting.
            if (MODE_ONLINE.equals(mMode)) {
                mUscMixRecognizer.setOption(1, 1);
            } else if (MODE_OFFLINE.equals(mMode)) {
                mUscMixRecognizer.setOption(1, 2);
            } else if (MODE_MIX.equals(mMode)) {
                mUscMixRecognizer.setOption(1, 0);
            } else {
                onError(RECOGNIZER, new ErrorUtil(ERROR_MODE_UNSUPPORT, "该语音识别模式不支持"));
                return;
            }

            mUscMixRecognizer.start();
        } else if (mUscRecognizer != null) {
            // The single-purpose engines accept only their own mode; any other mode reports an
            // error and the engine is not started.
            if (MODE_ONLINE.equals(mMode)) {
                mUscRecognizer.start();
            } else {
                onError(RECOGNIZER, new ErrorUtil(ERROR_MODE_UNSUPPORT, "该语音识别模式不支持"));
            }
        } else if (mUscFixRecognizer != null) {
            if (MODE_OFFLINE.equals(mMode)) {
                mUscFixRecognizer.start();
            } else {
                onError(RECOGNIZER, new ErrorUtil(ERROR_MODE_UNSUPPORT, "该语音识别模式不支持"));
            }
        } else {
            onError(RECOGNIZER, new ErrorUtil(ERROR_MODE_UNSUPPORT, "该语音识别模式不支持"));
        }
    }

    /**
     * 在收到最后一块音频时，请调用此方法通知识别器
     */
    public void stopRecognition() {
        LogUtil.d(TAG, "stopRecognition");
        // 停止PVR解析
        if (mOnlinePVRThread != null) {
            // Marked with the stop mark rather than the cancel mark used by cancelRecognition and
            // release, and then forgotten by this object.
            mOnlinePVRThread.setStopMark();
            mOnlinePVRThread = null;
        }

        if (mUscMixRecognizer != null) {
            mUscMixRecognizer.stop();
        } else if (mUscRecognizer != null) {
            mUscRecognizer.stop();
        } else if (mUscFixRecognizer != null) {
            mUscFixRecognizer.stop();
        }
    }

    /**
     * 取消音频识别过程
     */
    public void cancelRecognition() {
        LogUtil.d(TAG, "cancelRecognition");
        // 停止PVR解析
        if (mOnlinePVRThread != null) {
            mOnlinePVRThread.setCancelMark();
            mOnlinePVRThread = null;
        }

        if (mUscMixRecognizer != null) {
            mUscMixRecognizer.cancel();
        } else if (mUscRecognizer != null) {
            mUscRecognizer.cancel();
        } else if (mUscFixRecognizer != null) {
            mUscFixRecognizer.cancel();
        }
    }

    public void putCustomText(String type, String jsonText) {
        // Cancels any running session, then feeds jsonText through the online end path as if the
        // engine had returned it. The listener gets it as the ONLINE recognition result and, when
        // onlineTrans2Protocol yields nothing, it goes to the PVR server.
        cancelRecognition();

        mMode = MODE_ONLINE;
        mType = type;
        mOnlineResult = jsonText;

        onNetEnd(null);
    }

    void handOnlinePVRResult(final String protocol) {
        LogUtil.d(TAG, "handOnlinePVRResult:result " + protocol);
        // PVR threads report from a background thread. Posting to the main-looper Handler makes
        // onPVRResult(ONLINE, ...) run on the main thread. After release there is no handler, and
        // a result that was already on its way is dropped.
        Handler handler = mHandler;
        // The handler is read once into a local variable, so the null check and the post use the
        // same object even if release clears mHandler in between.
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mRecognizerListener != null) {
                    mRecognizerListener.onPVRResult(ONLINE, protocol);
                }
            }
        });
    }

    /**
     * 在线PVR解析监听
     */
    private IOnlinePVRListener mOnlinePVRListener = new IOnlinePVRListener() {
        @Override
        public void onResult(String service) {
            handOnlinePVRResult(service);
        }

        @Override
        public void onError(ErrorUtil e) {
            if (mRecognizerListener != null) {
                mRecognizerListener.onError(ONLINE, e);
            }
        }
    };

    public void release() {
        // A PVR request still running is cancelled, as in cancelRecognition, so it reports nothing.
        if (mOnlinePVRThread != null) {
            mOnlinePVRThread.setCancelMark();
            mOnlinePVRThread = null;
        }
        // With the handler gone, handOnlinePVRResult returns early, so any PVR result arriving
        // after release is dropped.
        mHandler = null;

        if (mUscMixRecognizer != null) {
            // The engine's listener is detached before the engine is released, so the engine
            // cannot call back into this object during or after release.
            mUscMixRecognizer.setListener(null);
            mUscMixRecognizerListener = null;
            mUscMixRecognizer.release();
        } else if (mUscRecognizer != null) {
            mUscRecognizer.setListener(null);
            mUscRecognizerListener = null;
        } else if (mUscFixRecognizer != null) {
            mUscFixRecognizer.setListener(null);
            mUscFixRecognizerListener = null;
            mUscFixRecognizer.release();
        }
    }

    /**
     * 混合识别器回调
     */
    private USCRecognizerListener mUscMixRecognizerListener = new USCRecognizerListener() {
        @Override
        public void onRecordingDataStart() {
        }

        @Override
        public void onRecognizerStart() {
            Recognizer.this.onRecordingStart();
        }

        @Override
        public void onUpdateVolume(int volume) {
            Recognizer.this.onUpdateVolume(volume);
        }

        @Override
        public void onVADTimeout() {
            Recognizer.this.onVADTimeout();
        }

        @Override
        public void onFixEnd(USCError error) {
            Recognizer.this.onFixEnd(error);
        }

        @Override
        public void onNetEnd(USCError error) {
            Recognizer.this.onNetEnd(error);
        }

        @Override
        public void onNetResult(String result, boolean islast) {
            Recognizer.this.onNetResult(result, islast);
        }

        @Override
        public void onUploadUserData(USCError error) {
            Recognizer.this.onUploadUserData(error);
        }

        @Override
        public void onFixResult(List<String> wordList, float confidence) {
            Recognizer.this.onFixResult(wordList, confidence);
        }

        @Override
        public void onRecordingStop() {
            Recognizer.this.onRecordingStop(null);
        }
    };

    /**
     * 在线识别器回调
     */
    private cn.gardario.pro.USCRecognizerListener mUscRecognizerListener = new cn.gardario.pro.USCRecognizerListener() {
        @Override
        public void onResult(String result, boolean islast) {
            Recognizer.this.onNetResult(result, islast);
        }

        @Override
        public void onRecognizerStart() {
            Recognizer.this.onRecordingStart();
        }

        @Override
        public void onUpdateVolume(int volume) {
            Recognizer.this.onUpdateVolume(volume);
        }

        @Override
        public void onVADTimeout() {
            Recognizer.this.onVADTimeout();
        }

        @Override
        public void onEnd(USCError error) {
            Recognizer.this.onNetEnd(error);
        }

        @Override
        public void onRecordingStop(List<byte[]> audioData) {
            Recognizer.this.onRecordingStop(audioData);
        }

        @Override
        public void onUploadUserData(USCError error) {
            Recognizer.this.onUploadUserData(error);
        }
    };

    /**
     * 离线识别器回调
     */
    private cn.gardario.asr.fix.pro.USCRecognizerListener mUscFixRecognizerListener = new cn.gardario.asr.fix.pro.USCRecognizerListener() {
        @Override
        public void onRecognizerStart() {
            Recognizer.this.onRecordingStart();
        }

        @Override
        public void onUpdateVolume(int volume) {
            Recognizer.this.onUpdateVolume(volume);
        }

        @Override
        public void onVADTimeout() {
            Recognizer.this.onVADTimeout();
        }

        @Override
        public void onEnd(USCError error) {
            Recognizer.this.onFixEnd(error);
        }

        @Override
        public void onRecordingDataStart() {
        }

        @Override
        public void onRecordingStop() {
            Recognizer.this.onRecordingStop(null);
        }

        @Override
        public void onResult(List<String> wordList, float confidence) {
            Recognizer.this.onFixResult(wordList, confidence);
        }
    };
} // class Recognizer
