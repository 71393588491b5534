/*
 * Checks that choices on the font, size and settings screens reach an already bound keyboard. A
 * picked font changes the keyboard view's label paint, and a picked size rebuilds the static
 * layouts at a share of the screen height and resizes the suggestion row. The sound, vibration and
 * suggestion switches change the click a key press plays, how long it vibrates, and whether
 * suggestions appear. Only the suggestion switch is checked on a keyboard bound after the change.
 */
package com.lorrator.thai.android;

import static com.lorrator.keyboard.SetupScreensTest.clickItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrator.keyboard.FontsActivity;
import com.lorrator.keyboard.KeyboardSizeActivity;
import com.lorrator.keyboard.MoreActivity;
import com.thai.keyboard.thai.language.keyboard.typing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private static final int TEXT = InputType.TYPE_CLASS_TEXT;

    @Test
    public void aPickedFontDrawsTheKeyLabelsAndTheDefaultEntryGoesBack() {
        KeyboardHost host = KeyboardHost.bind(TEXT, EditorInfo.IME_ACTION_NONE);
        // The same Paint object is read after every pick, so each pick has to change it in place.
        Paint labels = ReflectionHelpers.getField(host.view(), "labelPaint");
        Activity fonts = Robolectric.buildActivity(FontsActivity.class).setup().get();
        clickItem(fonts.findViewById(R.id.rvFonts), 1);
        // Advances the main looper by a second so that delayed work from the pick runs before the
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotSame(Typeface.DEFAULT, labels.getTypeface());
        // A font pick keeps the current layout on the qwerty keyboard.
        assertSame(SoftKeyboard.qwertyKeyboard, SoftKeyboard.currentKeyboard);

        clickItem(fonts.findViewById(R.id.rvFonts), 0);
        // No idling is needed here: picking Default resets the typeface on the click itself.
        assertSame(Typeface.DEFAULT, labels.getTypeface());

        // Scrolled away and back, the Default row may get a holder that showed another font.
        RecyclerView list = fonts.findViewById(R.id.rvFonts);
        // Laying the list out again within its own bounds applies the scroll, so views get
        // recycled before row 0 is clicked again.
        list.scrollToPosition(14);
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        clickItem(list, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(Typeface.DEFAULT, labels.getTypeface());
    }

    @Test
    public void aPickedSizeRebuildsTheLayoutsAtThatHeightAndResizesTheSuggestionRow() {
        KeyboardHost host = KeyboardHost.bind(TEXT, EditorInfo.IME_ACTION_NONE);
        int screenHeight = host.ime.getResources().getDisplayMetrics().heightPixels;
        Activity sizes = Robolectric.buildActivity(KeyboardSizeActivity.class).setup().get();

        clickItem(sizes.findViewById(R.id.keyboard_size_recycler), 0);
        // Entry 0 uses 14 % of the screen height, truncated to an int and then rounded down to a
        // multiple of 4. For a 1280 px screen: 179.2 → 179 → 44 → 176.
        assertEquals((int) (screenHeight * 0.14f) / 4 * 4, SoftKeyboard.qwertyKeyboard.getHeight());
        // getDimension returns a float, so it is truncated the way the keyboard sets the row's
        // pixel height.
        assertEquals((int) host.ime.getResources().getDimension(R.dimen.suggestion_height_smallest),
                host.ime.getInputView().findViewById(R.id.layout_suggestion).getLayoutParams().height);

        clickItem(sizes.findViewById(R.id.keyboard_size_recycler), 3);
        // Entry 3 uses 28 %; for 1280 px: 358.4 → 358 → 89 → 356.
        assertEquals((int) (screenHeight * 0.28f) / 4 * 4, SoftKeyboard.qwertyKeyboard.getHeight());
        assertEquals((int) host.ime.getResources().getDimension(R.dimen.suggestion_height_large),
                host.ime.getInputView().findViewById(R.id.layout_suggestion).getLayoutParams().height);
    }

    /** Records the key clicks that the keyboard plays. */
    static class ClickRecorder extends AudioManager {
        /**
         * Volumes in the order the clicks were played; other sound effects are ignored.
         */
        final List<Float> volumes = new ArrayList<>();

        ClickRecorder(Context context) {
            super(context);
        }

        @Override
        public void playSoundEffect(int effectType, float volume) {
            if (effectType == AudioManager.FX_KEY_CLICK) volumes.add(volume);
        }
    }

    private static void release(SeekBar bar, int progress) {
        // setProgress alone does not end a drag, so the screen's stored listener is called as if
        // the finger lifted. A screen that acts on release then sees the new value.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void soundVibrationAndSuggestionSettingsReachTheKeyboard() {
        KeyboardHost host = KeyboardHost.bind(TEXT, EditorInfo.IME_ACTION_NONE);
        ClickRecorder clicks = new ClickRecorder(host.ime);
        // Swaps in the recorder as the audio service of the keyboard's base context, so the
        // keyboard's click sounds land in it; this must happen before any typing.
        Shadow.<ShadowContextImpl>extract(host.ime.getBaseContext()).setSystemService(Context.AUDIO_SERVICE, clicks);
        Vibrator vibrator = (Vibrator) host.ime.getSystemService(Context.VIBRATOR_SERVICE);
        Activity settings = Robolectric.buildActivity(MoreActivity.class).setup().get();

        ((CompoundButton) settings.findViewById(R.id.switch_sound)).setChecked(true);
        // A progress of 40 becomes a click volume of 0.4, progress divided by 100.
        release(settings.findViewById(R.id.sound_seekbar), 40);
        ((CompoundButton) settings.findViewById(R.id.switch_vibration)).setChecked(true);
        release(settings.findViewById(R.id.vibration_seekbar), 70);
        clicks.volumes.clear(); // the settings screen plays one itself at the new volume
        host.type("ก");
        // One typed key plays exactly one click, at 40 / 100.
        assertEquals(List.of(0.4f), clicks.volumes);
        // The vibration length in milliseconds equals the vibration bar's progress.
        assertEquals(70, shadowOf(vibrator).getMilliseconds());

        ((CompoundButton) settings.findViewById(R.id.switch_sound)).setChecked(false);
        ((CompoundButton) settings.findViewById(R.id.switch_vibration)).setChecked(false);
        release(settings.findViewById(R.id.vibration_seekbar), 20);
        host.type("ก");
        // With sound off, the second key press adds no click, so the list keeps its single entry.
        assertEquals(1, clicks.volumes.size());
        assertEquals(20, shadowOf(vibrator).getMilliseconds());

        ((CompoundButton) settings.findViewById(R.id.switch_show_suggestions)).setChecked(false);
        // The suggestion switch is checked on a newly bound keyboard, not on the first one.
        KeyboardHost next = KeyboardHost.bind(TEXT, EditorInfo.IME_ACTION_NONE);
        next.type("สว");
        // Real time passes for any background lookup, then idle delivers its result; an empty
        // string means the row has no entries.
        KeyboardHost.pause(300);
        KeyboardHost.idle();
        assertEquals("", next.suggestionTexts());
    }
}
