package com.norletor.smartscaleranalytics;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would: launches the manifest's launcher activity, sends BOOT_COMPLETED
 * and starts the service that IntentReceiver asks for. Run with
 * mvn -q test -Dtest=SmartScalerAnalyticsStart
 */
@RunWith(RobolectricTestRunner.class)
public class SmartScalerAnalyticsStart {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(SmartScalerAnalyticsService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }
}
