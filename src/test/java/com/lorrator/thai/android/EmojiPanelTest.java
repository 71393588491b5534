/*
 * Drives the emoji panel through a bound keyboard. Tapping the key with code -10000 opens the
 * panel, its keys insert and delete emoji, its ABC key closes it, and hiding and showing the
 * window also leaves it closed.
 */
package com.lorrator.thai.android;

import static org.junit.Assert.assertEquals;

import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.thai.keyboard.thai.language.keyboard.typing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmojiPanelTest {

    private static View keyOf(View view, String text) {
        // Depth-first search that returns the first view, in child order, whose text equals the
        // label exactly; with no match it returns null, and click then throws a
        // NullPointerException.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = keyOf(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void click(KeyboardHost host, View panel, String key) {
        keyOf(panel, key).performClick();
        KeyboardHost.idle();
        // Panel clicks bypass KeyboardHost.tap, so the selection report that tap would send has to
        // be made here.
        host.reportSelection();
    }

    @Test
    public void emojiKeyShowsThePanelWhoseKeysTypeAndDeleteAndLeadBackToTheLetters() {
        KeyboardHost host = KeyboardHost.bind(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
        View panel = host.ime.getInputView().findViewById(R.id.layout_emojies);
        assertEquals(View.GONE, panel.getVisibility());
        host.type("ก");

        host.tap(-10000);
        assertEquals(View.VISIBLE, panel.getVisibility());
        click(host, panel, "😀");
        click(host, panel, "❤️");
        click(host, panel, "⌫");
        // One ⌫ removed the whole ❤️ and not just its last char, leaving the typed ก and the first
        // emoji.
        assertEquals("ก😀", host.text());
        click(host, panel, "ABC");
        assertEquals(View.GONE, panel.getVisibility());

        host.tap(-10000);
        // The panel is left open and then the window is hidden and shown; it must come back
        // closed.
        host.ime.hideWindow();
        host.ime.showWindow(true);
        assertEquals(View.GONE, panel.getVisibility());
    }
}
