/*
 * Checks under Robolectric that ads depend on a saved ad configuration. Without one, the native-ad
 * template on three screens stays gone, picking fonts shows no interstitial, and the keyboard's
 * banner container stays empty. With one, all of these show, except the banner for a field of a
 * blocked app. The last test follows the banner across a hide and show for another package, and
 * into a keyboard rebuilt by picking a size. Each test builds its screens fresh, so the
 * configuration has to be saved before any screen or keyboard is built.
 */
package com.lorrator.thai.android;

import static com.lorrator.keyboard.SetupScreensTest.clickItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.lorrator.keyboard.FontsActivity;
import com.lorrator.keyboard.HomeActivity;
import com.lorrator.keyboard.KeyboardSizeActivity;
import com.lorrator.keyboard.MainActivity;
import com.lorrator.keyboard.StickerActivity;
import com.thai.keyboard.thai.language.keyboard.typing.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import utils.AppConfig;
import utils.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static final int TEXT = InputType.TYPE_CLASS_TEXT;
    /**
     * The screens whose layouts hold the native-ad template; each one is checked with and without
     * a configuration.
     */
    private static final List<Class<? extends Activity>> NATIVE_AD_SCREENS =
            List.of(MainActivity.class, HomeActivity.class, StickerActivity.class);

    /** A device always has a default keyboard, which the setup screen reads. */
    @Before
    public void setDefaultKeyboard() {
        // Runs before every test, so each screen that reads the default input method gets this
        // component string rather than nothing.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD, "com.android.inputmethod.latin/.LatinIME");
    }

    /** What MyApplication.fetchAdConfig saves from the data host's page. */
    private static void saveAdConfiguration() {
        // The JSON holds an enabled flag, a banner unit id and a native unit id; tests that skip
        // this call see no configuration at all.
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).putString(AppConfig.ADS_PREF_KEY,
                "{\"enabled\":true,\"ad_unit_id\":\"banner-unit\",\"native_ad_unit_id\":\"native-unit\"}");
    }

    private static View template(Class<? extends Activity> screen) {
        // setup() runs create, start and resume, so the template's visibility is whatever the
        // screen decided while starting up.
        return Robolectric.buildActivity(screen).setup().get().findViewById(R.id.my_template);
    }

    private static ViewGroup banner(KeyboardHost host) {
        // The banner container lives in the keyboard's input view, not in any screen, so it is
        // looked up from the bound keyboard.
        return host.ime.getInputView().findViewById(R.id.banner_container);
    }

    /**
     * Picks two fonts in a row; the returned screen's adShown flag tells whether the picks led to
     * an interstitial.
     */
    private static FontsActivity pickAFontTwice() {
        FontsActivity fonts = Robolectric.buildActivity(FontsActivity.class).setup().get();
        clickItem(fonts.findViewById(R.id.rvFonts), 1);
        clickItem(fonts.findViewById(R.id.rvFonts), 2);
        return fonts;
    }

    @Test
    public void withoutAnAdConfigurationNoScreenNorTheKeyboardShowsAnAd() {
        for (Class<? extends Activity> screen : NATIVE_AD_SCREENS) {
            assertEquals(screen.getSimpleName(), View.GONE, template(screen).getVisibility());
        }
        assertFalse(pickAFontTwice().adShown);
        // A child count of zero means no AdView was ever added, not merely one that was added and
        // hidden.
        assertEquals(0, banner(KeyboardHost.bind(TEXT, EditorInfo.IME_ACTION_NONE)).getChildCount());
    }

    @Test
    public void aSavedAdConfigurationShowsTheNativeAdsTheInterstitialAndTheBannerOutsideBlockedApps() {
        saveAdConfiguration();
        for (Class<? extends Activity> screen : NATIVE_AD_SCREENS) {
            View template = template(screen);
            assertEquals(screen.getSimpleName(), View.VISIBLE, template.getVisibility());
            // The template's first child must be a TextView whose label reads "Ad".
            assertEquals("Ad", ((TextView) ((ViewGroup) template).getChildAt(0)).getText().toString());
        }
        assertTrue(pickAFontTwice().adShown);

        ViewGroup banner = banner(KeyboardHost.bind(TEXT, EditorInfo.IME_ACTION_NONE));
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) instanceof AdView);

        // Same setup, but the field reports another app's package; for that package the banner
        // must be hidden.
        KeyboardHost mail = KeyboardHost.bind(TEXT, EditorInfo.IME_ACTION_NONE, "com.google.android.gm");
        assertEquals(View.GONE, banner(mail).getVisibility());
    }

    @Test
    public void theBannerComesBackAfterABlockedAppAndMovesIntoARebuiltKeyboard() {
        saveAdConfiguration();
        KeyboardHost host = KeyboardHost.bind(TEXT, EditorInfo.IME_ACTION_NONE);
        // The app's own package, used as an unblocked app to show the keyboard for again.
        String ownApp = host.field.getContext().getPackageName();
        host.showFor("com.google.android.gm");
        assertEquals(View.GONE, banner(host).getVisibility());
        // Showing for the own package again makes the banner visible, so hiding it for a blocked
        // app lasts only for that showing.
        host.showFor(ownApp);
        assertEquals(View.VISIBLE, banner(host).getVisibility());

        ViewGroup before = banner(host);
        // Picking size entry 0 rebuilds the keyboard, so the next show has a new container;
        // assertNotSame proves it was replaced, and the next check proves the AdView moved into
        // it.
        clickItem(Robolectric.buildActivity(KeyboardSizeActivity.class).setup().get()
                .findViewById(R.id.keyboard_size_recycler), 0);
        host.showFor(ownApp);
        assertNotSame(before, banner(host));
        assertTrue(banner(host).getChildAt(0) instanceof AdView);
    }
}
