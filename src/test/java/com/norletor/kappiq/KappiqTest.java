/*
 * Robolectric tests for the analytics helpers: MixPanelWrapper tracking, timed events and super
 * properties, MixPanelFormatter labels, MixPanelUtils day counts, the support id from
 * BoardConfiguration and the serial hash from KappUtils. Sent events are read back through
 * EventLog, which parses the lines EventManager logs under the tag "EventManager". Assertions that
 * read a log entry by index depend on which lines the test has logged so far, or on ShadowLog
 * being cleared first.
 */
package com.norletor.kappiq;

import android.app.Application;
import android.util.Pair;

import com.android.providers.smartsettings.SmartSettingsProvider;
import com.norletor.commonframework.ModuleType;
import com.norletor.kappiq.analytics.MixPanelFormatter;
import com.norletor.kappiq.analytics.MixPanelUtils;
import com.norletor.kappiq.analytics.MixPanelWrapper;
import com.norletor.kappiq.shareusagedata.BoardConfiguration;
import com.norletor.kappiq.utils.KappUtils;
import com.norletor.lib.Updater.Channel;
import com.norletor.smartscaleranalytics.EventLog;
import com.norletor.smartscaleranalytics.R;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class KappiqTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before every test, so every track call below comes after initializeCommonData.
        MixPanelWrapper.initializeCommonData(app);
    }

    @Test
    public void everyTrackOverloadSendsPropertiesAndEventTime() throws Exception {
        MixPanelWrapper.track(app, "Plain");
        MixPanelWrapper.track(app, R.string.app_name);
        // The resource id serves as both the event name and the property key; the assertions
        // expect both to resolve to the string "SmartScalerAnalytics".
        MixPanelWrapper.track(app, R.string.app_name, Pair.create(R.string.app_name, (Object) "pair"));
        MixPanelWrapper.track(app, "Json", new JSONObject().put("k", "json"));
        MixPanelWrapper.track(app, "Map", Collections.singletonMap("k", "map"));

        assertTrue(EventLog.last("Plain").has("UTC Event Time"));
        assertEquals("pair", EventLog.last("SmartScalerAnalytics").getString("SmartScalerAnalytics"));
        assertEquals("json", EventLog.last("Json").getString("k"));
        assertEquals("map", EventLog.last("Map").getString("k"));

        // Clearing the log makes index 0 under the MixpanelWrapper tag the message from the
        // null-context call rather than some earlier line.
        ShadowLog.clear();
        MixPanelWrapper.track(null, "Lost");
        assertNull(EventLog.last("Lost"));
        assertEquals("can not track for null context", ShadowLog.getLogsForTag("MixpanelWrapper").get(0).msg);
    }

    @Test
    public void disabledSendsNothingAndSuperPropertiesJoinLaterEvents() throws Exception {
        MixPanelWrapper.setEnabled(false);
        MixPanelWrapper.track(app, "Off");
        MixPanelWrapper.setEnabled(true);
        MixPanelWrapper.track(app, "On");
        // The test expects an event tracked while disabled to stay unsent even after tracking is
        // enabled again.
        assertNull(EventLog.last("Off"));
        assertNotNull(EventLog.last("On"));

        MixPanelWrapper.registerSuperProperty(app, new JSONObject().put("Module", "EDU"));
        MixPanelWrapper.track(app, "With");
        MixPanelWrapper.unregisterSuperProperty(app, "Module");
        MixPanelWrapper.track(app, "Without");
        // A registered super property joins events tracked after it, and unregistering removes it
        // from later ones.
        assertEquals("EDU", EventLog.last("With").getString("Module"));
        assertFalse(EventLog.last("Without").has("Module"));

        MixPanelWrapper.setTesting();
        MixPanelWrapper.track(app, "Tested");
        MixPanelWrapper.flush(app);
        // EventManager lines in this test are 0 On, 1 With, 2 Without, 3 Tested and 4 flush,
        // because "Off" was never logged; index 3 is the line with the "test event: " prefix.
        assertTrue(ShadowLog.getLogsForTag("EventManager").get(3).msg.startsWith("test event: Tested"));
    }

    @Test
    public void timedEventSendsWholeSecondsOrTheFallback() throws Exception {
        MixPanelWrapper.trackTimeEvent(app, "Timed", true);
        ShadowSystemClock.advanceBy(Duration.ofMillis(2999));
        MixPanelWrapper.trackTimeEvent(app, "Timed", Collections.singletonMap("k", "v"), false);
        // The end call comes 2999 ms after the start and Duration is 2, so durations are cut to
        // whole seconds rather than rounded. The map's "k" entry joins the same event.
        assertEquals(2, EventLog.last("Timed").getLong("Duration"));
        assertEquals("v", EventLog.last("Timed").getString("k"));

        MixPanelWrapper.trackTimeEvent(app, R.string.app_name, true);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        MixPanelWrapper.trackTimeEvent(app, R.string.app_name, false);
        assertEquals(5, EventLog.last("SmartScalerAnalytics").getLong("Duration"));

        MixPanelWrapper.trackTimeEvent(app, "Timed", false);
        // No start is pending here, because the previous end used it up. The fallback Duration is
        // -1 on a userdebug build type and 0 otherwise.
        assertEquals("userdebug".equals(android.os.Build.TYPE) ? -1 : 0, EventLog.last("Timed").getLong("Duration"));
    }

    @Test
    public void formatsAndDays() {
        // 97,445,006 ms is 1 day (86,400,000) plus 3 h (10,800,000), 4 min (240,000), 5 s and 6
        // ms, so the expected text is that instant read in UTC.
        assertEquals("1970-01-02 Time 03:04:05.006", MixPanelFormatter.formatDateTime(new Date(97_445_006L)));
        assertEquals("EDU", MixPanelFormatter.formatModuleType(ModuleType.Education));
        assertEquals("ENT", MixPanelFormatter.formatModuleType(ModuleType.Enterprise));
        assertEquals("LEGACY", MixPanelFormatter.formatModuleType(ModuleType.Legacy));
        // Unknown module types, and unknown channels below, give an empty string rather than null.
        assertEquals("", MixPanelFormatter.formatModuleType(ModuleType.Unknown));
        assertEquals("Developer", MixPanelFormatter.formatUpdateChannel(Channel.ALPHA));
        assertEquals("Beta", MixPanelFormatter.formatUpdateChannel(Channel.BETA));
        assertEquals("Stable", MixPanelFormatter.formatUpdateChannel(Channel.STABLE));
        assertEquals("", MixPanelFormatter.formatUpdateChannel(Channel.UNKNOWN));

        Date start = new Date(0);
        Date later = new Date(36 * 3600 * 1000L);
        // Times 36 hours apart give 1, so partial days are dropped; the swapped order gives -1 and
        // a null date gives 0.
        assertEquals(1, MixPanelUtils.daysBetween(start, later));
        assertEquals(-1, MixPanelUtils.daysBetween(later, start));
        assertEquals(0, MixPanelUtils.daysBetween(null, later));

        MixPanelUtils.logTrackedEvent("Logged", new JSONObject());
        // Index 0 holds only because nothing earlier in this test logged under the MixpanelWrapper
        // tag.
        assertEquals("Track MixPanel event: Logged", ShadowLog.getLogsForTag("MixpanelWrapper").get(0).msg);
    }

    @Test
    public void supportIdIsReadAndReset() {
        assertEquals("Unknown", BoardConfiguration.getHashedBuildNumber(app));

        // The SmartSettingsProvider registered here answers a query on supprot_id with a random id
        // and replaces it with a new one on each update.
        Robolectric.setupContentProvider(SmartSettingsProvider.class, "com.android.providers.smartsettings");
        String supportId = BoardConfiguration.getHashedBuildNumber(app);
        assertNotEquals("Unknown", supportId);
        assertEquals(supportId, BoardConfiguration.getHashedBuildNumber(app));
        // A reset must report success and change the id that later reads return.
        assertTrue(BoardConfiguration.resetHashedBuildNumber(app));
        assertNotEquals(supportId, BoardConfiguration.getHashedBuildNumber(app));
    }

    @Test
    public void hashedSerialIsSha256Hex() throws Exception {
        ShadowBuild.setSerial("SN-1234");
        byte[] digest = MessageDigest.getInstance("SHA-256").digest("SN-1234".getBytes(StandardCharsets.UTF_8));
        // The expected value is the SHA-256 of the serial's UTF-8 bytes, taken as an unsigned
        // number and printed as 64 hex digits, so leading zero bytes still show.
        assertEquals(String.format("%064x", new BigInteger(1, digest)), KappUtils.getHashedSerialNumber());
        assertEquals(KappUtils.getHashedSerialNumber(), KappUtils.getHashedSerialNumber());
    }
}
