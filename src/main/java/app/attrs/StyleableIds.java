package app.attrs;

import com.thai.keyboard.thai.language.keyboard.typing.R;

/**
 * Attribute sets read with obtainStyledAttributes.
 */
public final class StyleableIds {
    /** 0: keyboardTypeface, the typeface follows the layout; 1: keysAsText, keys drawn as text. */
    public static final int[] KEYBOARD_VIEW = R.styleable.MyKeyboardView;

    private StyleableIds() {
    }
}
