package utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;

import com.thai.keyboard.thai.language.keyboard.typing.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Preference keys, the theme table and the ad configuration that the data host served.
 */
public class AppConfig {
    public static final String PREFS_NAME = "keyboard_settings";

    /** A theme id from the table below, or the Uri of a photo picked as background. */
    public static final String THEME_KEY = "theme";

    /** Keyboard height level, 1 (smallest) to 5 (largest). */
    public static final String KEYBOARD_SIZE = "keyboard_size";

    public static final String SOUND_ENABLED = "sound_enabled";
    public static final String VIBRATION_ENABLED = "vibration_enabled";
    public static final String SUGGESTIONS_ENABLED = "suggestions_enabled";
    /** Key click volume, 0.0 to 1.0. */
    public static final String SOUND_VOLUME = "sound_volume";
    /** Vibration length in milliseconds. */
    public static final String VIBRATION_LEVEL = "vibration_level";
    public static final int DEFAULT_VIBRATION_LEVEL = 40;

    public static final String LANGUAGE_KEY = "language";
    public static final String SELECTED_THEME = "selected_theme";
    public static final String ADS_PREF_KEY = "ads";
    public static final String TEXT_SIZE_PREF_KEY = "text_size";
    public static final String KEY_ADS_REMOVED = "ads_removed";
    public static final String MENU_ACTION_PENDING = "menu_action_pending";
    public static final String THEME_SELECTED_KEY = "theme_selected";

    public enum KeyboardType {
        KEYBOARD_QWERTY, KEYBOARD_SYMBOL_NORMAL, KEYBOARD_SYMBOL_SHIFT,
        KEYBOARD_OTHER, KEYBOARD_OTHER_SYMBOL_NORMAL, KEYBOARD_OTHER_SYMBOL_SHIFT
    }

    public enum ColorKey {
        BACKGROUND, KEY_TEXT_COLOR, POPUP_TEXT_COLOR, SUGGESTION_TEXT_COLOR,
        ICON_EMOJIES, ICON_ENTER, ICON_BKSPACE, ICON_SHIFT, LANGUAGE_ICON, ICON_SETTING, ICON_THEME
    }

    public enum CaseMode {
        CAP_FULL, CAP_SINGLE, SMALL
    }

    public enum BackgroundKey {
        KEY_BACKGROUND, POPUP_BACKGROUND, SUGGESTION_BACKGROUND, THEME_BACKGROUND
    }

    public static final String DEFAULT_THEME = "bg_theme_1";

    // Column order of each theme row.
    private static final int BACKGROUND_COLOR = 0, KEY = 1, SPECIAL_KEY = 2, SPACE_KEY = 3, KEY_TEXT = 4,
            SPECIAL_TEXT = 5, ICON = 6, POPUP = 7, POPUP_TEXT = 8, SUGGESTION_ROW = 9, SUGGESTION_TEXT = 10;
    private static final Map<String, int[]> THEMES = new HashMap<>();

    static {
        THEMES.put("bg_theme_1", new int[]{0xFFECEFF1, 0xFFFFFFFF, 0xFFCFD8DC, 0xFFFFFFFF, 0xFF212121,
                0xFF37474F, 0xFF37474F, 0xFFFFFFFF, 0xFF212121, 0xFFE0E0E0, 0xFF263238});
        THEMES.put("bg_theme_2", new int[]{0xFF212121, 0xFF424242, 0xFF303030, 0xFF4E4E4E, 0xFFFAFAFA,
                0xFFB0BEC5, 0xFFB0BEC5, 0xFF424242, 0xFFFFFFFF, 0xFF1B1B1B, 0xFFFFD54F});
        THEMES.put("bg_theme_3", new int[]{0xFF0D47A1, 0xFF1976D2, 0xFF1565C0, 0xFF1E88E5, 0xFFFFF59D,
                0xFFBBDEFB, 0xFFBBDEFB, 0xFF1565C0, 0xFFFFFFFF, 0xFF0A3A80, 0xFFE3F2FD});
        THEMES.put("ic_theme_bg_1", new int[]{0xFFE65100, 0x66FFFFFF, 0x44000000, 0x66FFFFFF, 0xFF3E2723,
                0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFE0B2, 0xFF3E2723, 0xFFBF360C, 0xFFFFFFFF});
        THEMES.put("ic_theme_bg_2", new int[]{0xFF1B5E20, 0x66FFFFFF, 0x44000000, 0x66FFFFFF, 0xFF1B1B1B,
                0xFFFFFFFF, 0xFFFFFFFF, 0xFFC8E6C9, 0xFF1B1B1B, 0xFF2E7D32, 0xFFFFFFFF});
    }

    private final JSONObject ads;

    private AppConfig(String adsJson) {
        JSONObject parsed = null;
        try {
            parsed = adsJson == null ? null : new JSONObject(adsJson);
        } catch (JSONException ignored) {
        }
        ads = parsed;
    }

    /**
     * The ad configuration as MyApplication last saved it under ADS_PREF_KEY.
     */
    public static AppConfig getInstance(Context context) {
        return new AppConfig(PreferenceHelper.getInstance(context).getString(ADS_PREF_KEY));
    }

    public String getAdUnitId() {
        return ads == null ? null : ads.optString("ad_unit_id", null);
    }

    public String getNativeAdUnitId() {
        return ads == null ? null : ads.optString("native_ad_unit_id", null);
    }

    public boolean isAdEnabled() {
        return ads != null && ads.optBoolean("enabled", false);
    }

    public static int[] getStickerIds() {
        return new int[]{R.drawable.sticker_1, R.drawable.sticker_2, R.drawable.sticker_3,
                R.drawable.sticker_4, R.drawable.sticker_5, R.drawable.sticker_6};
    }

    /**
     * A colour (Integer) or, for BACKGROUND, a Drawable of the theme; an unknown or null theme
     * gives the default theme. Key backgrounds go by key code: -222 a letter key, 32 the space
     * key, -333 a special key; no theme has a highlight (-444), which gives null. The case mode,
     * variant and extra do not change the table's answer.
     */
    public static Object getThemeValue(Context context, String theme, ColorKey colorKey, CaseMode caseMode,
                                       BackgroundKey backgroundKey, int keyCode, int variant, Object extra) {
        int[] colors = THEMES.containsKey(theme) ? THEMES.get(theme) : THEMES.get(DEFAULT_THEME);
        switch (colorKey) {
            case BACKGROUND:
                switch (backgroundKey) {
                    case KEY_BACKGROUND:
                        if (keyCode == -222) return keyDrawable(colors[KEY], colors[BACKGROUND_COLOR]);
                        if (keyCode == 32) return keyDrawable(colors[SPACE_KEY], colors[BACKGROUND_COLOR]);
                        if (keyCode == -333) return keyDrawable(colors[SPECIAL_KEY], colors[BACKGROUND_COLOR]);
                        return null;
                    case POPUP_BACKGROUND:
                        return keyDrawable(colors[POPUP], colors[BACKGROUND_COLOR]);
                    case SUGGESTION_BACKGROUND:
                        return new ColorDrawable(colors[SUGGESTION_ROW]);
                    default:
                        return new ColorDrawable(colors[BACKGROUND_COLOR]);
                }
            case KEY_TEXT_COLOR:
                return keyCode == -333 ? colors[SPECIAL_TEXT] : colors[KEY_TEXT];
            case POPUP_TEXT_COLOR:
                return colors[POPUP_TEXT];
            case SUGGESTION_TEXT_COLOR:
                return colors[SUGGESTION_TEXT];
            default:
                return colors[ICON];
        }
    }

    /** A rounded key face, framed in the keyboard's background colour so that keys stand apart. */
    private static GradientDrawable keyDrawable(int color, int frame) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(10f);
        drawable.setStroke(4, frame);
        return drawable;
    }
}
