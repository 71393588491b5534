/*
 * Runs the keyboard as an Android input method. onCreateInputView inflates one layout and caches
 * its views in fields. It then fills the menu grid, builds the emoji popup, applies the stored
 * theme and sizes the suggestion strip, in that order. Theme and size are read from
 * PreferenceHelper on every call, so callers can reapply them after a setting changes. One banner
 * AdView is kept across window shows: onStartInputView records the target package, onWindowShown
 * hides the banner for listed packages or else attaches, resumes or first loads it, onWindowHidden
 * pauses it and onDestroy destroys it.
 */
package app.keyboard.service;

import static utils.AppConfig.ColorKey.BACKGROUND;
import static utils.AppConfig.ColorKey.ICON_SETTING;
import static utils.AppConfig.ColorKey.ICON_THEME;
import static utils.AppConfig.ColorKey.SUGGESTION_TEXT_COLOR;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.thai.keyboard.thai.language.keyboard.typing.R;
import com.lorrator.keyboard.kbemojies.EmojiImageView;
import com.lorrator.keyboard.kbemojies.EmojiPopup;
import com.lorrator.keyboard.mycustomkeyboardview.MyKeyboardView;

import emojilisteners.DeleteClickListener;
import emojilisteners.EmojiClickListener;

import models.MenuItem;
import utils.AppConfig;
import utils.PreferenceHelper;

import emojis.EmojiItem;

import java.util.ArrayList;
import java.util.Objects;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import app.keyboard.adapters.KeyboardScreenAdapter;

public class KeyboardService extends InputMethodService {

    public AdView bannerAd;
    public FrameLayout bannerContainer;
    private MyKeyboardView keyboardView;
    private View inputView;
    private RecyclerView itemsList;
    private RelativeLayout itemsLayout;
    private KeyboardScreenAdapter itemsAdapter;
    private ImageView settingsButton;
    private ImageView themesButton;
    private View voiceView;
    private TextView voiceText;
    private ImageView voiceImage, voiceRipple;
    private ImageView keyboardBg;
    private View suggestionLayout;
    private RecyclerView suggestionList;
    /**
     * This is the single banner. loadAdBanner creates it lazily, onWindowShown re-parents and
     * resumes it, onWindowHidden pauses it, and onDestroy destroys and clears it.
     */
    private AdView adView;
    private RelativeLayout bannerFrame;

    /**
     * Rebuilt rather than reused: every showEmojiPopup call releases the old instance before
     * assigning a new one.
     */
    private EmojiPopup emojiPopup;
    private RelativeLayout emojiLayout;
    /**
     * setHandlers assigns this together with deleteHandler, so the two are either both non-null or
     * both null. The tap callbacks call them directly, so real handlers must be set before any tap
     * arrives.
     */
    private EmojiClickListener emojiHandler;
    private DeleteClickListener deleteHandler;

    /**
     * Package of the app being typed into, written by onStartInputView. Until then it holds a
     * value that is not in the blocked list, so onWindowShown treats the banner as allowed.
     */
    private String currentPackage = "Ads";

    /**
     * While true, getSuggestions returns a new empty list without touching the ad setup.
     */
    boolean adsDisabled = true;
    int columnCount = 3;


    public ArrayList<String> getSuggestions(String input) {
        if (adsDisabled) {
            return new ArrayList<>();
        }

        try {
            prepareAds();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    private void prepareAds() {}


    /**
     * All-or-nothing: if either listener is null, both fields are cleared, so the popup never has
     * an emoji handler without a delete handler or the reverse.
     */
    public void setHandlers(EmojiClickListener emoji, DeleteClickListener delete) {
        if (emoji == null || delete == null) {
            emojiHandler = null;
            deleteHandler = null;
        } else {
            emojiHandler = emoji;
            deleteHandler = delete;
        }
        // Requires emojiPopup to have been built by showEmojiPopup, which first happens in
        // onCreateInputView; calling this earlier throws a NullPointerException.
        emojiPopup.reload();
    }

    /**
     * Maps the stored size level to one of five dimension resources and writes the result into the
     * suggestion strip's layout params. Levels 4 and 5 fall back to the medium height in
     * landscape; for example, level 5 in landscape gives suggestion_height_medium, the same as
     * level 3. A level outside 1 to 5 leaves the height as it was, though the params are still
     * reapplied.
     */
    public void updateSuggestionHeight() {
        ViewGroup.LayoutParams layoutParams = suggestionLayout.getLayoutParams();
        // Stored height level: 1 (smallest) to 5 (largest)
        int size = PreferenceHelper.getInstance(getApplicationContext()).getInt(
                AppConfig.KEYBOARD_SIZE,
                1
        );
        boolean isPortrait =
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        if (size == 1) {
            layoutParams.height = (int) getResources().getDimension(R.dimen.suggestion_height_smallest);

        } else if (size == 2) {
            layoutParams.height = (int) getResources().getDimension(R.dimen.suggestion_height_small);
        } else if (size == 3) {
            layoutParams.height = (int) getResources().getDimension(R.dimen.suggestion_height_medium);

        } else if (size == 4) {
            if (isPortrait) {
                layoutParams.height = (int) getResources().getDimension(R.dimen.suggestion_height_large);

            } else {
                layoutParams.height = (int) getResources().getDimension(R.dimen.suggestion_height_medium);
            }
        } else if (size == 5) {
            if (isPortrait) {
                layoutParams.height = (int) getResources().getDimension(R.dimen.suggestion_height_largest);

            } else {
                layoutParams.height = (int) getResources().getDimension(R.dimen.suggestion_height_medium);

            }
        }
        // Reassigning the params is what makes the view lay itself out again; changing the height
        // field alone would not take effect.
        suggestionLayout.setLayoutParams(layoutParams);
    }


    /**
     * Picks one of three styling paths by substring, checked in order. Themes containing bg_theme_
     * take every color and both backgrounds from the theme. Themes containing ic_theme_bg_ take
     * icon colors and the strip background from a fixed name and use the theme as a drawable
     * resource name. Anything else is read as an image Uri. Any exception, such as a null theme
     * string, is swallowed by the outer catch and skips the remaining steps, including the popup
     * rebuild.
     */
    public void applyThemeColors() {
        try {
            String theme = PreferenceHelper.getInstance(getApplicationContext())
                    .getString(AppConfig.THEME_KEY);
            // A value such as "bg_theme_2" lands here; the order of the checks only matters for a
            // string that contains both markers.
            if (theme.contains("bg_theme_")) {
                // getThemeValue returns an Object that is cast per use: an int color for the icon
                // and text keys, and a Drawable for BACKGROUND together with a BackgroundKey.
                themesButton.setColorFilter(
                        (int) AppConfig.getThemeValue(
                                getApplicationContext(),
                                theme,
                                ICON_THEME,
                                null,
                                null,
                                -1,
                                -1,
                                null
                        ),
                        PorterDuff.Mode.SRC_IN
                );
                // The text color is always keyed by the stored theme name, in every branch.
                voiceText.setTextColor(
                        (int) AppConfig.getThemeValue(
                                getApplicationContext(),
                                theme,
                                SUGGESTION_TEXT_COLOR,
                                null,
                                null,
                                -1,
                                -1,
                                null
                        )
                );
                settingsButton.setColorFilter(
                        (int) AppConfig.getThemeValue(
                                getApplicationContext(),
                                theme,
                                ICON_SETTING,
                                null,
                                null,
                                -1,
                                -1,
                                null
                        ),
                        PorterDuff.Mode.SRC_IN
                );
                // In this path the ripple and the mic image share the settings icon color, not the
                // theme icon color.
                voiceRipple.setColorFilter(
                        (int) AppConfig.getThemeValue(
                                getApplicationContext(),
                                theme,
                                ICON_SETTING,
                                null,
                                null,
                                -1,
                                -1,
                                null
                        ),
                        PorterDuff.Mode.SRC_IN
                );
                voiceImage.setColorFilter(
                        (int) AppConfig.getThemeValue(
                                getApplicationContext(),
                                theme,
                                ICON_SETTING,
                                null,
                                null,
                                -1,
                                -1,
                                null
                        ),
                        PorterDuff.Mode.SRC_IN
                );
                // BACKGROUND needs a BackgroundKey to choose which drawable comes back: the
                // strip's here, the keyboard's just below.
                suggestionLayout.setBackground((Drawable) AppConfig.getThemeValue(
                        getApplicationContext(),
                        theme,
                        BACKGROUND,
                        null,
                        AppConfig.BackgroundKey.SUGGESTION_BACKGROUND,
                        -1,
                        -1,
                        null
                ));
                keyboardBg.setBackground((Drawable) AppConfig.getThemeValue(
                        getApplicationContext(),
                        theme,
                        BACKGROUND,
                        null,
                        AppConfig.BackgroundKey.THEME_BACKGROUND,
                        -1,
                        -1,
                        null
                ));

            } else if (theme.contains("ic_theme_bg_")) {
                // Here the icon colors and the strip background are looked up under a fixed name
                // instead of the stored theme; only the text color below uses the theme.
                themesButton.setColorFilter(
                        (int) AppConfig.getThemeValue(
                                getApplicationContext(),
                                "haha",
                                ICON_THEME,
                                null,
                                null,
                                -1,
                                -1,
                                null
                        ),
                        PorterDuff.Mode.SRC_IN
                );
                settingsButton.setColorFilter(
                        (int) AppConfig.getThemeValue(
                                getApplicationContext(),
                                "haha",
                                ICON_SETTING,
                                null,
                                null,
                                -1,
                                -1,
                                null
                        ),
                        PorterDuff.Mode.SRC_IN
                );
                voiceText.setTextColor(
                        (int) AppConfig.getThemeValue(
                                getApplicationContext(),
                                theme,
                                SUGGESTION_TEXT_COLOR,
                                null,
                                null,
                                -1,
                                -1,
                                null
                        )
                );
                voiceRipple.setColorFilter(
                        (int) AppConfig.getThemeValue(
                                getApplicationContext(),
                                "haha",
                                ICON_SETTING,
                                null,
                                null,
                                -1,
                                -1,
                                null
                        ),
                        PorterDuff.Mode.SRC_IN
                );
                voiceImage.setColorFilter(
                        (int) AppConfig.getThemeValue(
                                getApplicationContext(),
                                "haha",
                                ICON_SETTING,
                                null,
                                null,
                                -1,
                                -1,
                                null
                        ),
                        PorterDuff.Mode.SRC_IN
                );
                suggestionLayout.setBackground((Drawable) AppConfig.getThemeValue(
                        getApplicationContext(),
                        "haha",
                        BACKGROUND,
                        null,
                        AppConfig.BackgroundKey.SUGGESTION_BACKGROUND,
                        -1,
                        -1,
                        null
                ));

                // The theme string itself is resolved as a drawable name. getIdentifier returns 0
                // when no such drawable exists, and setBackgroundResource(0) clears the
                // background.
                keyboardBg.setBackgroundResource(
                        getResources().getIdentifier(theme, "drawable", getPackageName())
                );

            } else {

                // Unlike the other two paths, the ripple and the mic image take the theme icon
                // color here, matching the themes button.
                themesButton.setColorFilter(
                        (int) AppConfig.getThemeValue(
                                getApplicationContext(),
                                "haha",
                                ICON_THEME,
                                null,
                                null,
                                -1,
                                -1,
                                null
                        ),
                        PorterDuff.Mode.SRC_IN
                );
                voiceRipple.setColorFilter(
                        (int) AppConfig.getThemeValue(
                                getApplicationContext(),
                                "haha",
                                ICON_THEME,
                                null,
                                null,
                                -1,
                                -1,
                                null
                        ),
                        PorterDuff.Mode.SRC_IN
                );
                voiceImage.setColorFilter(
                        (int) AppConfig.getThemeValue(
                                getApplicationContext(),
                                "haha",
                                ICON_THEME,
                                null,
                                null,
                                -1,
                                -1,
                                null
                        ),
                        PorterDuff.Mode.SRC_IN
                );
                settingsButton.setColorFilter(
                        (int) AppConfig.getThemeValue(
                                getApplicationContext(),
                                "haha",
                                ICON_SETTING,
                                null,
                                null,
                                -1,
                                -1,
                                null
                        ),
                        PorterDuff.Mode.SRC_IN
                );
                suggestionLayout.setBackground((Drawable) AppConfig.getThemeValue(
                        getApplicationContext(),
                        "haha",
                        BACKGROUND,
                        null,
                        AppConfig.BackgroundKey.SUGGESTION_BACKGROUND,
                        -1,
                        -1,
                        null
                ));
                voiceText.setTextColor(
                        (int) AppConfig.getThemeValue(
                                getApplicationContext(),
                                theme,
                                SUGGESTION_TEXT_COLOR,
                                null,
                                null,
                                -1,
                                -1,
                                null
                        )
                );

                // A custom theme is stored as an image Uri; fall back to a drawable name
                try {

                    // Loads the full image through the content resolver. A string that is not a
                    // readable Uri makes this throw, which sends control to the fallback below.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                            getContentResolver(),
                            Uri.parse(theme)
                    );

                    // The image is stretched to a fixed 4000 by 220 pixels whatever its aspect
                    // ratio; see scaleBitmap.
                    BitmapDrawable bgDrawable =
                            bitmap != null
                                    ? new BitmapDrawable(
                                    getResources(),
                                    scaleBitmap(bitmap, 4000, 220)
                            )
                                    : null;

                    // With a null bitmap, the keyboard keeps whatever background it had before.
                    if (bgDrawable != null) {
                        keyboardBg.setBackground(bgDrawable);
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                    // Uses the same drawable-name lookup as the second path, so a missing resource
                    // clears the background.
                    keyboardBg.setBackgroundResource(
                            getResources().getIdentifier(theme, "drawable", getPackageName())
                    );
                }
            }

            // Rebuilds the emoji popup after restyling; this is reached only if nothing above
            // threw.
            showEmojiPopup();

        } catch (Exception ignored) {
        }
    }


    public ImageView getSettingsButton() {
        return settingsButton;
    }

    public ImageView getThemesButton() {
        return themesButton;
    }

    public ImageView getVoiceImage() {
        return voiceImage;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        prepareAds();
    }

    /**
     * Inflates a fresh layout each time the framework asks for the input view, so every cached
     * view field is replaced. The old container still holding adView is what onWindowShown later
     * detects. Any exception is swallowed and the method returns whatever inputView holds, which
     * may be a partly wired view, or null if the very first inflate fails.
     */
    @Override
    public View onCreateInputView() {
        try {
            inputView = getLayoutInflater().inflate(R.layout.keyboard_view_default, null);
            keyboardBg = inputView.findViewById(R.id.keyboard_bg);

            keyboardView = inputView.findViewById(R.id.keyboard);
            bannerFrame = inputView.findViewById(R.id.banner_frame);
            bannerContainer = inputView.findViewById(R.id.banner_container);
            suggestionLayout = inputView.findViewById(R.id.layout_suggestion);
            themesButton = inputView.findViewById(R.id.themesBtn);

            voiceImage = inputView.findViewById(R.id.imgVoice);

            // Glide decodes the raw animated resource and plays it in the mic image.
            Glide.with(getApplicationContext()).load(R.raw.ic_mic_gif).into(voiceImage);
            voiceText = inputView.findViewById(R.id.txtVoice);
            voiceView = inputView.findViewById(R.id.lnVoiceView);
            voiceRipple = inputView.findViewById(R.id.voice_ripple_view);
            settingsButton = inputView.findViewById(R.id.settingsBtn);
            emojiLayout = inputView.findViewById(R.id.layout_emojies);
            suggestionList = inputView.findViewById(R.id.list_suggestions);

            itemsList = inputView.findViewById(R.id.recyclerViewItems);
            itemsLayout = inputView.findViewById(R.id.layout_items);
            itemsAdapter = new KeyboardScreenAdapter(
                    getApplicationContext(),
                    buildMenuItems()
            );
            // Four columns; the eight items from buildMenuItems fill two rows.
            getItemsList().setLayoutManager(new GridLayoutManager(this, 4));
            getItemsList().setAdapter(itemsAdapter);

            // The popup is built here and again at the end of applyThemeColors; showEmojiPopup
            // releases the first instance, so only one stays live.
            showEmojiPopup();
            applyThemeColors();
            updateSuggestionHeight();

        } catch (Exception ignored) {
        }

        return inputView;
    }

    @Override
    public void onDestroy() {
        // Calls destroy() on the banner and drops the reference, so a later loadAdBanner would create a
        // new one. bannerAd is not touched here.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        // Recorded for onWindowShown, which checks it against the blocked list before showing the
        // banner in this app.
        currentPackage = info.packageName;
    }

    @Override
    public void onWindowHidden() {
        super.onWindowHidden();

        if (adView != null) {
            // Pausing rather than destroying lets onWindowShown resume this same instance instead
            // of loading a new ad.
            adView.pause();
        }
    }

    /**
     * For a blocked package only the container is hidden. Otherwise an existing adView is moved
     * into the current container if the input view was recreated, made visible and resumed.
     * Without one, loadAdBanner runs only when an ad unit id exists and ads are enabled.
     */
    @Override
    public void onWindowShown() {
        super.onWindowShown();


        Log.e("TAG", "onWindowShown: "+ AppConfig.getInstance(this).isAdEnabled());

        if (!isBlockedPackage(currentPackage)) {

            // The banner sits in the container of whichever input view first held it. After
            // onCreateInputView replaces the layout, it is detached from the old parent and added
            // to the new container.
            if (adView != null && bannerContainer != null) {
                if (adView.getParent() != bannerContainer) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                    bannerContainer.addView(adView);
                }
                bannerContainer.setVisibility(View.VISIBLE);
                adView.resume();
            } else {
                // loadAdBanner checks the ad unit id again and also returns early if an adView
                // already exists.
                if (AppConfig.getInstance(this).getAdUnitId() != null && AppConfig.getInstance(this).isAdEnabled()) {
                    loadAdBanner();
                }
            }

        } else {
            if (bannerContainer != null) {
                // An existing banner stays paused from onWindowHidden, since nothing on this path
                // resumes it.
                bannerContainer.setVisibility(View.GONE);
            }
        }
    }

    public MyKeyboardView getKeyboardView() {
        return keyboardView;
    }

    public RelativeLayout getItemsLayout() {
        return itemsLayout;
    }

    public View getVoiceView() {
        return voiceView;
    }

    public View getInputView() {
        return inputView;
    }

    public RecyclerView getSuggestionList() {
        return suggestionList;
    }

    public RecyclerView getItemsList() {
        return itemsList;
    }

    /**
     * Releases the previous popup before building a new one rooted at emojiLayout, so repeated
     * calls leave only one live popup. Delete and emoji taps pass through this service's private
     * methods, which forward them to the handlers from setHandlers. The holder gives the popup a
     * reference back to this service.
     */
    private void showEmojiPopup() {
        if (emojiPopup != null) {
            emojiPopup.release();
        }

        emojiPopup = EmojiPopup.Builder
                .fromRootView(emojiLayout)
                .setOnDeleteClickListener(this::onDeleteClick)
                .setOnEmojiClickListener(this::onEmojiSelected)
                .setEmojiListener(new EmojiTextListener())
                .setStickerListener(new EmojiStickerListener())
                .setOnDismissListener(KeyboardService::logEmojiDismiss)
                .setServiceCallback(new EmojiServiceHolder(this))
                .build();

        emojiPopup.show();
    }

    private static void logEmojiDismiss() {
        Log.d("EmojiClick", "Emoji Popup Dismiss");
    }

    /**
     * Forwards with no null check, so setHandlers must have supplied real handlers before the
     * first tap.
     */
    private void onEmojiSelected(EmojiImageView emojiImageView, EmojiItem item) {
        emojiHandler.onEmojiClick(emojiImageView, item);
    }

    private void onDeleteClick(View view) {
        deleteHandler.onDeleteClick(view);
    }


    /**
     * The order here is the order the adapter receives and the grid shows, filling each row left
     * to right.
     */
    private ArrayList<MenuItem> buildMenuItems() {
        ArrayList<MenuItem> items = new ArrayList<>();
        items.add(new MenuItem(R.drawable.ic_themes, "Themes"));
        items.add(new MenuItem(R.drawable.ic_stickers, "Stickers"));
        items.add(new MenuItem(R.drawable.ic_voice, "Voice"));
        items.add(new MenuItem(R.drawable.ic_fonts, "Fonts"));
        items.add(new MenuItem(R.drawable.ic_resize, "Resize"));
        items.add(new MenuItem(R.drawable.ic_addphoto, "Add Photo"));
        items.add(new MenuItem(R.drawable.ic_settings, "Setting"));
        items.add(new MenuItem(R.drawable.ic_share, "Share"));
        return items;
    }

    // Apps in which no banner ad is shown
    private boolean isBlockedPackage(String pkg) {
        // Matches exact strings only; any other package, including one that shares a prefix with a
        // listed name, returns false.
        switch (pkg) {
            case "com.uncle.multilingual.arabickeyboard":
            case "com.google.android.gm":
            case "com.google.android.gm.lite":
            case "com.google.android.apps.docs.editors.docs":
            case "com.google.android.apps.docs.editors.slides":
            case "com.google.android.apps.youtube.mango":
            case "com.google.android.apps.kids.familylink":
            case "com.google.android.apps.youtube.kids":
            case "com.google.android.apps.youtube.creator":
            case "com.google.android.apps.searchlite":
            case "com.google.android.apps.tachyon":
            case "com.google.android.apps.enterprise.dmagent":
            case "com.google.android.apps.vega":
            case "com.google.android.apps.chromecast.app":
            case "com.google.android.apps.dynamite":
            case "com.google.android.apps.adwords":
            case "com.google.android.apps.classroom":
            case "com.google.android.apps.pdfviewer":
            case "com.google.android.apps.photos.scanner":
            case "com.google.android.apps.photos":
            case "com.google.android.apps.forscience.whistlepunk":
            case "com.google.android.apps.messaging":
            case "com.google.android.apps.mapslite":
            case "com.google.android.apps.jam":
            case "com.google.android.apps.meetings":
            case "com.google.android.talk":
            case "com.google.android.wearable.app":
            case "com.google.android.googlequicksearchbox":
            case "com.google.android.apps.googleassistant":
            case "com.google.android.music":
            case "com.google.android.apps.translate":
            case "com.google.android.youtube":
            case "com.google.android.street":
            case "com.google.earth":
            case "com.android.vending":
            case "com.google.android.calendar":
            case "com.google.android.contacts":
            case "com.android.chrome":
            case "com.google.android.ims":
            case "com.google.ar.lens":
            case "com.google.chromeremotedesktop":
                return true;
        }
        return false;
    }

    /**
     * Creates the banner only when an ad unit id exists and no adView is held. It requests an ad
     * sized for the current screen width and attaches the view at once, before the ad has finished
     * loading.
     */
    private void loadAdBanner() {

        if (AppConfig.getInstance(getApplicationContext()).getAdUnitId() == null) {
            return;
        }

        if (adView != null) {
            return;
        }

        adView = new AdView(this);
        adView.setAdUnitId(AppConfig.getInstance(this).getAdUnitId());
        adView.setAdSize(getAdSize());

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        try {
            if (bannerContainer.getChildCount() == 0) {
                bannerContainer.removeAllViews();
            }
            bannerContainer.addView(adView);

        } catch (Exception e) {
            // If the add threw, for example because bannerContainer is still null, the container
            // is looked up again in the current inputView and the add is retried once; a second
            // failure propagates to onWindowShown.
            bannerContainer = inputView.findViewById(R.id.banner_container);
            bannerContainer.addView(adView);
        }
    }

    /**
     * Converts the default display's width from pixels to density-independent pixels, because the
     * adaptive banner size takes a dp width. For example, 1080 pixels at density 2.625 gives
     * 411.43, which is truncated to 411.
     */
    private AdSize getAdSize() {
        Display display = Objects.requireNonNull(
                (WindowManager) getSystemService(Context.WINDOW_SERVICE)
        ).getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);

        // The ads library then picks the banner height for that width in the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    /**
     * Scales width and height by separate factors, so the result is newWidth by newHeight up to
     * rounding, and the aspect ratio is not kept. For example, a 1000 by 500 image scaled to 4000
     * by 220 uses factors 4.0 and 0.44. The final false turns off filtering during the scale.
     */
    public Bitmap scaleBitmap(Bitmap originalBitmap, int newWidth, int newHeight) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(originalBitmap, 0, 0, width, height, matrix, false);
    }


    public TextView getVoiceText() {
        return voiceText;
    }

    /**
     * Any exception, including a null emojiPopup before the first showEmojiPopup, is printed and
     * ignored.
     */
    public void dismissEmojiPopup() {
        try {
            emojiPopup.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
