/*
 * Wraps the Umeng analytics, feedback and update SDK calls in static helpers that need only a
 * Context. init turns on error reporting, online config and feedback notifications, and runs a
 * once-per-day update check, but only when LogUtil.DEBUG is false. The event recorders,
 * onPause/onResume and setDebug call the SDK whatever that flag is. The update check shares a
 * stored date with UserPreference: it runs when the stored value differs from today's, and only
 * the no-update result writes today back.
 */
package cn.gardario.ishuoshuo.preference;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.gardario.common.util.LogUtil;

import com.umeng.analytics.MobclickAgent;
import com.umeng.common.Log;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UMengPreference {
    public final static String TAG = "UMengPreference";
    
    /**
     * Manifest meta-data key that getUmengChannel reads.
     */
    private final static String KEY_UMENG_CHANNEL = "UMENG_CHANNEL";
    /**
     * Event ids; each record method sends its argument as the label of one of these events.
     */
    private final static String T_ACTION = "T_ACTION";
    private final static String V_ACTION = "V_ACTION";
    private final static String FREE_TEXT = "FREE_TEXT";
    private final static String ERROR_TEXT = "ERROR_TEXT";
    private final static String UNKNOWN_ATTRIBUTION = "UNKNOWN_ATTRIBUTION";
    
    public static void init(final Context context) {
        if (!LogUtil.DEBUG) {
            MobclickAgent.onError(context);
            MobclickAgent.updateOnlineConfig(context);

            UMFeedbackService.enableNewReplyNotification(context,
                    NotificationType.NotificationBar);

            final UserPreference mUserPreference = new UserPreference(context);
            // Dates are compared as two-digit year, month and day strings, so the check runs again
            // once the calendar day changes, not after a full 24 hours.
            SimpleDateFormat format = new SimpleDateFormat("yyMMdd");      
            String todayDate = format.format(new Date());      
            // check for updates at most once per day
            if (!mUserPreference.getTodayDate().equals(todayDate)) {
                UmengUpdateAgent.update(context);
                // Auto popup is off so the listener below decides what to show, and Wi-Fi-only is
                // off so checks also run on mobile data.
                UmengUpdateAgent.setUpdateAutoPopup(false);
                UmengUpdateAgent.setUpdateOnlyWifi(false);
                UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

                    @Override
                    public void onUpdateReturned(int updateStatus,
                            UpdateResponse updateInfo) {
                        switch (updateStatus) {
                        case 0: // has update
                            // The stored date is left unchanged here, so every init repeats the
                            // check while an update is available.
                            UmengUpdateAgent.showUpdateDialog(context, updateInfo);
                            break;
                        case 1: // has no update
                            // Writing today's date makes later init calls on the same day skip
                            // update().
                            UserPreference userPreference = new UserPreference(context);
                            SimpleDateFormat format = new SimpleDateFormat("yyMMdd");      
                            String newtodayDate = format.format(new Date());  
                            userPreference.setTodayDate(newtodayDate);
                            break;
                        // Any other status leaves the stored date unchanged, so the next init
                        // retries the check.
                        default:
                            break;
                        }
                    }
                });
            } 
        }
    }

    public static void onVoiceAction(Context context, String action) {
        MobclickAgent.onEvent(context, V_ACTION, action);
    }

    public static void onTouchAction(Context context, String action) {
        MobclickAgent.onEvent(context, T_ACTION, action);
    }

    public static void recordFreeText(Context context, String text) {
        MobclickAgent.onEvent(context, FREE_TEXT, text);
    }
    
    public static void recordErrorText(Context context, String text) {
        MobclickAgent.onEvent(context, ERROR_TEXT, text);
    }
    
    public static void recordUnknownPhoneAttribution(Context context, String phone) {
        MobclickAgent.onEvent(context, UNKNOWN_ATTRIBUTION, phone);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void setDebug(boolean debug) {
        // Sets the SDK's own log flag and the analytics debug mode from the same value.
        Log.LOG = debug;
        MobclickAgent.setDebugMode(debug);
    }

    /**
     * 开启Umeng反馈服务
     * 
     * @param context
     */
    public static void openUmengFeedbackSDK(Context context) {
        UMFeedbackService.openUmengFeedbackSDK(context);
    }
    
    /**
     * 获取 Umeng Channel
     * 
     * @return channel value
     */
    public static String getUmengChannel(Context context) {
        // Stays empty when the package lookup throws; Bundle.getString gives null if the key is
        // missing from the meta-data.
        String umengChannel = "";
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            umengChannel = info.metaData.getString(KEY_UMENG_CHANNEL);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return umengChannel;
    }
}
