/*
 * Draws an emoji keyboard into a ViewGroup that the caller supplies and toggles it. The Builder
 * collects the root view with the delete, emoji-click and dismiss listeners, and build hands them
 * to the popup. show() rebuilds the content: the provider held by EmojiManager gives the emoji,
 * laid out 8 to a row, then a control row whose ABC key calls dismiss() and whose ⌫ key calls the
 * delete listener. reload() and dismiss() only switch the root's visibility, and dismiss() also
 * tells the dismiss listener, so the panel appears only after show() has filled the root.
 */
package com.lorrator.keyboard.kbemojies;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

import emojilisteners.DeleteClickListener;
import emojilisteners.EmojiClickListener;
import emojilisteners.EmojiListener;
import emojilisteners.EmojiStickerListenerBase;
import emojilisteners.ServiceCallback;
import emojis.EmojiItem;

/**
 * The emoji panel, drawn into a root view that lies over the keys: a grid of the installed
 * provider's emoji, then a row with a key back to the letters and a delete key.
 */
public final class EmojiPopup {
    /**
     * With the 28 emoji of EmojiProvider this gives rows of 8, 8, 8 and 4, plus the control row:
     * five rows in all.
     */
    private static final int COLUMNS = 8;

    private final ViewGroup rootView;
    private final DeleteClickListener deleteClickListener;
    private final EmojiClickListener emojiClickListener;
    private final OnDismissListener dismissListener;

    public interface OnDismissListener {
        void onDismiss();
    }

    private EmojiPopup(Builder builder) {
        rootView = builder.rootView;
        deleteClickListener = builder.deleteClickListener;
        emojiClickListener = builder.emojiClickListener;
        dismissListener = builder.dismissListener;
    }

    /**
     * Fills the root view with the panel; its visibility stays as it is until reload().
     */
    public void show() {
        Context context = rootView.getContext();
        // Clearing first lets show() run again without stacking a second panel.
        rootView.removeAllViews();
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        List<EmojiItem> emojis = EmojiManager.getProvider().getEmojis();
        LinearLayout row = null;
        for (int i = 0; i < emojis.size(); i++) {
            // i is 0 on the first pass, so row is set before it is used.
            if (i % COLUMNS == 0) {
                row = addRow(panel);
            }
            EmojiItem item = emojis.get(i);
            EmojiImageView key = new EmojiImageView(context);
            key.setEmoji(item);
            key.setOnClickListener(v -> emojiClickListener.onEmojiClick(key, item));
            // Width 0 with weight 1 splits each row evenly among its keys, so in a short last row
            // of 4, each key takes a quarter of the width.
            row.addView(key, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        // The control row follows the grid, and its two keys each take half the width.
        row = addRow(panel);
        EmojiImageView letters = new EmojiImageView(context);
        letters.setText("ABC");
        letters.setOnClickListener(v -> dismiss());
        row.addView(letters, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        EmojiImageView delete = new EmojiImageView(context);
        delete.setText("⌫");
        // The delete listener receives the tapped ⌫ view.
        delete.setOnClickListener(deleteClickListener::onDeleteClick);
        row.addView(delete, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        rootView.addView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static LinearLayout addRow(LinearLayout panel) {
        LinearLayout row = new LinearLayout(panel.getContext());
        // Height 0 with weight 1 gives every row, grid or control, an equal share of the panel's
        // height.
        panel.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return row;
    }

    /** Shows the panel over the keys. */
    public void reload() {
        rootView.setVisibility(View.VISIBLE);
    }

    /** Hides the panel, which shows the letters again. */
    public void dismiss() {
        rootView.setVisibility(View.GONE);
        dismissListener.onDismiss();
    }

    /**
     * This only empties the root; show() must run again before the panel has content.
     */
    public void release() {
        rootView.removeAllViews();
    }

    public static final class Builder {
        private final ViewGroup rootView;
        private DeleteClickListener deleteClickListener;
        private EmojiClickListener emojiClickListener;
        private OnDismissListener dismissListener;

        private Builder(ViewGroup rootView) {
            this.rootView = rootView;
        }

        /**
         * Listeners that are never set stay null in the built popup.
         */
        public static Builder fromRootView(ViewGroup rootView) {
            return new Builder(rootView);
        }

        public Builder setOnDeleteClickListener(DeleteClickListener listener) {
            deleteClickListener = listener;
            return this;
        }

        public Builder setOnEmojiClickListener(EmojiClickListener listener) {
            emojiClickListener = listener;
            return this;
        }

        /** The emoji, sticker and service hooks are taken for the builder's callers; none acts. */
        public Builder setEmojiListener(EmojiListener listener) {
            return this;
        }

        public Builder setStickerListener(EmojiStickerListenerBase listener) {
            return this;
        }

        public Builder setServiceCallback(ServiceCallback callback) {
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        public EmojiPopup build() {
            return new EmojiPopup(this);
        }
    }
}
