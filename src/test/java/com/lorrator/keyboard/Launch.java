/*
 * Walks through a first launch and prints each screen. With another input method as the default,
 * the splash screen hands over after four seconds to the screen it starts. The run then waits
 * until Realm holds downloaded words, binds the keyboard to a text field, taps the language key
 * and types two letters until more than one suggestion shows. View trees print as flat lists of
 * visible texts, switch states and described images; keyboards print as one line of key names per
 * row.
 */
package com.lorrator.keyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrator.thai.android.KeyboardHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;

import io.realm.Realm;
import models.BigramEntry;

/**
 * Starts the app with Robolectric as its host and prints what it shows (README: "Start the app").
 * Not a test: surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        DataHostServer.ensureRunning();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD, "com.android.inputmethod.latin/.LatinIME");

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print("Splash screen", splash.getWindow().getDecorView());
        // Four seconds of main-looper time is what the splash screen takes before it starts the
        // next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The started intent is built into a new activity here, since Robolectric only records
        // intents and starts no activity on its own.
        Activity setup = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        print("After 4 s: " + next.getComponent().getShortClassName(), setup.getWindow().getDecorView());

        KeyboardHost.idleUntil(() -> Realm.getDefaultInstance().where(BigramEntry.class).count() > 0);
        System.out.println("== Data host: " + Realm.getDefaultInstance().where(BigramEntry.class).count()
                + " English words stored");

        KeyboardHost host = KeyboardHost.bind(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_SEND);
        printKeyboard("Keyboard bound to a text field", host);
        host.tap(-101);
        printKeyboard("After the language key", host);
        host.type("he");
        // Suggestions can arrive after the typing ends, so the run waits for them before printing.
        KeyboardHost.idleUntil(() -> host.suggestions().size() > 1);
        System.out.println("== Typed \"he\": the field shows \"" + host.text() + "\", suggestions: " + host.suggestionTexts());
    }

    private static void printKeyboard(String title, KeyboardHost host) {
        System.out.println("== " + title);
        Map<Integer, StringBuilder> rows = new TreeMap<>();
        for (Keyboard.Key key : host.ime.getKeyboardView().getKeyboard().getKeys()) {
            String name = key.label != null ? key.label.toString() : keyName(key.codes[0]);
            // A TreeMap keyed by each key's top edge prints rows from top to bottom, each row in
            // the keyboard's key order; keys without a label get a name from their first code.
            rows.computeIfAbsent(key.y, y -> new StringBuilder("   ")).append(' ').append(name);
        }
        rows.values().forEach(System.out::println);
    }

    /**
     * Names for the codes of keys without a label; any other code prints as its number in
     * brackets.
     */
    private static String keyName(int code) {
        switch (code) {
            case -1: return "[shift]";
            case -5: return "[delete]";
            case -101: return "[language]";
            case -10000: return "[emoji]";
            case 32: return "[space]";
            case 10: return "[enter]";
            default: return "[" + code + "]";
        }
    }

    private static void print(String title, View root) {
        System.out.println("== " + title);
        describe(root, "   ");
    }

    private static void describe(View view, String indent) {
        // Returning here skips an invisible view together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // CompoundButton is tested first because it is also a TextView; the indent never grows, so
        // nesting does not show in the output.
        if (view instanceof CompoundButton) {
            System.out.println(indent + ((CompoundButton) view).getText() + (((CompoundButton) view).isChecked() ? " [on]" : " [off]"));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            System.out.println(indent + "[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
