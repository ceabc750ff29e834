/*
 * Hosts the voice assistant's main screen: a SessionManager drives the conversation container,
 * microphone control and view flipper, while this class handles the slide-out side menu, the
 * network-status bar and a first-run guide pager. It also fronts a bound music playback service.
 * The session listener's search results start or feed that service, the service's broadcast events
 * update a popup window and a status row, and onPause uses preferences to decide whether to stop
 * playback or only unbind. onResume and onPause register and release headset receivers, Bluetooth
 * SCO routing and a notification as a pair, so a change on one side must be matched on the other.
 * Fields such as mPlayList, mPlayIndexChange, mMusicService and mMenuOpenFlag are shared by
 * several callbacks that all run on the main thread.
 */
package cn.gardario.ishuoshuo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.gardario.common.util.LogUtil;
import cn.gardario.ishuoshuo.media.MusicPlaybackService;
import cn.gardario.ishuoshuo.media.PlayList;
import cn.gardario.ishuoshuo.media.Track;
import cn.gardario.ishuoshuo.net.Network;
import cn.gardario.ishuoshuo.oem.RomDevice;
import cn.gardario.ishuoshuo.preference.PrivatePreference;
import cn.gardario.ishuoshuo.preference.UMengPreference;
import cn.gardario.ishuoshuo.preference.UserPreference;
import cn.gardario.ishuoshuo.service.bt.MediaHeadsetReceiver;
import cn.gardario.ishuoshuo.service.sms.SmsInBoxActivity;
import cn.gardario.ishuoshuo.service.sms.SmsNewReceiveService;
import cn.gardario.ishuoshuo.session.ISessionManagerListener;
import cn.gardario.ishuoshuo.session.SessionManager;
import cn.gardario.ishuoshuo.view.MicrophoneControl;
import cn.gardario.ishuoshuo.view.MusicPopupWindow;
import cn.gardario.ishuoshuo.view.SessionContainer;
import cn.gardario.ishuoshuo.widget.ViewPager;
import cn.gardario.vui.assistant.IDataControl;

/**
 * Only suppresses API-level lint checks; the SCO calls in onResume and onPause still test SDK_INT
 * against FROYO at run time.
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";
    /**
     * Preference key holding whether music was playing at the last pause; onResume reads it to
     * restart and rebind the playback service.
     */
    private static final String IS_MUSIC_PLAYING = "IS_MUSIC_PLAYING";
    private View mViewHeader;
    private View mViewNetWorkStatus;
    private View mViewNetWorkStatusBar;
    private View mViewMain;
    private View mViewMenu;
    private View mViewMenuFill;
    private ImageButton mBtnMenuItemFunction;
    private ImageButton mBtnMenuItemMemo;
    private ImageButton mBtnMenuItemSettings;
    private ImageButton mBtnMenuItemSms;
    private ViewFlipper mViewFlipper;
    /**
     * Menu width in pixels, from a dimension resource; both menu animations shift the main view by
     * exactly this distance.
     */
    private int mMenuWidth;
    private TranslateAnimation mMenuTranslateAnimationLeft;
    private TranslateAnimation mMenuTranslateAnimationRight;
    /**
     * One indicator per guide page, in the same order as the pager's children.
     */
    private ImageView[] mGuideIndicators;
    private ViewPager mViewPager;
    private LinearLayout mPointLayout;
    private Button mGuideStartMainBtn;
    private RelativeLayout mGuideViewLayout;
    /**
     * Number of guide pages, taken from the pager's child count in initGuideView; it bounds every
     * index passed to setcurrentPoint.
     */
    private int mGuideViewCount;
    /**
     * Index of the indicator currently shown disabled, which marks the visible guide page.
     */
    private int mCurrentIndicatorIndex;

    private TextView mTextViewNetWorkChangeContent;
    private TextView mTextViewMemoNumber;
    private ImageButton mBtnMenu;
    private MicrophoneControl mMicrophoneControl;
    private LinearLayout mStatusContainer;
    private SessionContainer mSessionContainer;
    private SessionManager mSessionManager = null;
    /**
     * True while the menu is open. Only onAnimationEnd flips it, so while a slide animation runs
     * it still holds the state from before the animation.
     */
    private boolean mMenuOpenFlag = false;
    private LinearLayout mMusicStatusView;
    private MusicPopupWindow mMusicPopupWindow;
    /**
     * Index of the selected track in mPlayList, or -1 for no selection since the last pause; the
     * progress handler treats -1 together with a null service as a cue to rebind.
     */
    private int mPlayIndexChange = -1;
    /**
     * Playlist shown in the popup; it comes from a music search or from the running service, and
     * onPause clears it.
     */
    private PlayList mPlayList;
    private MusicPlaybackService mMusicService;
    /**
     * True from a bindService call until the matching unbindService; every unbind checks it first
     * so an unbound connection is never released twice.
     */
    private boolean mServiceBinderFlag;
    private NotificationManager mNotificationManager;
    private String mMusicPlayedTitle;
    /**
     * When set, the next popup dismissal skips showing the status row and clears this flag.
     */
    private boolean mPlayOnError;
    /**
     * Set when a menu item is tapped and reset on every resume; while set, onPause leaves the
     * audio mode and SCO routing unchanged.
     */
    private boolean mMenuItemClicked;
    private UserPreference mPreferenceAction;
    /**
     * Playing state as last reported by service broadcasts or restored from preferences; the
     * popup's dismiss handler shows the status row only while it is true.
     */
    private boolean mIsMusicPlaying;
    private boolean mFirstPlayed;
    /**
     * A new instance is registered on every resume and unregistered on every pause.
     */
    HeadsetTTSReceiver mHeadsetReceiver;
    /**
     * Exists only while the media-button mode preference is on; onPause unregisters it and sets it
     * back to null.
     */
    MediaHeadsetReceiver mMediaHeadsetReceiver;
    IntentFilter mHeadsetTTsFilter;
    private String mReplyNumber;
    private String mReplyName;
    /**
     * Extra carrying a reply target: element 0 is the number and element 1 the name.
     */
    private String[] mResultSms;
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_include_layout);

        DisplayMetrics dm = new DisplayMetrics();
        // The display size is stored in static preference fields so other classes can read it;
        // image limits use the larger side, e.g. 480x800 gives 800 for both max width and max
        // height.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        PrivatePreference.SCREEN_WIDTH = dm.widthPixels;
        PrivatePreference.SCREEN_HEIGHT = dm.heightPixels;
        PrivatePreference.WEIBO_IMAGE_MAX_WIDTH = PrivatePreference.WEIBO_IMAGE_MAX_HEIGHT = Math
                .max(PrivatePreference.SCREEN_WIDTH, PrivatePreference.SCREEN_HEIGHT);

        // This receiver is registered here and only unregistered in onDestroy, so music and
        // connectivity events still arrive while the activity is paused.
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.gardario.intent.action.CONNECTIVITY_CHANGE");
        filter.addAction("EVENT_MUSIC_ONBUFF");
        filter.addAction("EVENT_MUSIC_ONPLAY");
        filter.addAction("EVENT_MUSIC_ONPAUSE");
        filter.addAction("EVENT_MUSIC_ONSTOP");
        filter.addAction("EVENT_MUSIC_ONSELECT");
        filter.addAction("EVENT_MUSIC_ONERROR");
        filter.addAction("EVENT_MUSIC_ONUPDATE_BUFFER");
        filter.addAction("EVENT_MUSIC_ONUPDATE_PROGRESS");
        // Priority affects only ordered broadcasts; for normal broadcasts it does not change
        // delivery.
        filter.setPriority(10000);
        registerReceiver(mBroadcastReceiver, filter);

        // Order matters: findViews must run before setListeners and init, and init creates
        // mSessionManager, which the reply-SMS and help-TTS steps below depend on.
        UMengPreference.init(this);
        findViews();
        setListeners();
        init();
        //得到保存在首选项文件中的键值对内容
        mPreferenceAction = new UserPreference(this);
        //短信回复
        Intent smsIntent = getIntent();
        mResultSms = smsIntent.getStringArrayExtra("replySms");
        // Only a two-element array counts as a reply request; a missing extra or any other length
        // is ignored.
        if (mResultSms != null && mResultSms.length == 2) {
            mReplyNumber = mResultSms[0];
            mReplyName = mResultSms[1];
            mSessionManager.replySms(mReplyName, mReplyNumber);
        }
        //判断是否第一次打开应用程序，初始化引导卡片
        String version = mPreferenceAction.getString("Key_Soft_Version", "");
        // The guide is always set up. It is hidden at once when a version string was stored by the
        // guide's start button, and in that case help TTS plays now; otherwise it waits for that
        // button.
        initGuideView();
        if (!TextUtils.isEmpty(version)) {
            mGuideViewLayout.setVisibility(View.GONE);
            mSessionManager.playHelpTTS();
        }
    }
    
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls, including the one just below, see
        // the new extras rather than the launch intent.
        setIntent(intent);
        Intent smsIntent = getIntent();
        mResultSms = smsIntent.getStringArrayExtra("replySms");
        if (mResultSms != null && mResultSms.length == 2) {
            LogUtil.i("Test", "mResultSms is not null");
            mReplyNumber = mResultSms[0];
            mReplyName = mResultSms[1];
            mSessionManager.replySms(mReplyName, mReplyNumber);
        }
        // With media-button mode on, a pause command is broadcast on the music-service command
        // action so a player listening on that action stops and leaves the media buttons to this
        // app.
        boolean isHeadsetModeOn = mPreferenceAction.getBoolean("KEY_Enable_Media_Button", false);
        if (isHeadsetModeOn){
            Intent i = new Intent("com.android.music.musicservicecommand");
            i.putExtra("command", "pause");
            sendBroadcast(i);
        }
    }

//绑定layout组件属性
//获取XML对应的控件的实例
    private void findViews() {
        mViewHeader = findViewById(R.id.linearLayoutHeader);
        mViewNetWorkStatus = findViewById(R.id.linearLayoutNetWorkStatus);
        mViewNetWorkStatusBar = findViewById(R.id.linearLayoutNetWorkStatusBar);
        mViewMain = findViewById(R.id.linearLayoutMainView);
        mViewMenu = findViewById(R.id.linearLayoutMenu);
        mViewMenuFill = findViewById(R.id.viewMenuFill);
        mViewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);

        // The function button is looked up in the header, while the other menu items are looked up
        // in the menu view.
        mBtnMenuItemFunction = (ImageButton) mViewHeader.findViewById(R.id.menuItemFunction);
        mBtnMenuItemMemo = (ImageButton) mViewMenu.findViewById(R.id.menuItemMemo);
        mBtnMenuItemSettings = (ImageButton) mViewMenu.findViewById(R.id.menuItemSettings);
        mTextViewMemoNumber = (TextView) mViewMenu.findViewById(R.id.textViewMemoNumber);
        mTextViewNetWorkChangeContent = (TextView) mViewNetWorkStatusBar
                .findViewById(R.id.textViewNetWorkSatusContent);

        mStatusContainer = (LinearLayout) findViewById(R.id.linearLayoutStatusContainer);
        mSessionContainer = (SessionContainer) findViewById(R.id.sessionContainer);
        mBtnMenu = (ImageButton) findViewById(R.id.imageButtonMenu);
        mMicrophoneControl = (MicrophoneControl) findViewById(R.id.microphoneControl);
        mBtnMenuItemSms = (ImageButton) mViewMenu.findViewById(R.id.menuItemSms);
    }
    
    private void setListeners() {
        mViewNetWorkStatus.setOnClickListener(mOnClickListener);
        mViewNetWorkStatusBar.setOnClickListener(mOnClickListener);
        mBtnMenu.setOnClickListener(mOnClickListener);
        mViewMenuFill.setOnTouchListener(mMenuFillTouchListener);
        mViewMenu.setOnTouchListener(mMenuFillTouchListener);
        mBtnMenuItemFunction.setOnClickListener(mOnClickListener);
        mBtnMenuItemMemo.setOnClickListener(mOnClickListener);
        mBtnMenuItemSettings.setOnClickListener(mOnClickListener);
        mBtnMenuItemSms.setOnClickListener(mOnClickListener);
    }
//初始化功能，菜单，音量控制，自定义动画， 注册监听者
    private void init() {
        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        mMenuWidth = getResources().getDimensionPixelSize(R.dimen.menu_width);
        // Opening slides the main view from 0 to -mMenuWidth and closing slides it back; fillAfter
        // keeps the end position, and both animations share one listener that tracks the open
        // state.
        mMenuTranslateAnimationLeft = new TranslateAnimation(0, -mMenuWidth, 0, 0);
        mMenuTranslateAnimationLeft.setDuration(200);
        mMenuTranslateAnimationLeft.setFillAfter(true);
        mMenuTranslateAnimationLeft.setAnimationListener(mTranslateAnimationListener);

        mMenuTranslateAnimationRight = new TranslateAnimation(-mMenuWidth, 0, 0, 0);
        mMenuTranslateAnimationRight.setDuration(200);
        mMenuTranslateAnimationRight.setFillAfter(true);
        mMenuTranslateAnimationRight.setAnimationListener(mTranslateAnimationListener);

        // The session manager takes ownership of the conversation views; its listener below routes
        // talk-start and music-search events back into this activity.
        mSessionManager = new SessionManager(this, mSessionContainer, mMicrophoneControl, mViewFlipper);
        mSessionManager.setListener(mSessionManagerListener);
    }
    
    private View.OnTouchListener mMenuFillTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean consumed = false;
            // Only ACTION_DOWN closes the menu and is consumed; moves and ups fall through
            // unconsumed.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                closeMenu();
                consumed = true;
            }
            return consumed;
        }
    };
    
    private Animation.AnimationListener mTranslateAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            // At start the flag still holds the old state, so false means an opening slide; the
            // menu is made visible before the main view moves off it.
            if (!mMenuOpenFlag) {
                mViewMenu.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Each finished slide toggles the state; after a closing slide the menu is hidden so
            // it takes no touches behind the main view.
            mMenuOpenFlag = !mMenuOpenFlag;
            if (!mMenuOpenFlag) {
                mViewMenu.setVisibility(View.GONE);
            }
        }
    };
    
    private void openMenu() {
        LogUtil.e(TAG, "openMenu");
        // Notifies the session manager, swaps the button icon, and blocks scrolling and the
        // microphone while the menu covers the conversation.
        mSessionManager.onPopupMenu();
        mBtnMenu.setImageResource(R.drawable.btn_menu_open_bg);
        mSessionContainer.setScrollingEnabled(false);
        mMicrophoneControl.setEnabled(false);
        // Raising the menu while open and the main view while closed decides which of the
        // overlapping views gets touches.
        mViewMenu.bringToFront();
        IDataControl dataControl = ((MainApplication) getApplication()).getDataControl();
        // The badge shows memos still to do as of now; with no data control the count is 0, which
        // hides the badge.
        updateMemoNumber(dataControl != null ? dataControl.getToDoMemoCount(System.currentTimeMillis()) : 0);
        mViewMain.startAnimation(mMenuTranslateAnimationLeft);
    }

    private void closeMenu() {
        LogUtil.e(TAG, "closeMenu");
        mBtnMenu.setImageResource(R.drawable.btn_menu_close_bg);
        mSessionContainer.setScrollingEnabled(true);
        mMicrophoneControl.setEnabled(true);
        mViewMain.bringToFront();
        mViewMain.startAnimation(mMenuTranslateAnimationRight);
    }
    
    /**
     * Status views carry the shared click listener only while attached; removal drops it so a
     * detached view keeps no reference to the listener.
     */
    private void removeStatusView(View view) {
        LogUtil.d(TAG, "removeStatusView");
        mStatusContainer.removeView(view);
        view.setOnClickListener(null);
    }

    private void addStatusView(View view) {
        LogUtil.d(TAG, "addStatusView");
        mStatusContainer.addView(view);
        // Attached status views use the shared click handler, whose music-status case opens the
        // popup below the header.
        view.setOnClickListener(mOnClickListener);
    }
    
    private void updateMusicStatus(String song) {
        // Requires mMusicStatusView to be non-null; every caller creates the row before calling
        // this.
        TextView textViewSong = (TextView) mMusicStatusView
                .findViewById(R.id.textViewMusicSong);
        textViewSong.setText(song);
    }

    private void resetActivity() {
        // The close animation only runs when the menu is open, because closeMenu always starts the
        // slide back.
        if (mMenuOpenFlag) {
            closeMenu();
        }
        if (mMusicPopupWindow != null && mMusicPopupWindow.isShowing()) {
            mMusicPopupWindow.dismiss();
        }
    }
    
    @Override
    protected void onResume() {
        LogUtil.d(TAG, "onResume");
        super.onResume();
        // "app_started" is true from each resume until the matching pause.
        mSessionManager.onResume();
        updateNetWorkStatus();
        mPreferenceAction.putBoolean("app_started", true);
        boolean isHeadsetModeOn = mPreferenceAction.getBoolean("KEY_Enable_Media_Button", false);
        if (isHeadsetModeOn){
            Intent i = new Intent("com.android.music.musicservicecommand");
            i.putExtra("command", "pause");
            sendBroadcast(i);
        }
        //蓝牙
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mMenuItemClicked = false;
        // When SMS speech is enabled, the new-SMS service is started on every resume.
        if (mPreferenceAction.getSMSSpeech()) {
            Intent i = new Intent(this, SmsNewReceiveService.class);
            startService(i); 
        }
        mIsMusicPlaying = mPreferenceAction.getBoolean(IS_MUSIC_PLAYING, false);
        // If music was playing at the last pause, the service is started and rebound;
        // onServiceConnected then sees it playing and restores the playlist and status row.
        if (mIsMusicPlaying) {
            Intent musicIntent = new Intent(this, MusicPlaybackService.class);
            startService(musicIntent);
            bindService(musicIntent, mMusicConnection, Context.BIND_AUTO_CREATE);
            mServiceBinderFlag = true;
        }
        // The notification is built on every resume but posted only when the Bluetooth-connected
        // flag, the Bluetooth mode preference and SDK_INT > FROYO all hold. Audio then goes to the
        // headset over SCO in call mode, and onPause cancels notification id 0.
        boolean isBtConn = isBtConnection();
        Notification n = new Notification();
        n.icon = R.drawable.bt_icon;
        n.tickerText = "Bluetooth is on";
        n.defaults = Notification.DEFAULT_SOUND;
        n.flags = Notification.FLAG_AUTO_CANCEL;
        Intent intent = new Intent("com.yzs.bluetoothtest.closebluetooth");
        // Tapping the notification sends the close-Bluetooth broadcast action through this pending
        // intent.
        PendingIntent pIntent=PendingIntent.getBroadcast(this, 0, intent, 0);  
        n.setLatestEventInfo(this, "Bluetooth is on", "Click to close Bluetooth", pIntent);
        if (isBtConn && mPreferenceAction.getBluetoothMode() && (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.startBluetoothSco();
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            audioManager.setBluetoothScoOn(true);
            mNotificationManager.notify(0, n);
        }
        //耳机
        mHeadsetReceiver = new HeadsetTTSReceiver();
        mHeadsetTTsFilter = new IntentFilter();
        mHeadsetTTsFilter.addAction("com.gardario.ishuoshuo.headset.starttalk");
        mHeadsetTTsFilter.addAction("com.gardario.ishuoshuo.headset.stoptalk");
        registerReceiver(mHeadsetReceiver, mHeadsetTTsFilter);
        //耳机线控按键
        if (isHeadsetModeOn){
            mMediaHeadsetReceiver = new MediaHeadsetReceiver();
            IntentFilter mediaHeadsetFilter = new IntentFilter();
            mediaHeadsetFilter.addAction(Intent.ACTION_MEDIA_BUTTON); 
            mediaHeadsetFilter.setPriority(Integer.MAX_VALUE);
            registerReceiver(mMediaHeadsetReceiver, mediaHeadsetFilter);
        }
    }

    @Override
    protected void onPause() {
        LogUtil.d(TAG, "onPause");
        super.onPause();
        // Routing is torn down when Bluetooth is not connected or its mode is off. SCO stays on if
        // a menu item just opened another screen, and the Bluetooth mode preference is reset to
        // false here.
        if (!isBtConnection() || !mPreferenceAction.getBluetoothMode()){
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO && (audioManager.getMode() != AudioManager.MODE_NORMAL) && !mMenuItemClicked) {
                audioManager.setBluetoothScoOn(false);
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.stopBluetoothSco();
            }
            mNotificationManager.cancel(0);
            mPreferenceAction.setBluetoothMode(false);
        }
        LogUtil.i(TAG, "get preference value :" + mPreferenceAction.getMusicPlayAction());
        // With a bound service: if background playback is off, music stops and is recorded as not
        // playing. Otherwise the current playing state is saved and the service is unbound but
        // keeps running, since it was also started. With no service, not playing is recorded.
        if (null != mMusicService) {
            if (!mPreferenceAction.getMusicPlayAction()) {
                mMusicService.stop();
                mPreferenceAction.putBoolean(IS_MUSIC_PLAYING, false);
            } else {
                mPreferenceAction.putBoolean(IS_MUSIC_PLAYING, mMusicService.isPlaying());
                if (mServiceBinderFlag) {
                    unbindService(mMusicConnection);
                    mServiceBinderFlag = false;
                    mMusicService = null;
                }
            }
        } else {
            mPreferenceAction.putBoolean(IS_MUSIC_PLAYING, false);
        }
        if (mMusicPopupWindow != null && mMusicPopupWindow.isShowing()) {
            mMusicPopupWindow.dismiss();
        }
        // Leaves no status row, selection or playlist behind; the next resume rebuilds them from
        // the service if it is still playing.
        if (mMusicStatusView != null) {
            removeStatusView(mMusicStatusView);
            mMusicStatusView = null;
        }
        mPlayIndexChange = -1;
        mPlayList = null;
        mPreferenceAction.putBoolean("app_started", false);
        // Balances the registration in onResume; the media-button receiver is unregistered only if
        // that resume created it.
        unregisterReceiver(mHeadsetReceiver);
        if (mMediaHeadsetReceiver != null) {
            unregisterReceiver(mMediaHeadsetReceiver);
            mMediaHeadsetReceiver = null;
        }
        boolean phoneCalling = mPreferenceAction.getPhoneState();
        boolean smsSpeeching = mPreferenceAction.getSpeechingSms();
        // The session is paused only when neither a phone call nor an SMS readout is active, so
        // either of those keeps the session running in the background.
        if (!(phoneCalling | smsSpeeching)) {
            mSessionManager.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        // Clears the listener fields and the popup's listener, then unregisters the broadcast
        // receiver from onCreate; the session manager is destroyed last, before super.
        mOnClickListener = null;

        mSessionManagerListener = null;
        unregisterReceiver(mBroadcastReceiver);


        if (mMusicPopupWindow != null) {
            mMusicPopupWindow.setListener(null);
            mMusicPopupWindow = null;
        }
        mMusicPopupWindowListener = null;

        mSessionManager.onDestroy();

        super.onDestroy();
    }
//菜单功能设置，返回
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean consumed = false;
        // Back closes an open menu first, then gives the session manager a chance to consume it.
        // Menu toggles the side menu. Anything unconsumed gets the default Activity handling,
        // which for back closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mMenuOpenFlag) {
                closeMenu();
                consumed = true;
            } else if (mSessionManager.onBackPressed()) {
                consumed = true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (mMenuOpenFlag) {
                closeMenu();
            } else {
                openMenu();
            }
            consumed = true;
        }
        if (!consumed) {
            consumed = super.onKeyUp(keyCode, event);
        }
        return consumed;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the session manager first, since it starts the activities that return
        // them.
        mSessionManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    private MusicPopupWindow.MusicPopupWindowListener mMusicPopupWindowListener = new MusicPopupWindow.MusicPopupWindowListener() {

        @Override
        public void onShow() {
            LogUtil.d(TAG, "onShow");
        }

        @Override
        public void onDismiss() {
            // The status row is attached only while music is playing and it has no parent; adding
            // a view that already has a parent would throw.
            if (!mPlayOnError) {
                if (mMusicStatusView == null) {
                    mMusicStatusView = (LinearLayout) View.inflate(MainActivity.this,
                            R.layout.music_status_view, null);
                }

                if (mMusicStatusView.getParent() == null && mIsMusicPlaying) {
                    addStatusView(mMusicStatusView);
                }
            } else {
                mPlayOnError = false;
            }
        }
    };
    
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // One listener serves the header, menu items, network bar and music status row,
            // switching on view id.
            switch (v.getId()) {
                case R.id.menuItemFunction:
                    mMenuItemClicked = true;
                    // The function button sits in the header and works with the menu closed, so it
                    // closes the menu only when open; the menu items below always live in an open
                    // menu.
                    if (mMenuOpenFlag) {
                        closeMenu();
                    }
                    mSessionManager.onFunctionClick();
                    break;
                case R.id.menuItemMemo:
                    mMenuItemClicked = true;
                    closeMenu();
                    startActivity(new Intent(MainActivity.this, MemoManagementActivity.class));
                    break;
               case R.id.menuItemSms:
                    mMenuItemClicked = true;
                    closeMenu();
                    Intent i = new Intent(MainActivity.this, SmsInBoxActivity.class);
                    startActivity(i);
                    break;
                case R.id.menuItemSettings:
                    mMenuItemClicked = true;
                    closeMenu();
                    startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                    break;
                case R.id.imageButtonMenu:
                    openMenu();
                    break;
                case R.id.linearLayoutNetWorkStatusBar:
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    break;
                case R.id.linearLayoutMusicStatus:
                    // Assumes the popup already exists, as it does whenever the status row has
                    // been attached.
                    mMusicPopupWindow.showAsDropDown(mViewHeader);
                    break;
            }
        }
    };
    
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("cn.gardario.intent.action.CONNECTIVITY_CHANGE".equals(action)) {
                // The network state is rechecked first so updateNetWorkStatus reads the fresh
                // value.
                Network.checkNetworkConnected(context);
                updateNetWorkStatus();
            } else if ("EVENT_MUSIC_ONBUFF".equals(action)) {
                LogUtil.d(TAG, "Music buff...");
                mIsMusicPlaying = true;
                if (mMusicPopupWindow != null) {
                    mMusicPopupWindow.onMusicBuff();
                }
            } else if ("EVENT_MUSIC_ONPLAY".equals(action)) {
                LogUtil.d(TAG, "Music play");
                // Starting playback cancels any speech in progress so the two are not heard over
                // each other.
                mSessionManager.mediaPlaycancelTTS();
                mIsMusicPlaying = true;
                if (mMusicPopupWindow != null) {
                    mMusicPopupWindow.onMusicPlayed();
                }
                // The status text is "title - artist" of the selected track, left unchanged when
                // there is no playlist or no track at that index.
                Track track = mPlayList == null ? null : mPlayList.getTrack(mPlayIndexChange);
                if (track != null) {
                    updateMusicStatus(track.getTitle() + " - " + track.getArtist());
                }
            } else if ("EVENT_MUSIC_ONPAUSE".equals(action)) {
                LogUtil.d(TAG, "Music pause or stop");
                if (mMusicPopupWindow != null) {
                    mMusicPopupWindow.onMusicPaused();
                }
            } else if ("EVENT_MUSIC_ONSTOP".equals(action)) {
                LogUtil.d(TAG, "Music stop");
                mIsMusicPlaying = false;
                if (mMusicPopupWindow != null) {
                    mMusicPopupWindow.onMusicPaused();
                    mMusicPopupWindow.dismiss();
                    if (null != mStatusContainer && null != mMusicStatusView) {
                        removeStatusView(mMusicStatusView);
                    }
                    mMusicPopupWindow.release();
                }
            } else if ("EVENT_MUSIC_ONSELECT".equals(action)) {
                // A selection creates and attaches the status row if needed and shows a buffering
                // placeholder until the play event sets the real title.
                int index = intent.getExtras().getInt("DATA_INT_ONSELECT_INDEX");
                LogUtil.d(TAG, "Music select index:" + index);

                mPlayIndexChange = index;
                Track track = mPlayList == null ? null : mPlayList.getTrack(mPlayIndexChange);
                if (null != track) {

                    if (mMusicStatusView == null) {
                        mMusicStatusView = (LinearLayout) View.inflate(MainActivity.this,
                                R.layout.music_status_view, null);
                    }
                    if (mMusicStatusView.getParent() == null) {
                        addStatusView(mMusicStatusView);
                    }
                    updateMusicStatus("音乐缓冲中...");
                    mMusicPopupWindow.onUpdateTrackChanged(index, track);
                }
            } else if ("EVENT_MUSIC_ONERROR".equals(action)) {
                int error = intent.getExtras().getInt("DATA_INT_ONERROR_ERRORCODE");
                LogUtil.d(TAG, "Music error code:" + error);
                if (mMusicPopupWindow != null) {
                    mMusicPopupWindow.onUpdateTrackStreamError(error);
                }
            } else if ("EVENT_MUSIC_ONUPDATE_BUFFER".equals(action)) {
                // Buffer percentage and progress time/duration are passed straight to the popup if
                // one exists.
                int percent = intent.getExtras().getInt(
                        "DATA_INT_ONUPDATE_BUFFER_PERCENT");
                LogUtil.d(TAG, "Music buffer percent:" + percent);
                if (mMusicPopupWindow != null) {
                    mMusicPopupWindow.onUpdateTrackBuffering(percent);
                }
            } else if ("EVENT_MUSIC_ONUPDATE_PROGRESS".equals(action)) {
                Bundle extras = intent.getExtras();
                int time = extras.getInt("DATA_INT_ONUPDATE_PROGRESS_TIME");
                int duration = extras.getInt("DATA_INT_ONUPDATE_PROGRESS_DURATION");
                if (mMusicPopupWindow != null) {
                    mMusicPopupWindow.onUpdateTrackProgress(time, duration);
                }
                // Progress with no selection and no service means a service still running after
                // this activity unbound in onPause; rebinding lets onServiceConnected rebuild the
                // popup and status row.
                if (mPlayIndexChange == -1 && mMusicService == null) {
                    Intent musicIntent = new Intent(MainActivity.this, MusicPlaybackService.class);
                    bindService(musicIntent, mMusicConnection, Context.BIND_AUTO_CREATE);
                    mServiceBinderFlag = true;
                    startService(musicIntent);
                }
            }
        }
    };
    
    private ServiceConnection mMusicConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast only works because the service returns its local MusicBinder, so it runs in
            // the same process.
            MusicPlaybackService.MusicBinder binder = (MusicPlaybackService.MusicBinder) service;
            mMusicService = binder.getService();
            boolean isPlaying = mMusicService.isPlaying();
            LogUtil.i("Test", "onServiceConnected is playing :" + isPlaying);
            Track track;
            // A playing service is the source of truth: its playlist and current track restore the
            // UI, and the popup and status row are created together when the row is missing. A
            // stopped service is the music-search path: the activity's playlist is pushed and
            // playback starts.
            if (isPlaying) {
                mPlayList = mMusicService.getPlayList();
                if (mMusicStatusView == null) {
                    mMusicPopupWindow = new MusicPopupWindow(MainActivity.this);
                    mMusicStatusView = (LinearLayout) View.inflate(MainActivity.this,
                            R.layout.music_status_view, null);
                    mMusicPopupWindow.setListener(mMusicPopupWindowListener);
                    mMusicPopupWindow.setMusicPopWindowCallback(mMusicPopWinCallback);
                    mMusicPopupWindow.setOutsideTouchable(true);
                }

                if (mMusicStatusView.getParent() == null) {
                    addStatusView(mMusicStatusView);
                }
                if (mPlayList != null) {
                    mMusicService.setPlayList(mPlayList);
                    mMusicPopupWindow.updateMusicList(mPlayList);
                }
                track = mMusicService.getCurrentPlayTrack();
                if (track != null) {
                    updateMusicStatus(track.getTitle() + " - " + track.getArtist());
                    LogUtil.i("Test", "track.getTitle() :" + track.getTitle()
                            + " track.getArtist() :" + track.getArtist());
                }
            } else {
                if (mPlayList != null) {
                    mMusicService.setPlayList(mPlayList);
                    mMusicPopupWindow.updateMusicList(mPlayList);
                }
                mMusicService.startPlay();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.i("Test", "MainActivity onServiceDisconnected");
            // This runs only when the service connection is lost; the binding remains, so
            // mServiceBinderFlag is left as it is for the later unbind.
            mMusicService = null;
        }
    };
    
    private MusicPopupWindow.MusicPopWindowCallback mMusicPopWinCallback = new MusicPopupWindow.MusicPopWindowCallback() {

        @Override
        public void prev() {
            // Transport buttons do nothing while no service is bound.
            if (mMusicService != null) {
                mMusicService.pre();
            }
        }

        @Override
        public void play() {
            if (mMusicService != null) {
                mMusicService.play();
            }
        }

        @Override
        public void next() {
            if (mMusicService != null) {
                mMusicService.next();
            }
        }

        @Override
        public void setCurrentPlayedIndex(int pos) {
            // A list choice records the index, updates the status text from mPlayList and asks the
            // service to play that item.
            if (mMusicStatusView == null) {
                mMusicStatusView = (LinearLayout) View.inflate(MainActivity.this,
                        R.layout.music_status_view, null);
            }
            mPlayIndexChange = pos;
            Track track = mPlayList.getTrack(mPlayIndexChange);
            updateMusicStatus(track.getTitle() + " - " + track.getArtist());
            if (null != mMusicService) {
                mMusicService.setChooseItemToPlay(mPlayIndexChange);
            }
        }
    };
    
    private ISessionManagerListener mSessionManagerListener = new ISessionManagerListener() {

        @Override
        public void onTalkServiceInitDone() {
            LogUtil.d(TAG, "onTalkServiceInitDone");
            // Once the talk service is ready it gets the current network state.
            mSessionManager.onNetWorkChanged();
        }

        @Override
        public void onTalkStart() {
            LogUtil.d(TAG, "onTalkStart");
            // A voice session stops the music, tears down the popup and status row, and unbinds so
            // speech input is not mixed with playback.
            if (mMusicService != null) {
                mMusicService.stop();
            }
            if (mMusicPopupWindow != null) {
                mMusicPopupWindow.dismiss();
                if (null != mStatusContainer && null != mMusicStatusView) {
                    removeStatusView(mMusicStatusView);
                }
                mMusicPopupWindow.release();
            }
            if (mServiceBinderFlag) {
                unbindService(mMusicConnection);
                mServiceBinderFlag = false;
                mMusicService = null;
            }
        }

        @Override
        public void onMusicSearchDone(PlayList playList) {
            // A new search resets the selection to the first track. The popup is created once and
            // reused. With no service, bind-and-start leads to onServiceConnected, which pushes
            // the list and starts playing; with a service, the list is pushed directly.
            mPlayList = playList;
            mPlayIndexChange = 0;

            mPlayOnError = false;
            if (mMusicPopupWindow == null) {
                mMusicPopupWindow = new MusicPopupWindow(MainActivity.this);
                mMusicPopupWindow.setListener(mMusicPopupWindowListener);
                mMusicPopupWindow.setMusicPopWindowCallback(mMusicPopWinCallback);
            }
            if (mMusicService == null) {
                Intent musicIntent = new Intent(MainActivity.this, MusicPlaybackService.class);
                bindService(musicIntent, mMusicConnection, Context.BIND_AUTO_CREATE);
                mServiceBinderFlag = true;

                startService(musicIntent);
            } else {
                mMusicService.setPlayList(mPlayList);
                mMusicService.startPlay();
            }

            mMusicPopupWindow.updateMusicList(mPlayList);
            mMusicPopupWindow.showAsDropDown(mViewHeader);
        }
    };

    private void updateNetWorkStatus() {
        // Without a connection the bar is shown with a warning text, with a connection it is
        // hidden; the session manager is told in both cases.
        if (null != mViewNetWorkStatus) {
            int visibility = mViewNetWorkStatus.getVisibility();
            if (!Network.hasNetWorkConnect()) {
                if (visibility == View.GONE) {
                    mViewNetWorkStatus.setVisibility(View.VISIBLE);
                }
                mTextViewNetWorkChangeContent.setText("当前网络连接异常，部分功能将无法使用~");
            } else {
                mViewNetWorkStatus.setVisibility(View.GONE);
            }
            if (mSessionManager != null) {
                mSessionManager.onNetWorkChanged();
            }
        }
    }
    
    private void updateMemoNumber(int memoNumber) {
        // The badge is shown only for positive counts; zero or negative hides it.
        if (memoNumber > 0) {
            mTextViewMemoNumber.setText(String.valueOf(memoNumber));
            mTextViewMemoNumber.setVisibility(View.VISIBLE);
        } else {
            mTextViewMemoNumber.setVisibility(View.GONE);
        }
    }
    
    private boolean isBtConnection(){
        // Reads the "bluetooth_connect" flag from default shared preferences, false when absent.
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("bluetooth_connect",false);
    }
   
    private void initGuideView() {
        mGuideViewLayout = (RelativeLayout) findViewById(R.id.guide_view_layout); 
        mGuideStartMainBtn = (Button) mGuideViewLayout.findViewById(R.id.startBtn);
        mPointLayout = (LinearLayout) mGuideViewLayout.findViewById(R.id.llayout);
        mViewPager = (ViewPager) mGuideViewLayout.findViewById(R.id.ScrollLayout);
        
        // Precondition: the indicator layout holds at least as many ImageView children as the
        // pager has pages, in the same order, or the casts and lookups below fail.
        mGuideViewCount = mViewPager.getChildCount();
        mGuideIndicators = new ImageView[mGuideViewCount];
        for (int i = 0; i < mGuideViewCount; i++) {
            mGuideIndicators[i] = (ImageView) mPointLayout.getChildAt(i);
            mGuideIndicators[i].setEnabled(true);
            mGuideIndicators[i].setTag(i);
        }
        
        mCurrentIndicatorIndex = 0;
        // For three pages, indicators 1 and 2 are enabled and 0 is disabled to mark the first
        // page.
        mGuideIndicators[mCurrentIndicatorIndex].setEnabled(false);
        mViewPager.SetOnViewChangeListener(mPageViewChangeListen);
        
        mGuideStartMainBtn.setOnClickListener(mViewClickLiten);
    }    
    
    private ViewPager.OnViewChangeListener mPageViewChangeListen = new ViewPager.OnViewChangeListener() { 
        @Override
        public void OnViewChange(int viewIndex) { 
            setcurrentPoint(viewIndex);
        }
    }; 
    
    private View.OnClickListener mViewClickLiten = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            // Storing the app version marks the guide as done, so the next onCreate finds a
            // non-empty version and hides it; help TTS then starts.
            case R.id.startBtn:
                mGuideViewLayout.setVisibility(View.GONE);
                String version = RomDevice.getAppVersionName(MainActivity.this);
                mPreferenceAction.putString("Key_Soft_Version", version);
                mSessionManager.playHelpTTS();
                break;
            }
        }
    }; 
//引导页面
    private void setcurrentPoint(int position) {
        // Out-of-range or unchanged positions are ignored. With three pages, position 3 does
        // nothing, and a move from 0 to 2 re-enables indicator 0 and disables indicator 2.
        if (position < 0 || position > mGuideViewCount - 1 || mCurrentIndicatorIndex == position) {
            return;
        }
        mGuideIndicators[mCurrentIndicatorIndex].setEnabled(true);
        mGuideIndicators[position].setEnabled(false);
        mCurrentIndicatorIndex = position;
    }

    /**
     * Registered in onResume for the headset start-talk and stop-talk actions.
     */
    public class HeadsetTTSReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the start-talk action starts headset TTS; any other action received is ignored.
            if (intent.getAction().equals("com.gardario.ishuoshuo.headset.starttalk")) {
                mSessionManager.startHeadsetTTS();
            } 
        }
    }
}
