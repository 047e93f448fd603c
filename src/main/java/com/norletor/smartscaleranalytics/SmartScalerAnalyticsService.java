/*
 * Turns device broadcasts into MixPanel analytics events. The service sets up MixPanel when it is
 * created, and when it is started with a wrapped boot-completed intent it stamps
 * lastStateUpdateTime. ButtonReceiver sends power, curtain, freeze frame, home, mute and acetate
 * broadcasts to separate tracking methods. The receiver keeps its toggle and timing state in
 * static fields, so each curtain, freeze or mute pair is matched across broadcasts, and durations
 * are reported in whole seconds when a session ends. For power changes, the reported reason comes
 * from a system property that is reset after each event is sent.
 */
package com.norletor.smartscaleranalytics;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.SystemProperties;
import android.util.Log;

import com.norletor.commonframework.SMARTUserHandle;
import com.norletor.kappiq.analytics.MixPanelWrapper;

import java.util.HashMap;

import org.json.JSONObject;

public class SmartScalerAnalyticsService extends Service {
    private static final String TAG = "smartanalytics.service";
    /**
     * Start of the current power state in epoch milliseconds, shared by the boot handler below and
     * ButtonReceiver's power event; it stays 0 until one of them sets it, so a first power event
     * with no boot stamp reports the seconds since the epoch.
     */
    public static long lastStateUpdateTime = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
        try {
            // Any exception here is logged and swallowed, so the service is still created when
            // MixPanel setup fails.
            MixPanelWrapper.initializeCommonData(getApplicationContext());
        } catch (Exception e) {
            Log.d(TAG, "Error initializing MixPanel " + e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind; the service is used only through startService,
        // as IntentReceiver does.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both checks are needed: with START_STICKY the system can restart the service with a null
        // intent, and a start without the wrapped "intent" extra carries nothing to track.
        if((intent != null) && (intent.getParcelableExtra("intent") != null)) {
            Intent receivedIntent = intent.getParcelableExtra("intent");
            String action = receivedIntent.getAction();
            Uri data = receivedIntent.getData();
            Log.i(TAG, "onStartCommand, action " + action + " , data " + data);

            // Only boot completion is acted on; stamping the time here makes the first power
            // change report how long the device stayed in its boot state. When IntentReceiver
            // starts the service the action is non-empty, because that receiver forwards nothing
            // else.
            if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                Log.i(TAG, "Boot Completed");
                lastStateUpdateTime = System.currentTimeMillis();
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed, which is why a
        // null intent is tolerated above.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Maps a power key source to its report label: "keyevent_source_panel" gives "CVP",
     * "keyevent_source_ir_remote" gives "IR Remote", and any other string, including
     * "keyevent_source_other", gives "System". A null source throws inside the try, is logged, and
     * yields "".
     */
    public static String getSourceString(String sourceName) {
        try {
            if (sourceName.equals("keyevent_source_panel")) {
                return "CVP";
            } else if (sourceName.equals("keyevent_source_ir_remote"))
                return "IR Remote";
            else
                return "System";
        } catch (Exception e) {
            Log.d(TAG, "getSourceString - Error Occurred " + e);
        }

        return "";
    }

    /**
     * Handles analytics broadcasts directly and passes each known action to its tracking method;
     * any other action is only logged.
     */
    public static class ButtonReceiver extends BroadcastReceiver {
        /**
         * Integer divisor from milliseconds to whole seconds; the division truncates, so 1,999 ms
         * reports 1.
         */
        private static final int MS_TO_SECONDS_FORMATTER = 1000;
        private static final int VOLUME_SET_DELAY = 100;

        /**
         * These fields are static, so toggle and timing state carries from one broadcast to the
         * next even when a new receiver instance handles each one. The curtain and mute flags
         * start off and flip on every press, so they follow the count of presses rather than the
         * actual device state.
         */
        private static boolean mCurtainButtonIsUp = false;
        private static boolean mPrevFreezeStateIsUp = false;
        private static boolean mCurrFreezeStateIsUp = false;
        private static boolean mAcetateUsedInSession = false;
        private static long mFreezeButtonStartedTime = 0;
        private static long mCurtainButtonStartedTime = 0;
        private static boolean mIsMute = false;
        private static int mPreviousVolumeLevel = 0;
        private static boolean mbVolumeButtonLongPressed = false;
        HashMap<String, String> mHMVolumeEventProps = new HashMap<String, String>();

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                Log.d(TAG, "Received Intent " + intent.getAction());
                // Power changes carry their states, source and reason as extras, so the whole
                // intent is passed on; the other handlers need only the context.
                if (intent.getAction().equals("com.norletor.intent.POWER_STATE_CHANGE")) {
                    sendPowerStateMixPanelEvent(context, intent);
                } else if (intent.getAction().equals("com.norletor.smartcurtain.CURTAIN_KEY_PRESSED")) {
                    sendCurtainMixPanelEvent(context);
                } else if (intent.getAction().equals("com.norletor.videoinput.InputFreezeFrameReceiver")) {
                    // Freeze changes are tracked only when SMARTUserHandle.getUserHandle() returns
                    // the owner, 0. The previous state must be shifted before the new one is read,
                    // because sendFreezeFrameMixPanelEvent compares the two.
                    if (SMARTUserHandle.getUserHandle() == SMARTUserHandle.OWNER) {
                        mPrevFreezeStateIsUp = mCurrFreezeStateIsUp;
                        mCurrFreezeStateIsUp = intent.getBooleanExtra("isFrameFreeze", false);
                        sendFreezeFrameMixPanelEvent(context);
                    }
                } else if (intent.getAction().equals("com.norletor.homebutton.HOME_BUTTON_PRESSED")) {
                    sendHomeButtonMixPanelEvent(context);
                } else if (intent.getAction().equals("com.android.server.smartvolumesettings.MUTE_KEY_PRESSED")) {
                    sendMuteButtonMixPanelEvent(context);
                } else if (intent.getAction().equals("norletor.intent.action.ACETATE_SHOWHIDE")) {
                    // An acetate broadcast sends no event of its own; it only marks the current
                    // freeze session, and that mark is reported when the freeze ends.
                    trackAcetateUsedInSession();
                } else {
                    Log.d(TAG, "Unhandled Intent " + intent.getAction());
                }
            }
        }

        /**
         * Tracks a freeze frame session. Entering freeze frame while the
         * curtain is up ends the curtain session; leaving freeze frame sends
         * the freeze duration and whether acetate was used.
         */
        public void sendFreezeFrameMixPanelEvent(Context localContext) {
            // If entering FF while the curtain is up, send curtain event also.
            if (mCurtainButtonIsUp == true && mCurrFreezeStateIsUp == true)
            {
                // This call reports the curtain duration and flips mCurtainButtonIsUp to false, so
                // freezing closes the curtain session as if the curtain key had been pressed
                // again.
                sendCurtainMixPanelEvent(localContext);
            }

            // Only the change from frozen to unfrozen sends an event. mCurrFreezeStateIsUp is set
            // only just before this method runs, so a previous "up" state means the last call
            // stamped mFreezeButtonStartedTime at the start of the freeze. Example: frozen at
            // 5,000 ms and unfrozen at 47,800 ms gives 42,800 ms, reported as "42".
            if (mCurrFreezeStateIsUp == false && mPrevFreezeStateIsUp == true)
            {
                long cEndTime = System.currentTimeMillis();
                // Math.abs keeps the duration non-negative if the wall clock moved backwards
                // during the session.
                long diffTime = Math.abs(cEndTime - mFreezeButtonStartedTime);

                HashMap<String, String> hMPropMap = new HashMap<String, String>();
                hMPropMap.put("Freeze Duration", Long.toString(diffTime / MS_TO_SECONDS_FORMATTER));
                hMPropMap.put("Acetate Performed", String.valueOf(mAcetateUsedInSession));
                MixPanelWrapper.track(localContext, "Freeze Frame Performed", hMPropMap);
                // Clearing the flag after reporting means the next freeze session starts with no
                // acetate use.
                mAcetateUsedInSession = false;
            }

            // The start time is restamped on every freeze broadcast, so a repeated "up" broadcast
            // restarts the measured duration.
            mFreezeButtonStartedTime = System.currentTimeMillis();
        }

        public void trackAcetateUsedInSession()
        {
            // Acetate use counts only while freeze is up; outside a freeze session the broadcast
            // is ignored.
            if (mCurrFreezeStateIsUp)
                mAcetateUsedInSession = true;
        }

        public void sendCurtainMixPanelEvent(Context localContext) {
            // An event is sent only when the curtain was up. The first press of a pair starts the
            // timing and the second reports the elapsed seconds under the "Freeze Duration" key.
            // Example: raised at 10,000 ms and lowered at 73,500 ms gives "63".
            if (mCurtainButtonIsUp) {
                long cEndTime = System.currentTimeMillis();
                long diffTime = Math.abs(cEndTime - mCurtainButtonStartedTime);

                HashMap<String, String> hMPropMap = new HashMap<String, String>();
                hMPropMap.put("Freeze Duration", Long.toString(diffTime / MS_TO_SECONDS_FORMATTER));
                MixPanelWrapper.track(localContext.getApplicationContext(), "Curtain Button Pressed", hMPropMap);
            }

            // The flag and timestamp change on every call, including the call from the freeze
            // handler.
            mCurtainButtonIsUp = !mCurtainButtonIsUp;
            mCurtainButtonStartedTime = System.currentTimeMillis();
        }

        public void sendMuteButtonMixPanelEvent(Context localContext) {
            // Only the press that mutes is tracked, with the music stream volume read before
            // muting; the press that unmutes just flips the flag.
            if (!mIsMute) {
                AudioManager localAudioManager = (AudioManager) localContext.getSystemService(Context.AUDIO_SERVICE);
                int volume_level_before = localAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                HashMap<String, String> hMPropMap = new HashMap<String, String>();
                hMPropMap.put("Previous Volume", Integer.toString(volume_level_before));
                MixPanelWrapper.track(localContext, "Mute Button Pressed", hMPropMap);
            }

            mIsMute = !mIsMute;
        }

        public void sendPowerStateMixPanelEvent(Context localContext, Intent intent) {
            try {
                JSONObject localPropertyObj = new JSONObject();

                // A missing state or source extra causes a NullPointerException further down,
                // which the outer catch logs, so no event is sent and the system properties stay
                // unchanged.
                String currState = intent.getStringExtra("com.norletor.intent.power.CURRENT_STATE");
                String newState = intent.getStringExtra("com.norletor.intent.power.NEW_STATE");
                String source = intent.getStringExtra("com.norletor.intent.power.SOURCE");
                // A missing reason extra defaults to 0, the short power button code; the code only
                // feeds the button-press check in getMixPanelReasonTrackingString.
                String reason = getMixPanelReasonTrackingString(
                    intent.getIntExtra("com.norletor.intent.power.REASON", POWER_CHANGE_REASON_POWER_BUTTON_SHORT),
                    source);

                // An event is sent when the states differ, ignoring case, or when the reason
                // resolves to "POWER BUTTON VERY LONG PRESS", which is reported even with no state
                // change. Example: with no reason override, "on" to "ON" sends nothing.
                if (reason.equals(getStringFromReason(POWER_CHANGE_REASON_POWER_BUTTON_VERY_LONG))
                    || !currState.toUpperCase().equals(newState.toUpperCase())) {
                    localPropertyObj.put("Previous State", currState.toUpperCase());
                    localPropertyObj.put("New State", newState.toUpperCase());
                    localPropertyObj.put("Reason", reason);
                    localPropertyObj.put("Source", getSourceString(source));
                    long currentTime = System.currentTimeMillis();
                    // This is the time since the last recorded change or boot, truncated to
                    // seconds. lastStateUpdateTime is updated before the division, so the next
                    // event measures from now.
                    long previousStateDuration = Math.abs(currentTime - lastStateUpdateTime);
                    lastStateUpdateTime = currentTime;
                    previousStateDuration = previousStateDuration / MS_TO_SECONDS_FORMATTER;
                    localPropertyObj.put("Previous State Duration", previousStateDuration);

                    MixPanelWrapper.track(localContext.getApplicationContext(), "Power State Change", localPropertyObj);

                    // Resetting the override property to "0" after each sent event means the next
                    // change falls back to "SYSTEM REQUEST" unless the property is set again. The
                    // source property is written here but is not read in this code.
                    SystemProperties.set("sys.power.change.reason.track", Integer.toString(POWER_CHANGE_REASON_POWER_BUTTON_SHORT));
                    SystemProperties.set("sys.power.change.source.track", SOURCE_POWER_BUTTON_SHORT);
                }
            } catch (Exception e) {
                Log.d(TAG, "Exception occurred " + e);
            }
        }

        /**
         * Sends a bare event with no properties for each home button broadcast.
         */
        public void sendHomeButtonMixPanelEvent(Context localContext) {
            MixPanelWrapper.track(localContext, "Home Button Pressed");
        }

        /* Constants used when we send properties to MixPanel from here */
        private static final int POWER_CHANGE_REASON_POWER_BUTTON_SHORT = 0;
        /**
         * Reason codes that are compared with the REASON extra and the override property;
         * getStringFromReason maps each one to its report label.
         */
        private static final int POWER_CHANGE_REASON_POWER_BUTTON_LONG  = 1;
        private static final int POWER_CHANGE_REASON_POWER_BUTTON_VERY_LONG = 2;

        private static final int POWER_CHANGE_REASON_RC_COMMAND_ON = 3;
        private static final int POWER_CHANGE_REASON_RC_COMMAND_READY = 4;
        private static final int POWER_CHANGE_REASON_RC_COMMAND_STANDBY = 5;
        private static final int POWER_CHANGE_REASON_RC_COMMAND_POWERSAVE = 6;
        private static final int POWER_CHANGE_REASON_TOOL_PICKED_UP = 7;
        private static final int POWER_CHANGE_REASON_PRESENCE_DETECTED = 8;
        private static final int POWER_CHANGE_REASON_USB_PLUGGED_IN = 9;
        private static final int POWER_CHANGE_REASON_VIDEOCABLE_PLUGGED_IN = 10;
        private static final int POWER_CHANGE_REASON_WOL = 11;
        private static final int POWER_CHANGE_REASON_BYE = 12;
        private static final int POWER_CHANGE_REASON_VERYLONG_BYE = 13;
        private static final int POWER_CHANGE_REASON_USER_INIT_UPDATE = 14;
        private static final int POWER_CHANGE_REASON_VIDEO_SIGNAL_LOST = 15;

        private static final int POWER_CHANGE_REASON_PEN_CHARING_FULL = 16;
        private static final int POWER_CHANGE_REASON_UPDATE_COMPLETE = 17;

        // Roomcontrol Request
        private static final int POWER_CHANGE_REASON_ROOMCONTROL_COMMAND_UPDATE_ON = 18;
        private static final int POWER_CHANGE_REASON_ROOMCONTROL_COMMAND_UPDATE_READY = 19;

        // System Request
        private static final int POWER_CHANGE_REASON_SYSTEM_REQUEST_BASE = 32;
        /**
         * The system request codes run from 20 to 30, while SYSTEM_REQUEST_BASE is 32 and is used
         * only for the generic "SYSTEM REQUEST" label.
         */
        private static final int POWER_CHANGE_REASON_REQUEST_ON = 20;
        private static final int POWER_CHANGE_REASON_REQUEST_READY = 21;

        private static final int POWER_CHANGE_REASON_REQUEST_UPDATE_ON = 22;
        private static final int POWER_CHANGE_REASON_REQUEST_UPDATE_READY = 23;

        private static final int POWER_CHANGE_REASON_REQUEST_STANDBY_CHARGING = 24;
        private static final int POWER_CHANGE_REASON_REQUEST_STANDBY_S3 = 25;
        private static final int POWER_CHANGE_REASON_REQUEST_STANDBY_S5 = 26;

        private static final int POWER_CHANGE_REASON_REQUEST_POWERSAVE_CHARGING = 27;
        private static final int POWER_CHANGE_REASON_REQUEST_POWERSAVE_S5 = 28;

        private static final int POWER_CHANGE_REASON_REQUEST_ON_ASYNC = 29;
        private static final int POWER_CHANGE_REASON_REQUEST_READY_ASYNC = 30;

        /**
         * Source strings that are matched against the SOURCE extra. getSourceString reports the
         * panel string as "CVP", and the source property is reset to the short-press string after
         * each event.
         */
        private static final String SOURCE_POWER_BUTTON_SHORT = "keyevent_source_other";
        private static final String SOURCE_POWER_BUTTON_LONG = "keyevent_source_panel";
        private static final String SOURCE_IR_BUTTON = "keyevent_source_ir_remote";

        public String getMixPanelReasonTrackingString(int reason, String source) {
            // The override defaults to 0 when the property is unset. 0 means no override, so the
            // report starts from the generic "SYSTEM REQUEST" label.
            int reasonOverride = SystemProperties.getInt("sys.power.change.reason.track", 0);
            String returnStr = getStringFromReason(POWER_CHANGE_REASON_SYSTEM_REQUEST_BASE);

            // A non-zero override chooses the label, and the incoming reason code is never turned
            // into the label itself. For example, override 17 gives "UPDATE COMPLETE" whatever the
            // intent's reason is.
            if (reasonOverride != 0) {
                returnStr = getStringFromReason(reasonOverride);
            }

            /*
             * If the generic reason codes are used and the source was the front
             * panel or the IR remote, report it as a power button press
             * instead of a system request
             */
            if ((source.equals(SOURCE_POWER_BUTTON_LONG) || source.equals(SOURCE_IR_BUTTON))
                && (reason <= POWER_CHANGE_REASON_POWER_BUTTON_VERY_LONG || reasonOverride <= POWER_CHANGE_REASON_POWER_BUTTON_VERY_LONG)) {
                // With no override, reasonOverride is 0, so the second half of the condition
                // always holds and any panel or IR source turns "SYSTEM REQUEST" into "POWER
                // BUTTON PRESS". An override keeps its own label, because that label no longer
                // equals the generic one. Example: source "keyevent_source_ir_remote", reason 5
                // and no override give "POWER BUTTON PRESS".
                if (returnStr.equals(getStringFromReason(POWER_CHANGE_REASON_SYSTEM_REQUEST_BASE))) {
                    returnStr = getStringFromReason(POWER_CHANGE_REASON_POWER_BUTTON_SHORT);
                }
            }

            return returnStr;
        }

        public String getStringFromReason(int reason) {
            // Covers codes 0 to 30 and 32; any other value, such as 31 or a negative code, reports
            // "UNKNOWN".
            switch (reason) {
                case POWER_CHANGE_REASON_POWER_BUTTON_SHORT: return "POWER BUTTON PRESS";
                case POWER_CHANGE_REASON_POWER_BUTTON_LONG: return "POWER BUTTON LONG PRESS";
                case POWER_CHANGE_REASON_POWER_BUTTON_VERY_LONG: return "POWER BUTTON VERY LONG PRESS";

                case POWER_CHANGE_REASON_RC_COMMAND_ON: return "ROOMCONTROL COMMAND ON";
                case POWER_CHANGE_REASON_RC_COMMAND_READY: return "ROOMCONTROL COMMAND READY";
                case POWER_CHANGE_REASON_RC_COMMAND_STANDBY: return "ROOMCONTROL COMMAND STANDBY";
                case POWER_CHANGE_REASON_RC_COMMAND_POWERSAVE: return "ROOM CONTROL COMMAND POWERSAVE";
                case POWER_CHANGE_REASON_TOOL_PICKED_UP: return "TOOL PICKED UP";
                case POWER_CHANGE_REASON_PRESENCE_DETECTED: return "PRESENCE DETECTED";
                case POWER_CHANGE_REASON_USB_PLUGGED_IN: return "USB PLUGGED IN";
                case POWER_CHANGE_REASON_VIDEOCABLE_PLUGGED_IN: return "VIDEOCABLE PLUGGED IN";
                case POWER_CHANGE_REASON_WOL: return "WOL WAKEUP";
                case POWER_CHANGE_REASON_BYE: return "LONG ABSENCE";
                case POWER_CHANGE_REASON_VERYLONG_BYE: return "VERY LONG ABSENCE";
                case POWER_CHANGE_REASON_USER_INIT_UPDATE: return "USER INIT UPDATE";
                case POWER_CHANGE_REASON_VIDEO_SIGNAL_LOST: return "LOST VIDEO SIGNAL";

                case POWER_CHANGE_REASON_PEN_CHARING_FULL: return "PEN CHARGING FULL";
                case POWER_CHANGE_REASON_UPDATE_COMPLETE: return "UPDATE COMPLETE";

                case POWER_CHANGE_REASON_ROOMCONTROL_COMMAND_UPDATE_ON: return "ROOMCONTROL COMMAND UPDATEON";
                case POWER_CHANGE_REASON_ROOMCONTROL_COMMAND_UPDATE_READY: return "ROOMCONTROL COMMAND UPDATEREADY";

                case POWER_CHANGE_REASON_SYSTEM_REQUEST_BASE: return "SYSTEM REQUEST";
                case POWER_CHANGE_REASON_REQUEST_ON: return "SYSTEM REQUEST ON";
                case POWER_CHANGE_REASON_REQUEST_READY: return "SYSTEM REQUEST READY";
                case POWER_CHANGE_REASON_REQUEST_UPDATE_ON: return "SYSTEM REQUEST UPDATE ON";
                case POWER_CHANGE_REASON_REQUEST_UPDATE_READY: return "SYSTEM REQUEST UPDATE READY";

                case POWER_CHANGE_REASON_REQUEST_STANDBY_CHARGING: return "SYSTEM REQUEST STANDBY CHARGING";
                case POWER_CHANGE_REASON_REQUEST_STANDBY_S3: return "SYSTEM REQUEST STANDBY S3";
                case POWER_CHANGE_REASON_REQUEST_STANDBY_S5: return "SYSTEM REQUEST STANDBY S5";

                case POWER_CHANGE_REASON_REQUEST_POWERSAVE_CHARGING: return "SYSTEM REQUEST POWERSAVE CHARGING";
                case POWER_CHANGE_REASON_REQUEST_POWERSAVE_S5: return "SYSTEM REQUEST POWERSAVE S5";

                case POWER_CHANGE_REASON_REQUEST_ON_ASYNC: return "SYSTEM REQUEST ON ASYNC";
                case POWER_CHANGE_REASON_REQUEST_READY_ASYNC: return "SYSTEM REQUEST READY ASYNC";
                default:
                    return "UNKNOWN";
            }
        }
    }
}
