/*
 * Opens the keyboard's settings menu and clicks each of its eight entries. The first seven must
 * start their screens in list order with FLAG_ACTIVITY_NEW_TASK. The eighth must show the share
 * icon and send text holding the app's package after "details?id=". A second settings click hides
 * the menu, and the themes button opens the theme screen.
 */
package com.lorrator.thai.android;

import static com.lorrator.keyboard.SetupScreensTest.clickItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrator.keyboard.AddPhotoActivity;
import com.lorrator.keyboard.FontsActivity;
import com.lorrator.keyboard.KeyboardSizeActivity;
import com.lorrator.keyboard.MoreActivity;
import com.lorrator.keyboard.StickerActivity;
import com.lorrator.keyboard.ThemeSelectionActivity;
import com.lorrator.keyboard.TranslationActivity;
import com.thai.keyboard.thai.language.keyboard.typing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyboardMenuTest {

    private static Intent nextStarted() {
        // Pops the oldest unread started intent from the application shadow; each call consumes
        // one, so the calls must match the starts one to one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void settingsButtonTogglesTheMenuWhoseEntriesOpenTheirScreensOrShareTheApp() {
        KeyboardHost host = KeyboardHost.bind(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
        View menu = host.ime.getItemsLayout();
        host.ime.getSettingsButton().performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());

        View root = host.ime.getInputView();
        // The input view has no real window, so it is measured at 1080 px wide with free height
        // and laid out by hand; this gives the menu's list rows that can be clicked.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        RecyclerView entries = menu.findViewById(R.id.recyclerViewItems);
        // The order must match the adapter's entries: clicking row i has to start screens[i].
        Class<?>[] screens = {ThemeSelectionActivity.class, StickerActivity.class, TranslationActivity.class,
                FontsActivity.class, KeyboardSizeActivity.class, AddPhotoActivity.class, MoreActivity.class};
        for (int i = 0; i < screens.length; i++) {
            clickItem(entries, i);
            Intent started = nextStarted();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // The keyboard is a service, not an activity, and Android needs NEW_TASK to start an
            // activity from such a context.
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
        clickItem(entries, 7);
        // Row 7 comes after the seven screen entries; its icon is checked by the drawable resource
        // it was created from.
        ImageView shareIcon = entries.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.item_image);
        assertEquals(R.drawable.ic_share, shadowOf(shareIcon.getDrawable()).getCreatedFromResId());
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + host.field.getContext().getPackageName()));

        // The same button toggles, so a second click hides the menu again.
        host.ime.getSettingsButton().performClick();
        assertEquals(View.GONE, menu.getVisibility());
        host.ime.getThemesButton().performClick();
        assertEquals(ThemeSelectionActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
