/*
 * Robolectric drives the bound keyboard with taps by key code, typed strings and long presses,
 * then checks the field's text, which keyboard is shown and the stored language. english() stores
 * en_US under AppConfig.LANGUAGE_KEY before binding, so the keyboard opens on QWERTY. Tests that
 * bind directly start on SoftKeyboard.otherKeyboard. The negative codes used here are -1 shift, -2
 * symbols, -5 delete and -101 language.
 */
package com.lorrator.thai.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.inputmethodservice.KeyboardView;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.thai.keyboard.thai.language.keyboard.typing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import utils.AppConfig;
import utils.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class TypingTest {
    private static final int TEXT = InputType.TYPE_CLASS_TEXT;

    /**
     * The language is set before binding because a bound keyboard opens on the stored language, as
     * the language test shows.
     */
    private static KeyboardHost english(int inputType, int imeOptions) {
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).putString(AppConfig.LANGUAGE_KEY, "en_US");
        return KeyboardHost.bind(inputType, imeOptions);
    }

    @Test
    public void tappingQwertyKeysTypesWords() {
        KeyboardHost host = english(TEXT, EditorInfo.IME_ACTION_NONE);
        host.type("hi you");
        // Only the field's first letter is capitalised on its own; later words stay lower case.
        assertEquals("Hi you", host.text());
    }

    @Test
    public void shiftCapitalisesOneLetterAndADoubleTapLocksCaps() {
        KeyboardHost host = english(TEXT, EditorInfo.IME_ACTION_NONE);
        host.type("a");
        host.tap(-1);
        host.type("bc");
        KeyboardHost.pause(700); // longer than the double-tap window, which goes by the real clock
        host.tap(-1);
        host.tap(-1);
        host.type("de");
        // A is capitalised at the field's start and B by the single shift, after which c is lower
        // case again. D and E are capitalised by the caps lock from the double tap.
        assertEquals("ABcDE", host.text());
    }

    @Test
    public void symbolsKeyShowsSymbolPagesAndComesBackToLetters() {
        KeyboardHost host = english(TEXT, EditorInfo.IME_ACTION_NONE);
        host.tap(-2);
        assertSame(SoftKeyboard.symbolKeyboard, host.view().getKeyboard());
        host.type("1");
        host.tap(-1);
        // On the symbol page, shift turns to the second symbol page rather than to capitals.
        assertSame(SoftKeyboard.symbolShiftKeyboard, host.view().getKeyboard());
        host.tap('=');
        host.tap(-2);
        assertSame(SoftKeyboard.qwertyKeyboard, host.view().getKeyboard());
        assertEquals("1=", host.text());
    }

    @Test
    public void languageKeySwitchesBetweenThaiAndEnglishAndTheChoiceIsKept() {
        KeyboardHost host = KeyboardHost.bind(TEXT, EditorInfo.IME_ACTION_NONE);
        assertSame(SoftKeyboard.otherKeyboard, host.view().getKeyboard());
        host.type("กา");
        host.tap(-101);
        assertSame(SoftKeyboard.qwertyKeyboard, host.view().getKeyboard());
        host.type("ok");

        // A second binding opens on QWERTY, so the switch was stored. Switching back leaves
        // "other" stored, and each host keeps its own field's text.
        KeyboardHost next = KeyboardHost.bind(TEXT, EditorInfo.IME_ACTION_NONE);
        assertSame(SoftKeyboard.qwertyKeyboard, next.view().getKeyboard());
        next.tap(-101);
        next.type("ดี");
        assertEquals("กาOk", host.text());
        assertEquals("ดี", next.text());
        assertEquals("other", PreferenceHelper.getInstance(RuntimeEnvironment.getApplication())
                .getString(AppConfig.LANGUAGE_KEY, null));
    }

    @Test
    public void deleteShortensTheWordBeingTypedThenDeletesTypedText() {
        KeyboardHost host = english(TEXT, EditorInfo.IME_ACTION_NONE);
        host.type("abc");
        host.tap(-5);
        // Delete first takes a letter off the word being typed. After the space, each delete
        // removes one character of typed text.
        assertEquals("Ab", host.text());
        host.type(" ");
        host.tap(-5);
        host.tap(-5);
        assertEquals("A", host.text());
    }

    @Test
    public void periodAndCommaEndTheWord() {
        KeyboardHost host = english(TEXT, EditorInfo.IME_ACTION_NONE);
        host.type("hi");
        host.tap(30);
        host.type(" ok");
        host.tap(46);
        host.type(" so");
        // By the expected text, code 30 enters the comma and 46 the period, and only the word
        // after the period is capitalised.
        assertEquals("Hi, ok. So", host.text());
    }

    @Test
    public void enterPerformsTheFieldsActionOrStartsANewLine() {
        KeyboardHost search = english(TEXT, EditorInfo.IME_ACTION_SEARCH);
        int[] action = {0};
        // The one-slot array lets the lambda record the action id, since a lambda can't assign a
        // local variable.
        search.field.setOnEditorActionListener((view, actionId, event) -> {
            action[0] = actionId;
            return true;
        });
        search.type("go");
        search.tap(10);
        assertEquals(EditorInfo.IME_ACTION_SEARCH, action[0]);

        KeyboardHost note = english(TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, EditorInfo.IME_ACTION_NONE);
        note.type("a");
        note.tap(10);
        note.type("b");
        // In a multi-line field, enter adds a newline, and the letter after it is not capitalised.
        assertEquals("A\nb", note.text());
    }

    @Test
    public void longPressShowsTheKeysPopupCharactersAndTypesThePickedOne() {
        KeyboardHost host = english(TEXT, EditorInfo.IME_ACTION_NONE);
        host.type("x");
        host.longPress('e');
        // The popup keyboard is found in the latest popup window the app opened.
        KeyboardView popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.popup_keyboard);
        // The popup holds the digit and the accented forms of e, in key order.
        assertEquals("3èéêë", keyLabels(popup));
        host.tap(popup, 'é');
        assertEquals("Xé", host.text());
    }

    @Test
    public void aNumberFieldOpensOnSymbols() {
        KeyboardHost host = english(InputType.TYPE_CLASS_NUMBER, EditorInfo.IME_ACTION_NONE);
        assertSame(SoftKeyboard.symbolKeyboard, host.view().getKeyboard());
    }

    private static String keyLabels(KeyboardView keyboardView) {
        StringBuilder labels = new StringBuilder();
        // Labels are joined in key order; a key without a label would add "null".
        keyboardView.getKeyboard().getKeys().forEach(key -> labels.append(key.label));
        return labels.toString();
    }
}
