/*
 * Runs one voice-assistant screen. It drives a three-step talk cycle (idle, listening, waiting for
 * a result) from the microphone button, the headset and handler messages, and passes each step to
 * the application's talk presentor. Each protocol string that comes back becomes a session object,
 * chosen by its JSON "type". UI work goes through one Handler bound to the looper of the thread
 * that builds the manager; every session is given that Handler, and the cases it handles let
 * sessions ask for views, speech or their own end. Speech status is copied from the application's
 * player callbacks, and playTTS and cancelTTS decide from that copy. A keyboard pane in the
 * ViewFlipper sends typed text instead of speech.
 */
package cn.gardario.ishuoshuo.session;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.gardario.common.DataTool;
import cn.gardario.common.JsonTool;
import cn.gardario.common.util.LogUtil;
import cn.gardario.ishuoshuo.MainApplication;
import cn.gardario.ishuoshuo.R;
import cn.gardario.ishuoshuo.model.KnowledgeMode;
import cn.gardario.ishuoshuo.preference.UserPreference;
import cn.gardario.ishuoshuo.service.talk.ITalkServicePresentorListener;
import cn.gardario.ishuoshuo.service.talk.TalkServicePresentor;
import cn.gardario.ishuoshuo.util.BeepPlayer;
import cn.gardario.ishuoshuo.view.FunctionContainer;
import cn.gardario.ishuoshuo.view.FunctionShowDialog;
import cn.gardario.ishuoshuo.view.MicrophoneControl;
import cn.gardario.ishuoshuo.view.SessionContainer;
import cn.gardario.preference.SessionPreference;
import cn.gardario.tts.offline.basic.TTSPlayerListener;

import org.json.JSONObject;

/**
 * The handler is a non-static inner class, so each queued message, including the delayed
 * MESSAGE_VAD_RECORD_STOP, keeps this manager reachable until it is delivered.
 */
@SuppressLint("HandlerLeak")
public class SessionManager {
    private static final String TAG = "SessionManager";

    /**
     * Talk cycle values. startTalk moves IDLE to LISTENING, waitForRecognitionResult moves to
     * WAITING, and resetTalk returns to IDLE. The microphone click and startHeadsetTTS both branch
     * on the current value.
     */
    private static final int TALK_STATUS_IDLE = 1;
    private static final int TALK_STATUS_LISTENING = 2;
    private static final int TALK_STATUS_WAITING = 3;

    /**
     * Speech status, set only by the player listener and by playTTS. cancelTTS never changes it;
     * the player's onCancel or onPlayEnd callback returns it to IDLE.
     */
    public static final int TTS_STATUS_IDLE = 1;
    public static final int TTS_STATUS_BUFFER = 2;
    public static final int TTS_STATUS_PLAYING = 3;

    /**
     * Sent to the presentor through setProtocal when a back press dismisses the current session.
     */
    private static final String BACK_PROTOCAL = "[{\"domain\":\"DOMAIN_KEY\",\"key\":\"back\"}]";

    private Context mContext = null;
    private MainApplication mApplication;

    private FunctionContainer mFunctionContainer = null;
    private SessionContainer mSessionViewContainer = null;
    private MicrophoneControl mMicrophoneControl = null;
    private UserPreference mPreference;

    /**
     * Current step of the talk cycle. It is read by the click handler, playHelpTTS and
     * startHeadsetTTS to choose what to do.
     */
    private int mCurrentTalkStatus = TALK_STATUS_IDLE;
    /**
     * Mirrors the player so cancel requests are skipped while nothing is speaking.
     */
    private int mCurrentTTSStatus = TTS_STATUS_IDLE;

    private TalkServicePresentor mTalkServicePresentor = null;

    /**
     * The single live session. Each path that replaces or drops it calls release() first, except
     * when createSession reuses the same object.
     */
    private BaseSession mCurrentSession = null;
    private BeepPlayer mBeepPlayer = null;

    private ISessionManagerListener mListener = null;

    private ViewFlipper mViewFlipper = null;
    private ImageButton mKeyBoardSmallButton = null;
    private ImageButton mMicSmallButton = null;
    private ImageButton mSendSmallButton = null;
    private EditText mCustomMessageEditText = null;

    /**
     * Microphone control height restored when the voice pane returns. Each switch to the keyboard
     * pane overwrites it with the measured height, and the control shrinks to
     * mMicControlSmallHeight while typing. Both are layout heights in pixels.
     */
    private int mMicControlHeight = 150;
    private int mMicControlSmallHeight = 15;

    /**
     * Every session receives this handler. Its cases change views, the microphone, speech and the
     * current session, so they all run on one thread.
     */
    private Handler mSessionManagerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtil.d(TAG, "handleMessage:" + msg);
            switch (msg.what) {
                case SessionPreference.MESSAGE_START_TALK:
                    startTalk();
                    break;

                case SessionPreference.MESSAGE_STOP_TALK:
                    stopTalk();
                    break;

                case SessionPreference.MESSAGE_CANCEL_TALK:
                    cancelTalk();
                    break;

                // A finished session also clears the temporary views it left behind. A cancelled
                // session (next case) only releases, so its views stay on screen.
                case SessionPreference.MESSAGE_SESSION_DONE:
                    mSessionViewContainer.clearTemporaryViews();
                    if (mCurrentSession != null) {
                        mCurrentSession.release();
                        mCurrentSession = null;
                    }
                    break;

                case SessionPreference.MESSAGE_SESSION_CANCEL:
                    if (mCurrentSession != null) {
                        mCurrentSession.release();
                        mCurrentSession = null;
                    }
                    break;

                case SessionPreference.MESSAGE_DISABLE_MICROPHONE:
                    mMicrophoneControl.setEnabled(false);
                    break;

                case SessionPreference.MESSAGE_ENABLE_MICROPHONE:
                    mMicrophoneControl.setEnabled(true);
                    break;

                // Passes the play list to the outer listener only when the live session is a music
                // session; otherwise the request is dropped.
                case SessionPreference.MESSAGE_REQUEST_MUSIC_START:
                    if (mListener != null && mCurrentSession instanceof MusicShowSession) {
                        mListener.onMusicSearchDone(((MusicShowSession) mCurrentSession).getPlayList());
                    }
                    break;

                case SessionPreference.MESSAGE_REQUEST_PLAY_TTS:
                    playTTS((String) msg.obj);
                    break;

                case SessionPreference.MESSAGE_REQUEST_CANCEL_TTS:
                    cancelTTS();
                    break;

                // The braces keep this local variable's scope small, so the 1016 case can declare
                // a variable with the same name. The current session is released first, so
                // createSession always builds a new object here and its reuse branches never
                // apply.
                case SessionPreference.MESSAGE_NEW_PROTOCAL: {
                    if (mCurrentSession != null) {
                        mCurrentSession.release();
                        mCurrentSession = null;
                    }
                    cancelTTS();
                    String protocal = (String) msg.obj;
                    createSession(protocal);
                    break;
                }

                // Posted with a 1000 ms delay by onTalkServiceStop. This undoes the disable done
                // there.
                case SessionPreference.MESSAGE_VAD_RECORD_STOP:
                    mMicrophoneControl.setEnabled(true);
                    break;

                case SessionPreference.MESSAGE_ADD_VIEW:
                    mSessionViewContainer.addSessionView((View) msg.obj);
                    break;

                case SessionPreference.MESSAGE_ADD_TEXT:
                    mSessionViewContainer.addAnswerView((String) msg.obj);
                    break;
                // Adds msg.obj to the conversation through addQustionView rather than
                // addAnswerView.
                case 1015:
                	mSessionViewContainer.addQustionView((String) msg.obj);
                	break;
                case 1016:
                    // Hands the protocol string straight to the presentor without building a
                    // session. replySms posts its generated protocol this way.
                    String protocal = (String) msg.obj;
                    if (mTalkServicePresentor != null) {
                        mTalkServicePresentor.setProtocal(protocal);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Opens the example dialog for a tapped function. The dialog opens only when no session is
     * live. It stops speech and recording, then looks up the string array that matches the action.
     */
    private FunctionContainer.IFunctionListener mFunctionListener = new FunctionContainer.IFunctionListener() {
        @Override
        public void onFunctionItemClick(String action) {
            LogUtil.d(TAG, "action: " + action);
            String title = "";
            String content = "";
            if (mCurrentSession != null) {
                // While a session is live, function taps do nothing. Back handling must clear the
                // session first.
                return;
            }
            cancelTTS();
            cancelTalk();
            if (action.equals("SMS")) {
                title = KnowledgeMode.getHeadString(mContext, R.array.function_example_sms);
                content = KnowledgeMode.getAllString(mContext, R.array.function_example_sms);
            } else if (action.equals("CALL")) {
                title = KnowledgeMode.getHeadString(mContext, R.array.function_example_call);
                content = KnowledgeMode.getAllString(mContext, R.array.function_example_call);
            } else if (action.equals("APP")) {
                title = KnowledgeMode.getHeadString(mContext, R.array.function_example_app);
                content = KnowledgeMode.getAllString(mContext, R.array.function_example_app);
            } else if (action.equals("WEATHER")) {
                title = KnowledgeMode.getHeadString(mContext, R.array.function_example_weather);
                content = KnowledgeMode.getAllString(mContext, R.array.function_example_weather);
            } else if (action.equals("SEARCH")) {
                title = KnowledgeMode.getHeadString(mContext, R.array.function_example_search);
                content = KnowledgeMode.getAllString(mContext, R.array.function_example_search);
            } else if (action.equals("REMINDER")) {
                title = KnowledgeMode.getHeadString(mContext, R.array.function_example_memo);
                content = KnowledgeMode.getAllString(mContext, R.array.function_example_memo);
            } else if (action.equals("WEIBO")) {
                title = KnowledgeMode.getHeadString(mContext, R.array.function_example_weibo);
                content = KnowledgeMode.getAllString(mContext, R.array.function_example_weibo);
            } else if (action.equals("ROUTE")) {
                title = KnowledgeMode.getHeadString(mContext, R.array.function_example_route);
                content = KnowledgeMode.getAllString(mContext, R.array.function_example_route);
            } else if (action.equals("MUSIC")) {
                title = KnowledgeMode.getHeadString(mContext, R.array.function_example_music);
                content = KnowledgeMode.getAllString(mContext, R.array.function_example_music);
            } else if (action.equals("FLIGHT")) {
                title = KnowledgeMode.getHeadString(mContext, R.array.function_example_flight);
                content = KnowledgeMode.getAllString(mContext, R.array.function_example_flight);
            } else if (action.equals("TRAIN")) {
                title = KnowledgeMode.getHeadString(mContext, R.array.function_example_train);
                content = KnowledgeMode.getAllString(mContext, R.array.function_example_train);
            } else if (action.equals("STOCK")) {
                title = KnowledgeMode.getHeadString(mContext, R.array.function_example_stock);
                content = KnowledgeMode.getAllString(mContext, R.array.function_example_stock);
            } else if (action.equals("TV")) {
                title = KnowledgeMode.getHeadString(mContext, R.array.function_example_tv);
                content = KnowledgeMode.getAllString(mContext, R.array.function_example_tv);
            } else if (action.equals("NEARBY_SEARCH")) {
                title = KnowledgeMode.getHeadString(mContext, R.array.function_example_nearby);
                content = KnowledgeMode.getAllString(mContext, R.array.function_example_nearby);
            } else if (action.equals("SITEMAP")) {
                title = KnowledgeMode.getHeadString(mContext, R.array.function_example_sitemap);
                content = KnowledgeMode.getAllString(mContext, R.array.function_example_sitemap);
            } else if (action.equals("YELLOWPAGE")) {
                title = KnowledgeMode.getHeadString(mContext, R.array.function_example_yellowpage);
                content = KnowledgeMode.getAllString(mContext, R.array.function_example_yellowpage);
            } else if (action.equals("NEWS")) {
                title = KnowledgeMode.getHeadString(mContext, R.array.function_example_news);
                content = KnowledgeMode.getAllString(mContext, R.array.function_example_news);
            } else if (action.equals("COOKBOOK")) {
                title = KnowledgeMode.getHeadString(mContext, R.array.function_example_cookbook);
                content = KnowledgeMode.getAllString(mContext, R.array.function_example_cookbook);
            } else if (action.equals("TRANSLATION")) {
                title = KnowledgeMode.getHeadString(mContext, R.array.function_example_translation);
                content = KnowledgeMode.getAllString(mContext, R.array.function_example_translation);
            } else if (action.equals("VIDEO")) {
                title = KnowledgeMode.getHeadString(mContext, R.array.function_example_video);
                content = KnowledgeMode.getAllString(mContext, R.array.function_example_video);
            } else if (action.equals("MOVIE")) {
                title = KnowledgeMode.getHeadString(mContext, R.array.function_example_movie);
                content = KnowledgeMode.getAllString(mContext, R.array.function_example_movie);
            } else if (action.equals("NOVEL")) {
                title = KnowledgeMode.getHeadString(mContext, R.array.function_example_novel);
                content = KnowledgeMode.getAllString(mContext, R.array.function_example_novel);
            } else if (action.equals("CONTACT")) {
                title = KnowledgeMode.getHeadString(mContext, R.array.function_example_contact);
                content = KnowledgeMode.getAllString(mContext, R.array.function_example_contact);
            } else if (action.equals("SETTING")) {
                title = KnowledgeMode.getHeadString(mContext, R.array.function_example_setting);
                content = KnowledgeMode.getAllString(mContext, R.array.function_example_setting);
            } else if (action.equals("UNKNOWN")) {
                title = KnowledgeMode.getHeadString(mContext, R.array.function_example_talk);
                content = KnowledgeMode.getAllString(mContext, R.array.function_example_talk);
            }

            // An action not listed above still shows a dialog, with an empty title and empty
            // content.
            FunctionShowDialog dialog = new FunctionShowDialog(mContext, R.style.FunctionShowDialog);
            dialog.setTitle(title);
            dialog.setContent(content);
            dialog.show();
        }
    };

    /**
     * Receives callbacks from the application's speech player. It keeps mCurrentTTSStatus and the
     * container's speech indicator in step.
     */
    private TTSPlayerListener mTTSListener = new TTSPlayerListener() {
        @Override
        public void onPlayBegin() {
            mCurrentTTSStatus = TTS_STATUS_PLAYING;
            mSessionViewContainer.onTTSPlay();
        }

        @Override
        public void onPlayEnd() {
            mCurrentTTSStatus = TTS_STATUS_IDLE;
            // The key defaults to true. When the user has turned speech off, the container shows
            // its disabled state instead of the stopped state.
            if (mPreference.getBoolean("Key_Enable_TTS", true)) {
                mSessionViewContainer.onTTSStop();
            } else {
                mSessionViewContainer.onTTSUnenabled();
            }
            // Only a completed utterance is reported to the session. onCancel below does not call
            // onTTSEnd, so a cancelled utterance never triggers the session's end-of-speech step.
            if (mCurrentSession != null) {
                mCurrentSession.onTTSEnd();
            }
        }

        @Override
        public void onBuffer() {
            mCurrentTTSStatus = TTS_STATUS_BUFFER;
            mSessionViewContainer.onTTSBuffer();
        }

        @Override
        public void onCancel() {
            mCurrentTTSStatus = TTS_STATUS_IDLE;
            if (mPreference.getBoolean("Key_Enable_TTS", true)) {
                mSessionViewContainer.onTTSStop();
            } else {
                mSessionViewContainer.onTTSUnenabled();
            }
        }
    };
    /**
     * Forwards presentor events to this manager's private handlers. Start and cancel only log;
     * stop, protocol and init-done change state.
     */
    private ITalkServicePresentorListener mTalkServicePresentorListener = new ITalkServicePresentorListener() {

        @Override
        public void onTalkStop() {
            onTalkServiceStop();
        }

        @Override
        public void onTalkStart() {
            SessionManager.this.onTalkServiceStart();
        }

        @Override
        public void onSessionProtocal(String protocal) {
            onTalkServiceProtocal(protocal);
        }

        @Override
        public void onTalkInitDone() {
            onTalkServiceInitDone();
        }

        @Override
        public void onTalkCancel() {
            onTalkServiceCancel();
        }
    };

    /**
     * init must run before setListener, because setListener attaches listeners to the buttons and
     * edit text that init looks up. The other order would throw a NullPointerException.
     */
    public SessionManager(Context context, SessionContainer container, MicrophoneControl control, ViewFlipper viewFlipper) {
        this.mContext = context;
        this.mSessionViewContainer = container;
        this.mMicrophoneControl = control;
        this.mViewFlipper = viewFlipper;
        init();
        setListener();
    }

    /**
     * Registers this manager's speech and talk listeners with the application. It gets the
     * presentor and shows the opening answer and function grid.
     */
    private void init() {
        mApplication = (MainApplication) mContext.getApplicationContext();
        mApplication.setTTSPlayerListener(mTTSListener);
        mPreference = new UserPreference(mContext);
        mBeepPlayer = new BeepPlayer(mContext);
        mTalkServicePresentor = mApplication.geTalkServicePresentor();
        // The microphone looks unavailable but stays clickable. onTalkServiceInitDone later
        // switches it to available.
        mMicrophoneControl.onUnaviable();
        mMicrophoneControl.setEnabled(true);
        mApplication.setTalkPresentorListener(mTalkServicePresentorListener);

        // These views are looked up inside the flipper, so the flipper's layout must contain all
        // four ids.
        mKeyBoardSmallButton = (ImageButton) mViewFlipper.findViewById(R.id.bottonKeyboard);
        mMicSmallButton = (ImageButton) mViewFlipper.findViewById(R.id.bottonMic);
        mSendSmallButton = (ImageButton) mViewFlipper.findViewById(R.id.bottonSend);
        mCustomMessageEditText = (EditText) mViewFlipper.findViewById(R.id.editTextMessage);

        // Shows answer 10010 followed by the function grid. onBackPressed rebuilds this same pair,
        // registering the view's hash code with addViewNow before adding it.
        mSessionViewContainer.addAnswerView(KnowledgeMode.getKnowledgeAnswer(mContext, 10010));
        View view = getFunctionView();

        SessionContainer.addViewNow(view.hashCode());
        mSessionViewContainer.addSessionView(view, false);
    }

    private void setListener() {
        mSessionViewContainer.setTTSListener(new SessionContainer.ITTSStatusListener() {

            @Override
            public void onStatusChanged(int status, String obj) {
                // Status 1 turns speech off in preferences and stops playback. Status 2 only stops
                // playback. Status 3 speaks obj. Status 4 turns speech back on and shows the
                // stopped indicator.
                switch (status) {
                    case 1:
                        mPreference.putBoolean("Key_Enable_TTS", false);
                        cancelTTS();
                        break;
                    case 2:
                        cancelTTS();
                        break;
                    case 3:
                        playTTS(obj);
                        break;
                    case 4:
                        mPreference.putBoolean("Key_Enable_TTS", true);
                        mSessionViewContainer.onTTSStop();
                        break;
                    default:
                        break;
                }
            }
        });

        mMicrophoneControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button runs the whole cycle. Tapping while idle starts recording, tapping
                // while listening stops it, and tapping while waiting cancels and shows a toast.
                switch (mCurrentTalkStatus) {
                    case TALK_STATUS_IDLE:
                        startTalk();
                        break;
                    case TALK_STATUS_LISTENING:
                        stopTalk();
                        break;
                    case TALK_STATUS_WAITING:
                        cancelTalk();
                        Toast.makeText(mContext, "您取消了录音，请点击麦克风重新录音", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        });

        mKeyBoardSmallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeViewFlipper(1);
            }
        });
        mMicSmallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeViewFlipper(0);
            }
        });
        mSendSmallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input shows a toast and sends nothing. Non-empty text goes to the
                // presentor as custom text, and the field is cleared.
                String message = mCustomMessageEditText.getText().toString();
                if (message != null && !message.equals("")) {
                    if (mTalkServicePresentor != null) {
                        mTalkServicePresentor.putCustomText(message);
                    }
                    mCustomMessageEditText.setText("");
                } else {
                    Toast.makeText(mContext, "输入的内容不能为空", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mCustomMessageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button is enabled only while the field holds at least one character.
                // changeViewFlipper sets the same state when the keyboard pane opens.
                if (s.length() <= 0) {
                    mSendSmallButton.setEnabled(false);
                } else {
                    mSendSmallButton.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Stops any speech before the start tone plays and recording begins. The status becomes
     * LISTENING before the presentor is told, so a click made now maps to stopTalk.
     */
    private void startTalk() {
        LogUtil.d(TAG, "startTalk");
        cancelTTS();
        mCurrentTalkStatus = TALK_STATUS_LISTENING;
        mMicrophoneControl.onRender();
        mMicrophoneControl.setEnabled(true);
        mBeepPlayer.playBeepSound(R.raw.start_tone, false, null);
        if (mTalkServicePresentor != null) {
            mTalkServicePresentor.startTalk();
        }
        if (mListener != null) {
            mListener.onTalkStart();
        }
    }

    /**
     * Stops the start tone and ends recording. The manager then enters the waiting step without
     * waiting for onTalkServiceStop.
     */
    private void stopTalk() {
        LogUtil.d(TAG, "stopTalk");
        mBeepPlayer.stop();
        if (mTalkServicePresentor != null) {
            mTalkServicePresentor.stopTalk();
        }
        waitForRecognitionResult();
    }

    /**
     * Cancels recording and returns the microphone to idle. Any stale result is left to
     * onTalkServiceProtocal.
     */
    private void cancelTalk() {
        LogUtil.d(TAG, "cancelTalk");
        mBeepPlayer.stop();
        if (mTalkServicePresentor != null) {
            mTalkServicePresentor.cancelTalk();
        }
        resetTalk();
    }

    /**
     * Both stopTalk and onTalkServiceStop call this method. The guard makes sure only the first
     * call plays the wait tone and switches the microphone to its processing look.
     */
    private void waitForRecognitionResult() {
        LogUtil.d(TAG, "waitForRecognitionResult");
        if (TALK_STATUS_WAITING != mCurrentTalkStatus) {
            mCurrentTalkStatus = TALK_STATUS_WAITING;
            mBeepPlayer.playBeepSound(R.raw.wait_tone, true, null);
            mMicrophoneControl.onProcess();
            mMicrophoneControl.setEnabled(true);
        }
    }

    /**
     * Accepts only 0 (voice pane) and 1 (keyboard pane), and does nothing if that pane is already
     * shown. Example: if the microphone control is 150 px tall, switching to 1 stores 150 and
     * shrinks the control to 15. Switching back to 0 restores 150 and hides the soft keyboard.
     */
    private void changeViewFlipper(int number) { // 改变viewflipper
        if (number == 0 || number == 1) {
            if (number != mViewFlipper.getDisplayedChild()) {
                mSessionViewContainer.needFullScrollNextTime();
                if (number == 0) {
                    ViewGroup.LayoutParams lp = mMicrophoneControl.getLayoutParams();
                    lp.height = mMicControlHeight;
                    mMicrophoneControl.setLayoutParams(lp);
                    InputMethodManager imm = (InputMethodManager) mContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mCustomMessageEditText.getWindowToken(),
                            0); // 隐藏键盘
                    mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext,
                            R.anim.slide_in_left));
                    mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext,
                            R.anim.slide_out_right));
                    mViewFlipper.setDisplayedChild(number);

                } else {
                    if (mCustomMessageEditText.getText().toString().length() <= 0) {
                        mSendSmallButton.setEnabled(false);

                    } else {
                        mSendSmallButton.setEnabled(true);
                    }

                    // The height is measured here rather than kept from the field's default, so
                    // the voice pane gets back the height the control actually had.
                    mMicControlHeight = mMicrophoneControl.getHeight();
                    ViewGroup.LayoutParams lp = mMicrophoneControl.getLayoutParams();
                    lp.height = mMicControlSmallHeight;
                    mMicrophoneControl.setLayoutParams(lp);
                    mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext,
                            R.anim.slide_in_right));
                    mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext,
                            R.anim.slide_out_left));
                    mViewFlipper.setDisplayedChild(number);
                    mCustomMessageEditText.requestFocus();
                    ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE))
                            .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    /**
     * Does nothing when already idle, so repeated calls from cancelTalk, onTalkServiceProtocal and
     * onDestroy are harmless.
     */
    public void resetTalk() { // 重置录音按钮
        LogUtil.d(TAG, "resetTalk");
        if (mCurrentTalkStatus != TALK_STATUS_IDLE) {
            mCurrentTalkStatus = TALK_STATUS_IDLE;
            mMicrophoneControl.onAviable();
            mMicrophoneControl.setEnabled(true);
        }
    }

    /**
     * Leaving the screen stops speech, tones and any recording in progress. onResume does not
     * start recording again.
     */
    public void onPause() {
        LogUtil.d(TAG, "onPause");
        cancelTTS();
        mBeepPlayer.stop();
        cancelTalk();
    }

    public void onResume() {
        LogUtil.d(TAG, "onResume");
        mBeepPlayer.playBeepSound(R.raw.mute_tone, false, null);
    }

    /**
     * Releases the live session, removes all views, and frees the beep player and microphone
     * control. The manager should not be used after this call.
     */
    public void onDestroy() {
        LogUtil.d(TAG, "onDestroy");
        mTTSListener = null;
        resetTalk();
        if (mCurrentSession != null) {
            mCurrentSession.release();
            mCurrentSession = null;
        }
        mSessionViewContainer.removeAllSessionViews();
        mBeepPlayer.release();
        mMicrophoneControl.onDestroy();
    }

    /**
     * Opening the menu stops speech and any recording, the same as a pause.
     */
    public void onPopupMenu() {
        LogUtil.d(TAG, "onPopupMenu");
        cancelTTS();
        cancelTalk();
    }

    /**
     * Returns true only when a live session was dismissed, so the caller can fall back to default
     * back handling when it returns false. A dismissal tells the presentor with BACK_PROTOCAL and
     * rebuilds the opening answer and function grid. It then cancels recording and speaks that
     * opening answer.
     */
    public boolean onBackPressed() {
        LogUtil.d(TAG, "onBackPressed");
        boolean result = false;
        cancelTTS();
        if (mCurrentSession != null) {
            mCurrentSession.release();
            mCurrentSession = null;
            if (mTalkServicePresentor != null) {
                mTalkServicePresentor.setProtocal(BACK_PROTOCAL);
            }
            mSessionViewContainer.removeAllSessionViews();
            String ttsString = KnowledgeMode.getKnowledgeAnswer(mContext, 10010);
            mSessionViewContainer.addAnswerView(ttsString);
            View view = getFunctionView();
            SessionContainer.addViewNow(view.hashCode());
            mSessionViewContainer.addSessionView(view, false);

            cancelTalk();
            playTTS(ttsString);
            result = true;
        }
        return result;
    }

    /**
     * Rebuilds the function grid only if it was already created; otherwise getFunctionView will
     * build it later.
     */
    public void onNetWorkChanged() { // 网络改变
        LogUtil.d(TAG, "onNetWorkChanged");
        if (mFunctionContainer != null) {
            mFunctionContainer.initFunctionViews();
        }
    }

    /**
     * The presentor is ready, so the microphone switches from unavailable to available. The outer
     * listener is told.
     */
    private void onTalkServiceInitDone() {
        LogUtil.d(TAG, "onTalkServiceInitDone");
        mMicrophoneControl.onAviable();
        mMicrophoneControl.setEnabled(true);
        if (mListener != null) {
            mListener.onTalkServiceInitDone();
        }
    }

    /**
     * Speaks answer 10010, but only when no recording or recognition is in progress.
     */
    public void playHelpTTS() {
        if (mCurrentTalkStatus == TALK_STATUS_IDLE) {
            playTTS(KnowledgeMode.getKnowledgeAnswer(mContext, 10010));
        }
    }

    private void onTalkServiceStart() {
        LogUtil.d(TAG, "onTalkServiceStart");
    }

    /**
     * The presentor ended recording on its own. This plays the stop tone and enters the waiting
     * step, like a tap on the microphone while listening.
     */
    private void onTalkServiceStop() {
        LogUtil.d(TAG, "onTalkServiceStop");
        mBeepPlayer.playBeepSound(R.raw.stop_tone, false, null);
        waitForRecognitionResult();
        // The mic is disabled right away and re-enabled by MESSAGE_VAD_RECORD_STOP after 1000 ms,
        // so taps during the first second after recording ends are ignored.
        Message msg = mSessionManagerHandler.obtainMessage(SessionPreference.MESSAGE_VAD_RECORD_STOP);
        mSessionManagerHandler.sendMessageDelayed(msg, 1000);
        mMicrophoneControl.setEnabled(false);
    }

    private void onTalkServiceCancel() {
        LogUtil.d(TAG, "onTalkServiceCancel");
    }

    /**
     * A result always returns the microphone to idle. The result tone is skipped when the raw text
     * contains the exact substring "type":"WAITING". With a space after the colon the substring
     * does not match and the tone plays.
     */
    private void onTalkServiceProtocal(String protocal) {
        LogUtil.d(TAG, "onTalkProtocal protocal=" + protocal);
        resetTalk();
        if (protocal != null && protocal.indexOf("\"type\":\"WAITING\"") < 0) {
            mBeepPlayer.playBeepSound(R.raw.result_tone, false, null);
        }
        createSession(protocal);
    }

    /**
     * Parses the protocol and picks a session class from its "type". A "domain" of SESSION_BEGIN
     * clears all views when the preference allows it, even if the type is not listed later.
     */
    private void createSession(String protocal) { // 创建场景
        LogUtil.d(TAG, protocal);
        JSONObject obj = JsonTool.parseToJSONObject(protocal);
        BaseSession base = null;
        boolean isNeedClear = true;
        if (obj != null) {
            String sessionStatus = JsonTool.getJsonValue(obj, "domain", "");
            if ("SESSION_BEGIN".equals(sessionStatus)) {
                if (mPreference.getEnableCleanViewWhenSessionBegin()) {
                    mSessionViewContainer.removeAllSessionViews();
                }
            }
            String type = JsonTool.getJsonValue(obj, "type", "");
            if ("SOME_NUMBERS".equals(type)) {
                base = new MultipleNumbersShowSession(mContext, mSessionManagerHandler);

            } else if ("SOME_PERSON".equals(type)) {
                base = new MultiplePersonsShowSession(mContext, mSessionManagerHandler);

            } else if ("ONE_NUMBER".equals(type)) {
                base = new CallConfirmShowSession(mContext, mSessionManagerHandler);

            } else if ("CALL_OK".equals(type)) {
                base = new CallShowSession(mContext, mSessionManagerHandler);

            } else if ("INPUT_FREETEXT_SMS".equals(type)) {
                // Follow-up SMS input reuses the live SMS input session instead of building a new
                // one. The flag is set so it does not add its text view again, and temporary views
                // are kept.
                if (mCurrentSession != null && mCurrentSession instanceof SmsInputShowSession) {
                    base = mCurrentSession;
                    base.mIsNeedAddTextView = false;
                    isNeedClear = false;
                } else {
                    base = new SmsInputShowSession(mContext, mSessionManagerHandler);
                }

            } else if ("CONTACT_SHOW".equals(type)) {
                base = new ContactShowSession(mContext, mSessionManagerHandler);

            } else if ("SMS_OK".equals(type)) {
                base = new SmsShowSession(mContext, mSessionManagerHandler);

            } else if ("INPUT_FREETEXT_WEIBO".equals(type)) {
                // Follow-up Weibo input is handled the same way as SMS input: same session, no
                // repeated text view, views kept.
                if (mCurrentSession != null && mCurrentSession instanceof WeiBoInputShowSession) {
                    base = mCurrentSession;
                    base.mIsNeedAddTextView = false;
                    isNeedClear = false;
                } else {
                    base = new WeiBoInputShowSession(mContext, mSessionManagerHandler);
                }

            } else if ("CONFIRM_WEIBO".equals(type)) {
                base = new WeiBoShowSession(mContext, mSessionManagerHandler);

            } else if ("WAITING".equals(type)) {
                base = new WaitingSession(mContext, mSessionManagerHandler);

            } else if ("WEATHER_SHOW".equals(type)) {
                base = new WeatherShowSession(mContext, mSessionManagerHandler);

            } else if ("WEB_SHOW".equals(type)) {
                base = new WebShowSession(mContext, mSessionManagerHandler);

            } else if ("TRANSLATION_SHOW".equals(type)) {
                base = new TranslationShowSession(mContext, mSessionManagerHandler);

            } else if ("STOCK_SHOW".equals(type)) {
                base = new StockShowSession(mContext, mSessionManagerHandler);

            } else if ("MUSIC_SHOW".equals(type)) {
                base = new MusicShowSession(mContext, mSessionManagerHandler);

            } else if ("PROG_RECOMMEND".equals(type)) {
                base = new ProgRecommendSession(mContext, mSessionManagerHandler);

            } else if ("PROG_SEARCH_RESULT".equals(type)) {
                base = new ProgSearchResultSession(mContext, mSessionManagerHandler);

            } else if ("CHANNEL_PROG_LIST".equals(type)) {
                base = new ChannelProgListSession(mContext, mSessionManagerHandler);

            } else if ("ROUTE_SHOW".equals(type)) {
                base = new RouteShowSession(mContext, mSessionManagerHandler);

            } else if ("POSITION_SHOW".equals(type)) {
                base = new PositionShowSession(mContext, mSessionManagerHandler);

            } else if ("APP_LAUNCH".equals(type)) {
                base = new AppLaunchSession(mContext, mSessionManagerHandler);

            } else if ("APP_UNINSTALL".equals(type)) {
                base = new AppUninstallSession(mContext, mSessionManagerHandler);

            } else if ("APP_EXIT".equals(type)) {
                base = new AppExitSession(mContext, mSessionManagerHandler);

            } else if ("SETTING".equals(type)) {
                base = new SettingSession(mContext, mSessionManagerHandler);

            } else if ("REMINDER_SHOW".equals(type)) {
                base = new ReminderConfirmSession(mContext, mSessionManagerHandler);

            } else if ("REMINDER_OK".equals(type)) {
                base = new ReminderOkSession(mContext, mSessionManagerHandler);

            } else if ("TALK_SHOW".equals(type) || "INPUT_CONTACT".equals(type) || "INPUT_MSG_CONTENT".equals(type)
                    || "Translate".equals(type) || type.endsWith("_CANCEL")) {
                // Plain answers (prompts, cancels, a failed translation) share one session class.
                base = new TalkShowSession(mContext, mSessionManagerHandler);

            } else if ("POI_SHOW".equals(type)) {
                // A live POI session is reused and its views are kept. Unlike the input sessions,
                // mIsNeedAddTextView is left unchanged.
                if (mCurrentSession != null && mCurrentSession instanceof PoiShowSession) {
                    base = mCurrentSession;
                    isNeedClear = false;
                } else {
                    base = new PoiShowSession(mContext, mSessionManagerHandler);
                }

            } else if ("MULTIPLE_SHOW".equals(type)) {
                base = new MultipleShowSession(mContext, mSessionManagerHandler);
            } else if("ERROR_SHOW".equals(type)){
            	base = new ErrorShowSession(mContext, mSessionManagerHandler);
            }
        }

        // An unparsable protocol or an unlisted type leaves the current session and all views as
        // they are. A replaced session is released.
        if (base != null) {
            if (isNeedClear) {
                mSessionViewContainer.clearTemporaryViews();
            }
            // A reused session is the same object as base, so it is not released before it
            // receives the new protocol.
            if (mCurrentSession != null && mCurrentSession != base) {
                mCurrentSession.release();
            }
            mCurrentSession = base;
            // The session gets the parsed object, not the raw string, and builds its views from
            // it.
            mCurrentSession.putProtocol(obj);
        }
    }

    /**
     * Creates one FunctionContainer on first use and refreshes its views on every call. The same
     * instance is added again each time the opening screen is rebuilt.
     */
    public FunctionContainer getFunctionView() {
        if (mFunctionContainer == null) {
            mFunctionContainer = new FunctionContainer(mContext);
            mFunctionContainer.setFunctionListener(mFunctionListener);
        }

        mFunctionContainer.initFunctionViews();
        return mFunctionContainer;
    }

    /**
     * A function-button click behaves like back: it dismisses any live session and returns to the
     * function grid.
     */
    public void onFunctionClick() {
        onBackPressed();
    }

    // activityresult
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCurrentSession != null) {
            mCurrentSession.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setListener(ISessionManagerListener listener) {
        mListener = listener;
    }

    /**
     * A non-idle status means speech may be running, so it is cancelled before the new text
     * starts. Setting BUFFER before the player reports anything means a cancelTTS that follows
     * right away still reaches the application.
     */
    private void playTTS(String tts) {
        LogUtil.d(TAG, "playTTS STATUS:" + mCurrentTTSStatus + "; tts:" + tts);
        if (mApplication != null) {
            if (mCurrentTTSStatus != TTS_STATUS_IDLE) {
                mApplication.cancelTTS();
            }
            mCurrentTTSStatus = TTS_STATUS_BUFFER;
            mApplication.playTTS(tts);
        }
    }

    /**
     * Skips the call when the copied status is IDLE. The status itself goes back to IDLE only
     * through the player's onCancel callback.
     */
    private void cancelTTS() {
        LogUtil.d(TAG, "stopTTS STATUS:" + mCurrentTTSStatus);
        if (mApplication != null && mCurrentTTSStatus != TTS_STATUS_IDLE) {
            mApplication.cancelTTS();
        }
    }

    /**
     * Builds an SMS-send protocol for the given contact and posts it as message 1016, so the
     * presentor receives it on the handler's thread. The arguments are passed as message, phone,
     * name to match the placeholders {0} message, {1} number and {2} name in the template.
     */
    public void replySms(String name, String phone) {
        LogUtil.i("Test", "replySms : " + name + " phone : " + phone);
        String message = "发短信给" + name;
        String format = "[{\"rc\":\"0\",\"id\":\"test_id\",\"message\":\"{0}\",\"domain\":\"SMS\",\"code\":\"SMS_SEND\",\"hasAnswer\":false,\"semantic\":{\"intent\":{\"number\":\"{1}\",\"name\": \"{2}\",\"code\":\"SMS_SEND\",\"codeUnsupportedText\":\"暂不支持发送短信操作\"}},\"unsupportedText\":\"很抱歉，暂不支持发短信功能模块，请参考帮助尝试其他指令\",\"codeUnsupportedText\":\"暂不支持发送短信操作\",\"history\":\"SMS\"}]";
        String replyMessage = DataTool.formatString(format, message, phone, name);
        Message msg = mSessionManagerHandler.obtainMessage(1016);
        msg.obj = replyMessage;
        mSessionManagerHandler.sendMessage(msg);
    }

    /**
     * The current talk status picks start, stop or cancel, the same mapping as a microphone tap.
     * The chosen step is posted to the handler and runs on its thread later.
     */
    public void startHeadsetTTS() {

        if (mCurrentTalkStatus == TALK_STATUS_IDLE) {
            Message msg = mSessionManagerHandler.obtainMessage(SessionPreference.MESSAGE_START_TALK);
            mSessionManagerHandler.sendMessage(msg);
        } else if (mCurrentTalkStatus == TALK_STATUS_LISTENING) {
            Message msg = mSessionManagerHandler.obtainMessage(SessionPreference.MESSAGE_STOP_TALK);
            mSessionManagerHandler.sendMessage(msg);
        } else if (mCurrentTalkStatus == TALK_STATUS_WAITING) {
            Message msg = mSessionManagerHandler.obtainMessage(SessionPreference.MESSAGE_CANCEL_TALK);
            mSessionManagerHandler.sendMessage(msg);
        }
    }

    /**
     * Same check and call as cancelTTS, exposed publicly. The status is likewise left for the
     * player callbacks to reset.
     */
    public void mediaPlaycancelTTS() {

        LogUtil.d(TAG, "stopTTS STATUS:" + mCurrentTTSStatus);
        if (mApplication != null && mCurrentTTSStatus != TTS_STATUS_IDLE) {
            mApplication.cancelTTS();
        }
    }

}
