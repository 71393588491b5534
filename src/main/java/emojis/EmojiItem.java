/*
 * Wraps one emoji string, shown as text on a panel key.
 */
package emojis;

public class EmojiItem {
    private final String emoji;

    public EmojiItem(String emoji) {
        this.emoji = emoji;
    }

    public String getEmoji() {
        return emoji;
    }
}
