/*
 * Called with the panel's ⌫ key view when it is tapped.
 */
package emojilisteners;

import android.view.View;

public interface DeleteClickListener {
    void onDeleteClick(View view);
}
