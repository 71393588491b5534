package com.lorrator.keyboard.kbemojies;

import android.content.Context;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import emojis.EmojiItem;

/**
 * One emoji on a key of the emoji panel.
 */
public class EmojiImageView extends AppCompatTextView {
    public EmojiImageView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextSize(24f);
    }

    void setEmoji(EmojiItem item) {
        setText(item.getEmoji());
    }
}
