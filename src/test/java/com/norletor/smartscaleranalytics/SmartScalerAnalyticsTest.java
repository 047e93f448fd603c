package com.norletor.smartscaleranalytics;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.norletor.kappiq.analytics.MixPanelWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmartScalerAnalyticsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Boots the app as the start does and returns the boot time that the service recorded. */
    private long boot() {
        SmartScalerAnalyticsService.lastStateUpdateTime = 0;
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SmartScalerAnalyticsService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(SmartScalerAnalyticsService.class, started).create().startCommand(0, 1);
        return SmartScalerAnalyticsService.lastStateUpdateTime;
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String events() {
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventManager")) {
            all.append(item.msg).append('\n');
        }
        return all.toString();
    }

    @Test
    public void bootRecordsTimeAndSetsUpAnalytics() {
        assertTrue(boot() > 0);
        MixPanelWrapper.track(app, "Booted");
        assertTrue(events().contains("Booted"));
    }
}
