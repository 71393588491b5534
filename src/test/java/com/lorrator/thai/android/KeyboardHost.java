package com.lorrator.thai.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Selection;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrator.keyboard.mycustomkeyboardview.MyKeyboardView;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Binds SoftKeyboard to a text field the way the system does: starts input on the field's
 * connection, shows the window, taps keys with touch events and reports selection changes back.
 */
public final class KeyboardHost {
    public final SoftKeyboard ime;
    public final EditText field;
    private final InputMethod method;
    private int selStart;
    private int selEnd;
    private int candStart = -1;
    private int candEnd = -1;

    private String packageName;

    private KeyboardHost(SoftKeyboard ime, EditText field) {
        this.ime = ime;
        this.field = field;
        method = ime.onCreateInputMethodInterface();
        // What InputMethod.attachToken does, but for attaching a window context to a display
        // area, which needs the window manager service.
        IBinder token = new Binder();
        ReflectionHelpers.setField(ime, "mToken", token);
        ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken", ClassParameter.from(IBinder.class, token));
    }

    public static KeyboardHost bind(int inputType, int imeOptions) {
        return bind(inputType, imeOptions, null);
    }

    /** Binds for a field of the given app; null: this app. */
    public static KeyboardHost bind(int inputType, int imeOptions, String packageName) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        EditText field = new EditText(activity);
        field.setInputType(inputType);
        field.setImeOptions(imeOptions);
        activity.setContentView(field);
        field.requestFocus();
        SoftKeyboard ime = Robolectric.buildService(SoftKeyboard.class).create().get();
        KeyboardHost host = new KeyboardHost(ime, field);
        host.packageName = packageName != null ? packageName : activity.getPackageName();
        host.startInput(false);
        ime.showWindow(true);
        idle();
        return host;
    }

    /** Hides the keyboard and shows it again for a field of the given app, as after switching apps. */
    public void showFor(String packageName) {
        ime.hideWindow();
        this.packageName = packageName;
        startInput(false);
        ime.showWindow(true);
        idle();
    }

    void startInput(boolean restarting) {
        EditorInfo info = new EditorInfo();
        InputConnection connection = field.onCreateInputConnection(info);
        info.packageName = packageName;
        if (restarting) {
            method.restartInput(connection, info);
        } else {
            method.startInput(connection, info);
        }
        idle();
    }

    MyKeyboardView view() {
        return ime.getKeyboardView();
    }

    static Keyboard.Key key(KeyboardView keyboardView, int code) {
        for (Keyboard.Key key : keyboardView.getKeyboard().getKeys()) {
            if (key.codes[0] == code) return key;
        }
        throw new AssertionError("No key " + code + " on this layout");
    }

    /** Taps the key with this code on the keyboard. */
    public void tap(int code) {
        tap(view(), code);
    }

    /**
     * Taps a key of this keyboard view: a touch down and up at its centre, where a finger would
     * be once the view's vertical correction has moved it.
     */
    public void tap(KeyboardView keyboardView, int code) {
        touch(keyboardView, code, 50);
    }

    /** Holds the key down past the long-press timeout. */
    public void longPress(int code) {
        touch(view(), code, ViewConfiguration.getLongPressTimeout() + 100);
    }

    private void touch(KeyboardView keyboardView, int code, long pressMillis) {
        Keyboard.Key key = key(keyboardView, code);
        int correction = ReflectionHelpers.getField(keyboardView, "mVerticalCorrection");
        float x = key.x + key.width / 2f + keyboardView.getPaddingLeft();
        float y = key.y + key.height / 2f + keyboardView.getPaddingTop() - correction;
        long down = SystemClock.uptimeMillis();
        keyboardView.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(pressMillis));
        keyboardView.onTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
        reportSelection();
    }

    public void type(String text) {
        for (char c : text.toCharArray()) tap(c);
    }

    /** What the system does after an edit: tells the input method where selection and composing text are. */
    void reportSelection() {
        int newStart = Selection.getSelectionStart(field.getText());
        int newEnd = Selection.getSelectionEnd(field.getText());
        int newCandStart = BaseInputConnection.getComposingSpanStart(field.getText());
        int newCandEnd = BaseInputConnection.getComposingSpanEnd(field.getText());
        if (newStart != selStart || newEnd != selEnd || newCandStart != candStart || newCandEnd != candEnd) {
            ime.onUpdateSelection(selStart, selEnd, newStart, newEnd, newCandStart, newCandEnd);
            selStart = newStart;
            selEnd = newEnd;
            candStart = newCandStart;
            candEnd = newCandEnd;
            idle();
        }
    }

    /** The rows of the suggestion row, laid out as the window would lay them out. */
    public List<TextView> suggestions() {
        RecyclerView list = ime.getSuggestionList();
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 100);
        List<TextView> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add((TextView) list.getChildAt(i));
        return rows;
    }

    public String suggestionTexts() {
        StringBuilder texts = new StringBuilder();
        for (TextView row : suggestions()) texts.append(texts.length() == 0 ? "" : ", ").append(row.getText());
        return texts.toString();
    }

    public void tapSuggestion(String text) {
        for (TextView row : suggestions()) {
            if (row.getText().toString().equals(text)) {
                row.performClick();
                idle();
                reportSelection();
                return;
            }
        }
        throw new AssertionError("No suggestion " + text + " in " + suggestionTexts());
    }

    public String text() {
        return field.getText().toString();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while other threads work; fails after 10 s. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting");
            pause(20);
        }
    }

    /** Lets real time pass, which other threads and the real clock see. */
    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
