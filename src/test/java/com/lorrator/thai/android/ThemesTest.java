/*
 * Robolectric checks that themes picked in ThemeSelectionActivity, or made from a photo in
 * AddPhotoActivity, reach a keyboard bound earlier through KeyboardHost. The pick is kept in
 * PreferenceHelper under AppConfig.THEME_KEY, so a new selection screen shows it checked. The
 * photo tests hand the picker and crop screens their results by hand through ShadowActivity.
 */
package com.lorrator.thai.android;

import static com.lorrator.keyboard.SetupScreensTest.clickItem;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrator.keyboard.AddPhotoActivity;
import com.lorrator.keyboard.ThemeSelectionActivity;
import com.thai.keyboard.thai.language.keyboard.typing.R;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import utils.AppConfig;
import utils.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class ThemesTest {

    /**
     * Each call builds a new screen through full setup, so its list is laid out and clickItem can
     * click the row at this position.
     */
    private static void pickTheme(int position) {
        Activity themes = Robolectric.buildActivity(ThemeSelectionActivity.class).setup().get();
        clickItem(themes.findViewById(R.id.rvThemes), position);
    }

    /** Key face colour, key label colour and suggestion text colour that the keyboard shows. */
    private static int[] keyboardColors(KeyboardHost host) {
        // Both objects are private to the keyboard view and are read by reflection. Their colours
        // are taken after typing, from these same objects.
        GradientDrawable key = ReflectionHelpers.getField(host.view(), "keyBackground");
        Paint label = ReflectionHelpers.getField(host.view(), "labelPaint");
        // Suggestions only appear for typed text, so each call adds one more letter to the same
        // field and waits until the strip has a first entry.
        host.type("ก");
        KeyboardHost.idleUntil(() -> !host.suggestions().isEmpty());
        return new int[]{key.getColor().getDefaultColor(), label.getColor(),
                host.suggestions().get(0).getCurrentTextColor()};
    }

    @Test
    public void pickedThemeColoursTheKeysLabelsAndSuggestionsAndStaysChecked() {
        KeyboardHost host = KeyboardHost.bind(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
        assertArrayEquals("no theme yet: the default one", new int[]{0xFFFFFFFF, 0xFF212121, 0xFF263238}, keyboardColors(host));
        // The same host is kept, so the new colours must reach the keyboard without binding it
        // again.
        pickTheme(1);
        assertArrayEquals(new int[]{0xFF424242, 0xFFFAFAFA, 0xFFFFD54F}, keyboardColors(host));
        pickTheme(2);
        assertArrayEquals(new int[]{0xFF1976D2, 0xFFFFF59D, 0xFFE3F2FD}, keyboardColors(host));

        // A fresh screen has only the stored choice to go on, so this shows that theme 2 was
        // saved.
        Activity again = Robolectric.buildActivity(ThemeSelectionActivity.class).setup().get();
        RecyclerView rows = again.findViewById(R.id.rvThemes);
        // getChildAt counts laid-out rows, which match positions 1 and 2 because a newly built
        // list starts at its top.
        assertTrue(((RadioButton) rows.getChildAt(2).findViewById(R.id.radioBtn)).isChecked());
        assertFalse(((RadioButton) rows.getChildAt(1).findViewById(R.id.radioBtn)).isChecked());
    }

    @Test
    public void anImageThemePutsItsPictureBehindTheKeys() {
        KeyboardHost host = KeyboardHost.bind(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
        pickTheme(3);
        // Robolectric's drawable shadow records the resource a drawable was loaded from, so this
        // checks which picture the image theme put behind the keys.
        assertEquals(R.drawable.ic_theme_bg_1,
                shadowOf(host.ime.getInputView().findViewById(R.id.keyboard_bg).getBackground()).getCreatedFromResId());
    }

    @Test
    public void addPhotoCropsThePickedImageAndTheKeyboardShowsIt() throws IOException {
        KeyboardHost host = KeyboardHost.bind(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
        // The permission is granted before the screen starts, and the test expects the chooser as
        // the first activity that screen starts for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowActivity addPhoto = shadowOf(Robolectric.buildActivity(AddPhotoActivity.class).setup().get());
        Intent picker = addPhoto.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());

        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answering the chooser with the file's Uri makes AddPhotoActivity start its crop request,
        // which is read next.
        addPhoto.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = addPhoto.getNextStartedActivityForResult().intent;
        // The crop screen does all its work in onCreate and then finishes, so building it with the
        // request is enough to get its result.
        ShadowActivity cropper = shadowOf(Robolectric.buildActivity(CropImageActivity.class, crop).setup().get());
        assertEquals(Activity.RESULT_OK, cropper.getResultCode());
        addPhoto.receiveResult(crop, Activity.RESULT_OK, cropper.getResultIntent());

        Uri stored = Uri.parse(PreferenceHelper.getInstance(host.ime).getString(AppConfig.THEME_KEY));
        Bitmap cropped = BitmapFactory.decodeFile(stored.getPath());
        // The 600 by 300 source is smaller than this 720 by 518 result, so the size comes from the
        // crop's scaling step.
        assertEquals(720, cropped.getWidth());
        assertEquals(518, cropped.getHeight());
        BitmapDrawable background = (BitmapDrawable) host.ime.getInputView().findViewById(R.id.keyboard_bg).getBackground();
        // This differs from the stored file's width of 720, so it pins the width that the
        // keyboard's own loading gives the picked image.
        assertEquals(4000, background.getBitmap().getWidth());
    }

    @Test
    public void aCancelledPickChangesNothing() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowActivity addPhoto = shadowOf(Robolectric.buildActivity(AddPhotoActivity.class).setup().get());
        addPhoto.receiveResult(addPhoto.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // No crop screen follows a cancel, and THEME_KEY stays unset.
        assertNull(addPhoto.getNextStartedActivityForResult());
        assertNull(PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).getString(AppConfig.THEME_KEY));
    }
}
