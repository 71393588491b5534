/*
 * Wraps the keyboard service as the callback object that is handed to the emoji popup.
 */
package app.keyboard.service;

public final class EmojiServiceHolder implements emojilisteners.ServiceCallback {
    public final KeyboardService service;

    public EmojiServiceHolder(KeyboardService service) {
        this.service = service;
    }
}
