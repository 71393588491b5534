/*
 * Receives the tapped emoji key of the panel together with its emoji.
 */
package emojilisteners;

import com.lorrator.keyboard.kbemojies.EmojiImageView;

import emojis.EmojiItem;

public interface EmojiClickListener {
    void onEmojiClick(EmojiImageView imageView, EmojiItem item);
}
