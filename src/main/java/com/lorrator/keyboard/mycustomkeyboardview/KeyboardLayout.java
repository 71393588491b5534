package com.lorrator.keyboard.mycustomkeyboardview;

import android.content.Context;

import utils.AppConfig;

/**
 * One of the keyboard's layouts, with the kind of layout it is.
 */
public class KeyboardLayout extends Keyboard {
    private final AppConfig.KeyboardType keyboardType;

    public KeyboardLayout(Context context, int xmlLayoutResId, int modeId, int width, int height,
                          AppConfig.KeyboardType keyboardType) {
        super(context, xmlLayoutResId, modeId, width, height);
        this.keyboardType = keyboardType;
    }

    public AppConfig.KeyboardType getKeyboardType() {
        return keyboardType;
    }
}
