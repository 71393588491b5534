/*
 * Covers stickers and speech. The sticker grid fills with six images, and a tap first asks for
 * storage permission, then, once it is granted, shares the tapped sticker as a JPEG through a
 * chooser. The voice screen shows the recognizer's result. The keyboard's mic shows a listening
 * panel, hides it on results, and types the text with a trailing space only once, though results
 * arrive twice. Recognition is driven through Robolectric's ShadowSpeechRecognizer.
 */
package com.lorrator.thai.android;

import static com.lorrator.keyboard.SetupScreensTest.clickItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrator.keyboard.StickerActivity;
import com.lorrator.keyboard.TranslationActivity;
import com.thai.keyboard.thai.language.keyboard.typing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickersAndVoiceTest {

    private static Bundle recognised(String text) {
        Bundle results = new Bundle();
        // A one-element list under the key that recognition results use.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(text)));
        return results;
    }

    private static ShadowSpeechRecognizer latestRecognizer() {
        // Returns the recognizer created last, so it must be called after the click that creates
        // it.
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    @Test
    public void theGridShowsEveryStickerAndATapSharesItOnceStorageIsAllowed() {
        Activity stickers = Robolectric.buildActivity(StickerActivity.class).setup().get();
        RecyclerView grid = stickers.findViewById(R.id.idLoveRecyclerView);
        // Images load off the main thread, so this polls until six rows exist and the last one has
        // a drawable; idleUntil fails after 10 s.
        KeyboardHost.idleUntil(() -> grid.getChildCount() == 6
                && ((ImageView) grid.getChildAt(5).findViewById(R.id.idStickerImg)).getDrawable() != null);

        clickItem(grid, 2);
        // The screen must have asked for permission with request code 101.
        assertEquals(101, shadowOf(stickers).getLastRequestedPermission().requestCode);
        // The activity shadow records the permission request as a started activity; consuming it
        // here keeps it from being read as a share.
        shadowOf(stickers).getNextStartedActivity(); // the permission request
        // Nothing was started through the application: there is no share before the permission is
        // granted.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Granted at application level, so the second tap's permission check passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        clickItem(grid, 2);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        // The stream extra must carry the sticker being shared.
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void theVoiceScreenShowsWhatWasRecognised() {
        Activity voice = Robolectric.buildActivity(TranslationActivity.class).setup().get();
        voice.findViewById(R.id.btnSpeak).performClick();
        // A result with an inner space must be shown unchanged.
        latestRecognizer().triggerOnResults(recognised("สวัสดี ครับ"));
        assertEquals("สวัสดี ครับ", ((TextView) voice.findViewById(R.id.txtResult)).getText().toString());
    }

    @Test
    public void theKeyboardsMicShowsTheListeningPanelAndTypesTheResultOnce() {
        KeyboardHost host = KeyboardHost.bind(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
        host.ime.getVoiceImage().performClick();
        assertEquals(View.VISIBLE, host.ime.getVoiceView().getVisibility());
        latestRecognizer().triggerOnReadyForSpeech(new Bundle());
        // onReadyForSpeech switches the panel's label to "Listening".
        assertEquals("Listening", host.ime.getVoiceText().getText().toString());

        latestRecognizer().triggerOnResults(recognised("hello there"));
        // The same result is delivered twice; the text must still be typed only once.
        latestRecognizer().triggerOnResults(recognised("hello there"));
        KeyboardHost.idle();
        assertEquals(View.GONE, host.ime.getVoiceView().getVisibility());
        // The recognised text is committed followed by one space.
        assertEquals("hello there ", host.text());
    }
}
