/*
 * Checks that the first start stores both downloaded tables and the ad configuration. It also
 * checks that a restart with the data host down keeps them and asks for no table again. Its
 * helpers count Realm rows, read the saved ad JSON and search the MyApplication log;
 * MalformedDataTest reuses them.
 */
package com.lorrator.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorrator.thai.android.KeyboardHost;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import io.realm.Realm;
import models.BigramEntry;
import models.TrigramEntry;
import utils.AppConfig;
import utils.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class DataDownloadTest {

    @BeforeClass
    public static void serveData() {
        DataHostServer.ensureRunning();
    }

    @AfterClass
    public static void serveDataAgain() {
        // The test stops the host, and ensureRunning only starts a server when none runs, so later
        // classes get the data back.
        DataHostServer.ensureRunning();
    }

    public static long count(Class<?> table) {
        return Realm.getDefaultInstance().where(table).count();
    }

    static String ads() {
        return PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).getString(AppConfig.ADS_PREF_KEY);
    }

    static boolean logged(String start) {
        return ShadowLog.getLogsForTag("MyApplication").stream().anyMatch(log -> log.msg.startsWith(start));
    }

    @Test
    public void startStoresTheTablesAndTheAdConfigurationAndARestartAsksForNoFilledTable() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // Waits for the row counts of the served data and for the saved ad configuration.
        KeyboardHost.idleUntil(() -> count(BigramEntry.class) == 49 && count(TrigramEntry.class) == 30 && ads() != null);
        assertTrue(AppConfig.getInstance(app).isAdEnabled());
        assertEquals("stand-in-banner", AppConfig.getInstance(app).getAdUnitId());

        // The host is down at the second start: every request made fails, and is logged.
        DataHostServer.stop();
        ShadowLog.clear();
        app.onCreate();
        KeyboardHost.idleUntil(() -> logged("Error :"));
        // The pause and the idle give any late answer time to arrive and be logged before the
        // check.
        KeyboardHost.pause(500);
        KeyboardHost.idle();
        assertTrue("a table was asked for again", !logged("RESPONSE:"));
        assertEquals(49, count(BigramEntry.class));
        assertEquals(30, count(TrigramEntry.class));
        assertEquals("stand-in-banner", AppConfig.getInstance(app).getAdUnitId());
    }
}
