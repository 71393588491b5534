/*
 * Tests the suggestion row against word tables that a local data host serves and the app stores in
 * Realm. The language preference picks which table's words appear after the typed text. Tapping a
 * word commits it with a space and raises its frequency, and tapping the typed text keeps it as a
 * word that survives a restart. Password fields show nothing, and a fullscreen auto-complete field
 * shows the editor's completions.
 */
package com.lorrator.thai.android;

import static com.lorrator.keyboard.DataDownloadTest.count;
import static org.junit.Assert.assertEquals;

import android.text.InputType;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;

import com.lorrator.keyboard.DataHostServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.realm.Case;
import io.realm.Realm;
import models.BigramEntry;
import models.TrigramEntry;
import models.WordEntry;
import utils.AppConfig;
import utils.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class SuggestionsTest {
    private static final int TEXT = InputType.TYPE_CLASS_TEXT;

    @BeforeClass
    public static void serveData() {
        // Starts the local server once for the class, so the app's download has something to
        // fetch.
        DataHostServer.ensureRunning();
    }

    @Before
    public void waitForTheWordTables() {
        // Before each test, waits until both tables hold their full counts of 49 and 30 rows, so
        // suggestions never come from a partial download; it fails after 10 s.
        KeyboardHost.idleUntil(() -> count(BigramEntry.class) == 49 && count(TrigramEntry.class) == 30);
    }

    private static KeyboardHost bind(String language, int inputType) {
        // The language is saved before binding, so the keyboard that starts for the field reads
        // it.
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).putString(AppConfig.LANGUAGE_KEY, language);
        return KeyboardHost.bind(inputType, EditorInfo.IME_ACTION_NONE);
    }

    private static void typeAndWait(KeyboardHost host, String text, String suggestions) {
        host.type(text);
        try {
            // Polls until the rows match; on a timeout, assertEquals reports the expected and
            // actual rows instead of a bare timeout message.
            KeyboardHost.idleUntil(() -> host.suggestionTexts().equals(suggestions));
        } catch (AssertionError e) {
            assertEquals(suggestions, host.suggestionTexts());
        }
    }

    @Test
    public void typingShowsTheTypedTextThenStoredWordsOfTheLayoutsLanguage() {
        typeAndWait(bind("en_US", TEXT), "he", "He, here, hello, help");
        // Another language value gives the Thai words of the other layout.
        typeAndWait(bind("other", TEXT), "ส", "ส, สวัสดี, สบาย, สวย");
    }

    @Test
    public void tappingASuggestionCommitsItWithASpaceAndRaisesItsFrequency() {
        KeyboardHost host = bind("en_US", TEXT);
        typeAndWait(host, "hel", "Hel, hello, help");
        host.tapSuggestion("hello");
        assertEquals("hello ", host.text());
        BigramEntry hello = Realm.getDefaultInstance().where(BigramEntry.class)
                .beginsWith("word", "hello", Case.SENSITIVE).findFirst();
        // The stored frequency of the first entry beginning with "hello" must read 301 after one
        // tap.
        assertEquals(301, hello.getFrequency());
    }

    @Test
    public void tappingTheTypedTextKeepsItAsAWordSuggestedAgainAlsoAfterARestart() {
        KeyboardHost host = bind("en_US", TEXT);
        typeAndWait(host, "zorb", "Zorb");
        host.tapSuggestion("Zorb");
        assertEquals("Zorb ", host.text());
        typeAndWait(host, "zo", "zo, Zorb");

        // Running onCreate again stands for a restart; the kept word must come back from storage.
        RuntimeEnvironment.getApplication().onCreate();
        typeAndWait(bind("en_US", TEXT), "zo", "Zo, Zorb");
    }

    @Test
    public void ofSeveralKeptWordsTheMostFrequentIsSuggested() {
        // Two kept words with frequencies 1 and 5; only "zorbing" shows, so one kept word is
        // suggested, the most frequent.
        Realm.getDefaultInstance().executeTransaction(r -> {
            r.copyToRealm(word(1, "zorb", 1));
            r.copyToRealm(word(2, "zorbing", 5));
        });
        typeAndWait(bind("en_US", TEXT), "zo", "Zo, zorbing");
    }

    private static WordEntry word(long id, String text, long frequency) {
        WordEntry word = new WordEntry();
        word.setId(id);
        word.setWord(text);
        word.setFrequency(frequency);
        return word;
    }

    @Test
    @Config(qualifiers = "land")
    public void aFullscreenAutoCompleteFieldShowsTheEditorsCompletions() {
        KeyboardHost host = bind("en_US", TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        host.type("ap");
        host.ime.onDisplayCompletions(new CompletionInfo[]{
                new CompletionInfo(1, 0, "apple"), new CompletionInfo(2, 1, "apricot")});
        // The typed text comes first, then the completions in the order the editor gave them.
        assertEquals("Ap, apple, apricot", host.suggestionTexts());
    }

    @Test
    public void aPasswordFieldShowsNoSuggestions() {
        KeyboardHost host = bind("en_US", TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        host.type("he");
        // Waits in real time and then idles, so any background lookup would have finished; the
        // empty row then shows that none produced suggestions.
        KeyboardHost.pause(300);
        KeyboardHost.idle();
        assertEquals("", host.suggestionTexts());
    }
}
