package emoji;

import java.util.ArrayList;
import java.util.List;

import emojis.EmojiItem;

/**
 * The emoji that the keyboard's emoji panel offers: smileys, hands and hearts.
 */
public class EmojiProvider {
    private static final String[] EMOJI = {
            "😀", "😂", "😊", "😍", "😘", "😎", "🤔", "😢", "😡", "😴", "🥳", "😇",
            "👍", "👎", "👏", "🙏", "👋", "✌️", "👌", "💪",
            "❤️", "💔", "💕", "💯", "🔥", "🎉", "⭐", "🌹"
    };

    public List<EmojiItem> getEmojis() {
        List<EmojiItem> emojis = new ArrayList<>();
        for (String emoji : EMOJI) {
            emojis.add(new EmojiItem(emoji));
        }
        return emojis;
    }
}
