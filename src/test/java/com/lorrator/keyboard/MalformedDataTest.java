/*
 * Checks that answers which are not the expected JSON leave both tables empty and save no ad
 * configuration. The first answer is an HTML error page at the start of the class; the second is a
 * JSON object without the result array, after a second onCreate. awaitTheAnswers holds each check
 * back until every answer has been logged and handled.
 */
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicBoolean;

import io.realm.Realm;
import models.BigramEntry;
import models.TrigramEntry;

@RunWith(RobolectricTestRunner.class)
public class MalformedDataTest {

    @AfterClass
    public static void serveData() {
        // The text server is still set, so it is stopped first; otherwise ensureRunning would keep
        // it instead of serving the data.
        DataHostServer.stop();
        DataHostServer.ensureRunning();
    }

    private static final String ERROR_PAGE = "<html>Service unavailable</html>";

    @BeforeClass
    public static void serveAnErrorPage() {
        DataHostServer.serveText(ERROR_PAGE);
    }

    /** Waits for the ad page and both tables to be answered with this text, and stored. */
    private static void awaitTheAnswers(String body) {
        // Besides an onResponse message from the app, exactly two RESPONSE: messages equal to the
        // body must have been logged.
        KeyboardHost.idleUntil(() -> logged("onResponse: ")
                && ShadowLog.getLogsForTag("RESPONSE:").stream().filter(log -> log.msg.equals(body)).count() == 2);
        // The store runs its transactions in order, so this one ends after those of both answers.
        AtomicBoolean stored = new AtomicBoolean();
        Realm.getDefaultInstance().executeTransactionAsync(realm -> { }, () -> stored.set(true), null);
        KeyboardHost.idleUntil(stored::get);
    }

    @Test
    public void malformedResponsesLeaveTheAppRunningWithNothingStored() {
        awaitTheAnswers(ERROR_PAGE);
        assertEquals(0, count(BigramEntry.class));
        assertEquals(0, count(TrigramEntry.class));
        assertNull(ads());

        // JSON without the result array, at the next start
        String noResult = "{\"error\":\"no such table\"}";
        DataHostServer.serveText(noResult);
        // Clearing the log keeps the first start's messages from meeting the next wait.
        ShadowLog.clear();
        // Calling onCreate again starts the app's requests anew against the new answer.
        RuntimeEnvironment.getApplication().onCreate();
        awaitTheAnswers(noResult);
        assertEquals(0, count(BigramEntry.class));
        assertEquals(0, count(TrigramEntry.class));
        assertNull(ads());
    }
}
