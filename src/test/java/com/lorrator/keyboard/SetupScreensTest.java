/*
 * Checks the setup screen, the home screen and their buttons by building activities with
 * Robolectric and reading the intents they start. The default keyboard is set in the secure
 * settings, and the enabled keyboards through the input method manager's shadow. The setup screen
 * shows Select or Enable according to the enabled list, and goes straight home when this app's
 * keyboard is the default. clickItem makes the home list lay out the wanted row so that it can be
 * tapped.
 */
package com.lorrator.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.lorrator.thai.android.KeyboardHost;
import com.lorrator.thai.android.SoftKeyboard;
import com.thai.keyboard.thai.language.keyboard.typing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SetupScreensTest {
    private static final String OTHER_KEYBOARD = "com.android.inputmethod.latin/.LatinIME";

    private static void setDefaultKeyboard(String id) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD, id);
    }

    private static String ourKeyboard() {
        Context app = RuntimeEnvironment.getApplication();
        // An input method id is the package name, a slash and the service class, which is the form
        // the default input method setting holds.
        return app.getPackageName() + "/" + SoftKeyboard.class.getName();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Scrolls the list to the item, lays it out and taps the item. */
    public static void clickItem(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Measuring at the list's current size and laying it out binds the row scrolled to;
        // without this, the view holder lookup can return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // Idling runs out the click's effects before the caller reads the started intent.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        KeyboardHost.idle();
    }

    @Test
    public void setupScreenShowsSelectWhileTheKeyboardIsEnabledAndEnableOtherwise() {
        setDefaultKeyboard(OTHER_KEYBOARD);
        Context app = RuntimeEnvironment.getApplication();
        // Only this app's keyboard is enabled, while another keyboard is the default.
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(
                Collections.singletonList(new InputMethodInfo(app.getPackageName(), SoftKeyboard.class.getName(), "Thai", null)));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Activity setup = controller.get();
        assertEquals(View.GONE, setup.findViewById(R.id.btn_enable).getVisibility());
        assertEquals(View.VISIBLE, setup.findViewById(R.id.btn_select).getVisibility());

        // The user turns the keyboard off in the input settings and comes back.
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.emptyList());
        // The buttons follow the new list after a pause and a resume, so the screen checks the
        // list again on resume.
        controller.pause().resume();
        assertEquals(View.VISIBLE, setup.findViewById(R.id.btn_enable).getVisibility());
        assertEquals(View.GONE, setup.findViewById(R.id.btn_select).getVisibility());
    }

    @Test
    public void setupScreenGoesHomeOnceTheKeyboardIsTheDefaultWhereTheSwitchIsOn() {
        setDefaultKeyboard(ourKeyboard());
        Activity setup = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With this keyboard already the default, building the setup screen is enough for it to
        // start Home and finish.
        Intent home = shadowOf(setup).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(setup.isFinishing());

        // The started intent is built into the home screen so that its switch can be checked.
        Activity homeScreen = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        assertTrue(((SwitchMaterial) homeScreen.findViewById(R.id.btn_switch_keyboard)).isChecked());
    }

    @Test
    public void helpAndPrivacyButtonsOpenTheirPages() {
        setDefaultKeyboard(OTHER_KEYBOARD);
        Activity setup = Robolectric.buildActivity(MainActivity.class).setup().get();
        setup.findViewById(R.id.imgHelp).performClick();
        Intent help = shadowOf(setup).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        setup.findViewById(R.id.btn_privacy).performClick();
        Intent privacy = shadowOf(setup).getNextStartedActivity();
        // The privacy button opens its page in a viewer rather than inside the app.
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://app-privacy.example/privacy-policy.html", privacy.getDataString());

        Activity helpScreen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        helpScreen.findViewById(R.id.back_btn).performClick();
        assertTrue(helpScreen.isFinishing());
    }

    @Test
    public void eachHomeEntryOpensItsScreen() {
        setDefaultKeyboard(OTHER_KEYBOARD);
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With another keyboard as the default, the switch starts off.
        assertTrue(!((SwitchMaterial) home.findViewById(R.id.btn_switch_keyboard)).isChecked());
        RecyclerView entries = home.findViewById(R.id.home_recycler);
        // Rows zero to six open these screens in this order; row seven opens the store's details
        // page for the app's package.
        Class<?>[] screens = {ThemeSelectionActivity.class, StickerActivity.class, TranslationActivity.class,
                FontsActivity.class, KeyboardSizeActivity.class, AddPhotoActivity.class, MoreActivity.class};
        for (int i = 0; i < screens.length; i++) {
            clickItem(entries, i);
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        // Row seven is checked on its own because it opens a URI, not a screen.
        clickItem(entries, 7);
        assertEquals("market://details?id=" + home.getPackageName(), nextStarted().getDataString());
    }
}
