/*
 * Robolectric tests for UpdateSettings and the updater enums, run against an in-memory
 * UpdaterProvider that is registered again before each test, so every test starts with no stored
 * values and sees the defaults. The helpers put and insertFirmware write rows the way the updater
 * would. The provider keeps rows per first path segment: update merges into that path's single
 * row, insert appends a row, and query returns rows, kept to the firmware ids in selectionArgs
 * when there are any. Reads then go through UpdateSettings and the enums' parsers.
 */
package com.norletor.lib.Updater;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.norletor.kappsystemupdater.UpdaterProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(UpdaterProvider.class, UpdateSettings.UPDATER_PROVIDER_AUTHORITY);
    }

    /** Writes one value as the updater does, into the single row at that URI. */
    private void put(Uri uri, String key, Object value) {
        ContentValues values = new ContentValues();
        // putObject takes the value as given, so callers can store an Integer or a String, as the
        // stored settings need.
        values.putObject(key, value);
        // The provider merges these values into the single row for the path, creating the row if
        // there is none, and notifies observers of the URI.
        app.getContentResolver().update(uri, values, null, null);
    }

    private void insertFirmware(Uri uri, int id, String version) {
        ContentValues values = new ContentValues();
        values.put(UpdateSettings.COLUMN_FIRMWARE_ID, id);
        values.put(UpdateSettings.COLUMN_FIRMWARE_VERSION, version);
        // Each call appends a new row, so repeated ids would give duplicate rows.
        app.getContentResolver().insert(uri, values);
    }

    @Test
    public void channelsFallBackFromSelectedToSystemToStable() {
        // With nothing stored, the selected channel falls back to STABLE. Once a system channel is
        // set, the selected channel follows it until a channel is selected explicitly.
        assertEquals(Channel.STABLE, UpdateSettings.getSelectedChannel(app));
        assertTrue(UpdateSettings.setSystemChannel(app, Channel.ALPHA));
        assertEquals(Channel.ALPHA, UpdateSettings.getSystemChannel(app));
        assertEquals(Channel.ALPHA, UpdateSettings.getSelectedChannel(app));
        assertTrue(UpdateSettings.setSelectedChannel(app, Channel.BETA));
        assertEquals(Channel.BETA, UpdateSettings.getSelectedChannel(app));

        // Both setters reject UNKNOWN by returning false, and the reads below show the values
        // stored before are kept.
        assertFalse(UpdateSettings.setSelectedChannel(app, Channel.UNKNOWN));
        assertFalse(UpdateSettings.setSystemChannel(app, Channel.UNKNOWN));
        assertEquals(Channel.BETA, UpdateSettings.getSelectedChannel(app));
        assertEquals(Channel.ALPHA, UpdateSettings.getSystemChannel(app));

        // Integer 2 maps to ALPHA, while 3 and -1 map to UNKNOWN instead of throwing.
        assertEquals(Channel.ALPHA, Channel.fromInteger(2));
        assertEquals(Channel.UNKNOWN, Channel.fromInteger(3));
        assertEquals(Channel.UNKNOWN, Channel.fromInteger(-1));
        assertTrue(Channel.STABLE.isMoreStableThan(Channel.BETA));
        // ALPHA is not more stable than BETA, while STABLE is.
        assertFalse(Channel.ALPHA.isMoreStableThan(Channel.BETA));
    }

    @Test
    public void partNumberAndDayOneAreReadOrDefault() {
        // With no rows, the part number reads as 0 and the day-one flag reads as false.
        assertEquals(0, UpdateSettings.getPartNumberAndHwRev(app));
        assertFalse(UpdateSettings.isDayOneUpdateRequired(app));
        put(UpdateSettings.PART_NUMBER_HW_REV_URI, UpdateSettings.PART_NUMBER_HW_REV_KEY, 0x1203);
        // The required flag is stored as the string "true", and isDayOneUpdateRequired is expected
        // to read it as true.
        put(UpdateSettings.DAY_ONE_STATUS_URI, UpdateSettings.COLUMN_REQUIRED, "true");
        assertEquals(0x1203, UpdateSettings.getPartNumberAndHwRev(app));
        assertTrue(UpdateSettings.isDayOneUpdateRequired(app));
    }

    @Test
    public void autoUpdateIsWrittenAndReadBack() {
        assertTrue(UpdateSettings.isEnableAutoUpdate(app));
        // When no delay is stored, the caller's default of 4 comes back unchanged.
        assertEquals(4, UpdateSettings.getAutoUpdateDelay(app, 4));
        assertTrue(UpdateSettings.setEnableAutoUpdate(app, false));
        assertTrue(UpdateSettings.setAutoUpdateDelay(app, InstallDelay.DELAY_WEEKEND.toInteger()));
        assertFalse(UpdateSettings.isEnableAutoUpdate(app));
        assertEquals(InstallDelay.DELAY_WEEKEND, InstallDelay.fromInteger(UpdateSettings.getAutoUpdateDelay(app, 4)));
        // An integer with no matching delay gives DELAY_NONE rather than null.
        assertEquals(InstallDelay.DELAY_NONE, InstallDelay.fromInteger(99));
    }

    @Test
    public void stateAndStatusRoundTrip() {
        assertEquals(UpdateState.IDLE, UpdateSettings.getUpdaterState(app, UpdateState.IDLE));
        // The state is stored by its enum name as a string and parsed back to DOWNLOADING.
        put(UpdateSettings.UPDATER_STATE_URI, UpdateSettings.UPDATER_STATE_KEY, "DOWNLOADING");
        assertEquals(UpdateState.DOWNLOADING, UpdateSettings.getUpdaterState(app, UpdateState.IDLE));

        UpdateStatus.FirmwareVersionsBuilder versions = new UpdateStatus.FirmwareVersionsBuilder();
        versions.addVersion(12, "1.0.3");
        // The second version contains a colon, and parseFirmwareVersions must still return it
        // whole for id 7.
        versions.addVersion(7, "2:b");
        UpdateStatus.Builder builder = new UpdateStatus.Builder(UpdateState.READY_TO_INSTALL);
        builder.setPrevState(UpdateState.DOWNLOADING);
        builder.setProgress(0.5f);
        builder.setSystemVersion("5.1");
        builder.setFirmwareVersions(versions.build());
        builder.setCheckUpdateStatus(CheckUpdateStatus.SUCCESS);
        builder.setDownloadingStatus(DownloadStatus.FILE_ERROR);
        builder.setCheckUpdateTime(1234L);
        assertTrue(UpdateSettings.setUpdaterStatus(app, builder.build()));

        UpdateStatus.Builder progressOnly = new UpdateStatus.Builder();
        progressOnly.setProgress(0.75f);
        // buildNoDefaults is expected to write only the progress. Because the provider merges
        // updates into one row, progress goes from 0.5 to 0.75 while the fields written before
        // stay as they were.
        assertTrue(UpdateSettings.setUpdaterStatus(app, progressOnly.buildNoDefaults()));

        UpdateStatus status = UpdateSettings.getUpdaterStatus(app);
        assertEquals(UpdateState.READY_TO_INSTALL, status.state);
        assertEquals(UpdateState.DOWNLOADING, status.prevState);
        assertEquals(0.75f, status.progress, 0f);
        assertEquals("5.1", status.systemVersion);
        assertEquals(CheckUpdateStatus.SUCCESS, status.checkUpdateStatus);
        assertEquals(DownloadStatus.FILE_ERROR, status.downloadingStatus);
        assertEquals(1234L, (long) status.checkUpdateTime);
        Map<Integer, String> parsed = status.parseFirmwareVersions();
        assertEquals("1.0.3", parsed.get(12));
        assertEquals("2:b", parsed.get(7));

        ContentValues values = new ContentValues();
        status.writeContentValues(values);
        // Writing the status to ContentValues and building from them again keeps prevState.
        assertEquals(UpdateState.DOWNLOADING, new UpdateStatus.Builder(values).build().prevState);

        // This passes whether or not "Idle" matches a state, because the fallback is also IDLE.
        assertEquals(UpdateState.IDLE, UpdateState.fromString("Idle", UpdateState.IDLE));
        assertEquals(CheckUpdateStatus.IDLE, CheckUpdateStatus.fromString("bad", CheckUpdateStatus.IDLE));
        // A null fallback comes back as null for text that matches no status.
        assertNull(DownloadStatus.fromString("bad", null));
    }

    @Test
    public void firmwareListsAndVersions() {
        for (int id : new int[] {FirmwareIds.ID_DRAGON_TOUCH, FirmwareIds.ID_GEN5_SCALAR, FirmwareIds.ID_GEN5_TOUCH}) {
            // List rows carry no version; versions go into the second path.
            insertFirmware(UpdateSettings.FIRMWARE_LIST_URI, id, null);
            insertFirmware(UpdateSettings.FIRMWARE_VERSIONS_URI, id, "v" + id);
        }
        // The expected order [12, 2, 1] follows insertion order, so the assertions rely on the
        // loop's ids being 12, 2 and 1. Copying into an ArrayList makes equals compare order
        // whatever collection is returned.
        assertEquals(Arrays.asList(12, 2, 1), new ArrayList<>(UpdateSettings.getFirmwareList(app)));
        assertEquals(Arrays.asList(12, 1), UpdateSettings.getFirmwareList(app, FirmwareIds.CLASS_TOUCH));
        assertTrue(UpdateSettings.getFirmwareList(app, FirmwareIds.CLASS_SENSOR).isEmpty());

        assertEquals("v2", UpdateSettings.getFirmwareVersion(app, 2));
        // An id with no row gives null.
        assertNull(UpdateSettings.getFirmwareVersion(app, 30));
        assertEquals(Collections.singletonMap(12, "v12"), UpdateSettings.getFirmwareVersions(app, Collections.singleton(12)));
        // A null id set returns the versions of all three firmware rows.
        assertEquals(3, UpdateSettings.getFirmwareVersions(app, null).size());
    }

    @Test
    public void recoveryAndUpdateDisabledFlags() {
        // Recovery defaults to enabled until it is set.
        assertTrue(UpdateSettings.isEnableAutoFirmwareRecovery(app));
        assertTrue(UpdateSettings.setEnableAutoFirmwareRecovery(app, false));
        assertFalse(UpdateSettings.isEnableAutoFirmwareRecovery(app));

        assertFalse(UpdateSettings.isUpdateDisabled(app));
        // Setting this Settings.System key to 1 turns isUpdateDisabled on.
        Settings.System.putInt(app.getContentResolver(), "disable.update.and.welcome", 1);
        assertTrue(UpdateSettings.isUpdateDisabled(app));
    }

    @Test
    public void observerHearsListAndVersionChanges() {
        List<String> heard = new ArrayList<>();
        // Callbacks go through a handler on the main looper, so they run only when that looper
        // runs.
        FirmwareObserver observer = new FirmwareObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onFirmwareListChanged() {
                heard.add("list");
            }

            @Override
            public void onFirmwareVersionChanged(int firmwareId) {
                heard.add("version " + firmwareId);
            }
        };
        app.getContentResolver().registerContentObserver(UpdateSettings.FIRMWARE_LIST_URI, false, observer);
        // The versions URI is registered with descendants, so the change on its "12" child path
        // reaches the observer; the list URI is registered without them.
        app.getContentResolver().registerContentObserver(UpdateSettings.FIRMWARE_VERSIONS_URI, true, observer);

        insertFirmware(UpdateSettings.FIRMWARE_LIST_URI, 12, null);
        // The row is stored under the versions path, since the provider keys rows by the first
        // segment, and the change is notified for the "12" path; the test expects the observer to
        // report id 12.
        insertFirmware(Uri.withAppendedPath(UpdateSettings.FIRMWARE_VERSIONS_URI, "12"), 12, "1.1");
        // Idling the main looper delivers the queued notifications; without it, heard would still
        // be empty at the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("list", "version 12"), heard);
    }

    @Test
    public void pendingIntentsCarryTheTriggers() {
        assertEquals(UpdateIntent.ACTION_AUTO_UPDATE_DOWNLOAD_TRIGGER,
                UpdateIntent.createAutoUpdateDownloadPendingIntent().getIntent().getAction());
        assertEquals(UpdateIntent.ACTION_AUTO_UPDATE_INSTALL_TRIGGER,
                UpdateIntent.createAutoUpdateInstallPendingIntent().getIntent().getAction());
    }
}
