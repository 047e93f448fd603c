/*
 * Robolectric tests for the app's receivers, launcher activity and SmartScalerAnalyticsService.
 * boot() broadcasts BOOT_COMPLETED, starts the service that the broadcast asked for and returns
 * the time the service stored in lastStateUpdateTime. Each test then broadcasts device intents
 * through send(), which idles the main looper so receivers run before the checks. The events those
 * receivers send are read through EventLog, from the lines EventManager logs.
 */
package com.norletor.smartscaleranalytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemProperties;
import android.view.Window;
import android.view.WindowManager;

import com.norletor.kappiq.analytics.MixPanelWrapper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmartScalerAnalyticsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Boots the app as the start does and returns the boot time that the service recorded. */
    private long boot() {
        // lastStateUpdateTime is static, so it is reset to 0; a positive value after the start
        // then proves this boot set it.
        SmartScalerAnalyticsService.lastStateUpdateTime = 0;
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SmartScalerAnalyticsService.class.getName(), started.getComponent().getClassName());
        // buildService does not run the service by itself, so create and startCommand drive its
        // lifecycle by hand.
        Robolectric.buildService(SmartScalerAnalyticsService.class, started).create().startCommand(0, 1);
        return SmartScalerAnalyticsService.lastStateUpdateTime;
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // Without idling, the broadcast would stay queued and no receiver would have run yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent powerChange(String current, String next, String source) {
        return new Intent("com.norletor.intent.POWER_STATE_CHANGE")
                .putExtra("com.norletor.intent.power.CURRENT_STATE", current)
                .putExtra("com.norletor.intent.power.NEW_STATE", next)
                .putExtra("com.norletor.intent.power.SOURCE", source)
                .putExtra("com.norletor.intent.power.REASON", 0);
    }

    private Intent freeze(boolean frozen) {
        return new Intent("com.norletor.videoinput.InputFreezeFrameReceiver").putExtra("isFrameFreeze", frozen);
    }

    @Test
    public void bootRecordsTimeAndSetsUpAnalytics() throws Exception {
        assertTrue(boot() > 0);
        MixPanelWrapper.track(app, "Booted");
        assertNotNull(EventLog.last("Booted"));
    }

    @Test
    public void launcherOpensFullscreenWithNoTitle() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(SmartScalerAnalyticsActivity.class, launch).setup().get();
        // The manifest's launch intent is expected to resolve to SmartScalerAnalyticsActivity.
        assertEquals(SmartScalerAnalyticsActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void powerStateChangeIsSentWithLabelsAndDuration() throws Exception {
        boot();
        SystemProperties.set("sys.power.change.reason.track", "1");
        SystemProperties.set("sys.power.change.source.track", "keyevent_source_panel");
        // The state started 90,500 ms ago, and the event reports 90, so the duration is in whole
        // seconds with the remainder dropped.
        SmartScalerAnalyticsService.lastStateUpdateTime = System.currentTimeMillis() - 90_500;
        send(powerChange("on", "standby", "keyevent_source_panel"));

        JSONObject props = EventLog.last("Power State Change");
        // State names are sent upper-cased. Reason track "1" is expected to become POWER BUTTON
        // LONG PRESS and the panel source to become CVP.
        assertEquals("ON", props.getString("Previous State"));
        assertEquals("STANDBY", props.getString("New State"));
        assertEquals("POWER BUTTON LONG PRESS", props.getString("Reason"));
        assertEquals("CVP", props.getString("Source"));
        assertEquals(90, props.getLong("Previous State Duration"));
        // After sending, the receiver is expected to reset both track properties, the reason to
        // "0" and the source to keyevent_source_other.
        assertEquals("0", SystemProperties.get("sys.power.change.reason.track"));
        assertEquals("keyevent_source_other", SystemProperties.get("sys.power.change.source.track"));
    }

    @Test
    public void unchangedPowerStateIsSentOnlyForVeryLongPress() throws Exception {
        boot();
        send(powerChange("on", "ON", "keyevent_source_ir_remote"));
        send(new Intent("com.norletor.intent.POWER_STATE_CHANGE"));
        // States that differ only in case, with the reason track unset, send nothing, and an
        // intent with no extras sends nothing either.
        assertNull(EventLog.last("Power State Change"));

        SystemProperties.set("sys.power.change.reason.track", "2");
        send(powerChange("on", "ON", "keyevent_source_other"));
        JSONObject props = EventLog.last("Power State Change");
        // Reason track "2" sends the event even though the state is unchanged, and
        // keyevent_source_other is labelled System.
        assertEquals("POWER BUTTON VERY LONG PRESS", props.getString("Reason"));
        assertEquals("System", props.getString("Source"));
    }

    @Test
    public void curtainIsSentOnThePressThatEndsIt() throws Exception {
        boot();
        send(new Intent("com.norletor.smartcurtain.CURTAIN_KEY_PRESSED"));
        assertNull(EventLog.last("Curtain Button Pressed"));
        send(new Intent("com.norletor.smartcurtain.CURTAIN_KEY_PRESSED"));
        // The first press sends nothing; the event goes out on the second press, which ends the
        // curtain.
        assertNotNull(EventLog.last("Curtain Button Pressed"));
    }

    @Test
    public void freezeFrameReportsAcetateAndEndsCurtain() throws Exception {
        boot();
        send(new Intent("com.norletor.smartcurtain.CURTAIN_KEY_PRESSED"));
        send(freeze(true));
        // Freezing the frame is expected to end the curtain and send its event.
        assertNotNull(EventLog.last("Curtain Button Pressed"));
        send(new Intent("norletor.intent.action.ACETATE_SHOWHIDE"));
        send(freeze(false));
        // An acetate toggle between freeze and unfreeze marks the freeze event "true".
        assertEquals("true", EventLog.last("Freeze Frame Performed").getString("Acetate Performed"));

        send(freeze(true));
        send(freeze(false));
        // A freeze with no toggle reports "false", so the acetate mark does not carry over from
        // the previous freeze.
        assertEquals("false", EventLog.last("Freeze Frame Performed").getString("Acetate Performed"));
    }

    @Test
    public void homeButtonIsSent() throws Exception {
        boot();
        send(new Intent("com.norletor.homebutton.HOME_BUTTON_PRESSED"));
        assertNotNull(EventLog.last("Home Button Pressed"));
    }

    @Test
    public void muteIsSentWithPreviousVolumeOnlyWhenMuting() throws Exception {
        boot();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        send(new Intent("com.android.server.smartvolumesettings.MUTE_KEY_PRESSED"));
        // The volume of 7 set before the first press is reported as the previous volume.
        assertEquals("7", EventLog.last("Mute Button Pressed").getString("Previous Volume"));
        // The log is cleared so that EventLog.last cannot find the first mute event when the
        // second press, which unmutes, is checked.
        ShadowLog.clear();
        send(new Intent("com.android.server.smartvolumesettings.MUTE_KEY_PRESSED"));
        assertNull(EventLog.last("Mute Button Pressed"));
    }
}
