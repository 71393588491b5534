/*
 * A sticker listener given to the emoji popup; it declares no members of its own.
 */
package app.keyboard.service;

public final class EmojiStickerListener implements emojilisteners.EmojiStickerListenerBase {
}
