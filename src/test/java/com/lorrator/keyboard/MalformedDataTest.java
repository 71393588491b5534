package com.lorrator.keyboard;

import static com.lorrator.keyboard.DataDownloadTest.ads;
import static com.lorrator.keyboard.DataDownloadTest.count;
import static com.lorrator.keyboard.DataDownloadTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorrator.thai.android.KeyboardHost;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import models.BigramEntry;
import models.TrigramEntry;

@RunWith(RobolectricTestRunner.class)
public class MalformedDataTest {

    @BeforeClass
    public static void serveAnErrorPage() {
        DataHostServer.serveText("<html>Service unavailable</html>");
    }

    @AfterClass
    public static void serveData() {
        DataHostServer.ensureRunning();
    }

    @Test
    public void malformedResponsesLeaveTheAppRunningWithNothingStored() {
        KeyboardHost.idleUntil(() -> logged("onResponse: ")
                && ShadowLog.getLogsForTag("Realm").size() >= 2);
        assertEquals(0, count(BigramEntry.class));
        assertEquals(0, count(TrigramEntry.class));
        assertNull(ads());
    }
}
