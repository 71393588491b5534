package com.lorrator.keyboard.kbemojies;

import emoji.EmojiProvider;

/**
 * Holds the provider whose emoji every EmojiPopup shows.
 */
public final class EmojiManager {
    private static EmojiProvider provider;

    private EmojiManager() {
    }

    public static void install(EmojiProvider emojiProvider) {
        provider = emojiProvider;
    }

    static EmojiProvider getProvider() {
        return provider;
    }
}
