package com.lorrator.keyboard.kbemojies;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import emojis.EmojiItem;

/**
 * One emoji on a key of the emoji panel. A plain TextView: the input method's windows do not use
 * an AppCompat theme.
 */
@SuppressLint("AppCompatCustomView")
public class EmojiImageView extends TextView {
    public EmojiImageView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextSize(24f);
    }

    void setEmoji(EmojiItem item) {
        setText(item.getEmoji());
    }
}
