package com.lorrator.keyboard.mycustomkeyboardview;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/**
 * The framework's keyboard view, typed for this package's Keyboard.
 */
public class KeyboardViewBase extends KeyboardView {
    public KeyboardViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Keyboard getKeyboard() {
        return (Keyboard) super.getKeyboard();
    }

    public void setKeyboard(Keyboard keyboard) {
        super.setKeyboard(keyboard);
    }

    /** Whether letters show in upper case: shift is on. */
    public boolean shouldUppercase() {
        return isShifted();
    }

    /** Closes the popup keyboard and the key preview. */
    public void closeKeyboard() {
        closing();
    }
}
