/*
 * Renders a themed soft keyboard over the base view and opens a popup keyboard when a key that has
 * a popup layout is long-pressed. The constructor reads two layout flags. loadResources then takes
 * backgrounds, text colours and icons from the theme saved in preferences and picks a base text
 * size. setKeyboard must come after that, since it clears the popup cache that loadResources
 * creates. setKeyboard finds role keys by their first code, places icons and fits every paint to a
 * reference key. onDraw then paints each key's background, label or icon, and hint from that
 * shared state, with case taken from setCapsLock and the inherited shouldUppercase().
 */
package com.lorrator.keyboard.mycustomkeyboardview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.PopupWindow;

import androidx.appcompat.content.res.AppCompatResources;

import com.thai.keyboard.thai.language.keyboard.typing.R;

import utils.AppConfig;
import utils.PreferenceHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Icon bounds change only in loadResources, updateEnterIcon, setKeyboard and drawKey. Paint sizes
 * change only in fitTextSize, which setKeyboard calls.
 */
public class MyKeyboardView extends KeyboardViewBase {
    /**
     * Read from preferences in loadResources and again each time a popup is inflated;
     * updateEnterIcon tints with whichever value was read last.
     */
    private String themeName=null;
    private boolean showHints = true;
    /**
     * Inflated popup views keyed by the long-pressed key, so a key inflates its popup once per
     * keyboard; setKeyboard clears the map because the keys change.
     */
    private Map<Keyboard.Key,View> popupViews;
    private boolean capsLock;
    /**
     * Role keys that setKeyboard finds by each key's first code. Any role with no matching key
     * stays null, and when drawKeysAsText is set only fallbackKey is assigned.
     */
    Keyboard.Key shiftKey;
    Keyboard.Key deleteKey;
    Keyboard.Key modeKey;
    Keyboard.Key emojiKey;
    Keyboard.Key languageKey;
    Keyboard.Key spaceKey;
    Keyboard.Key enterKey;
    Keyboard.Key periodKey;
    Keyboard.Key auxKey;
    Keyboard.Key questionKey;
    Keyboard.Key plainKey;
    Keyboard.Key fallbackKey;
    private Drawable languageIcon;

    /**
     * Theme colours read in loadResources and copied into the paints there.
     */
    int keyTextColor;
    int specialKeyTextColor;
    int popupTextColor;

    private Drawable emojiIcon;
    private Drawable enterIcon;
    private Drawable deleteIcon;
    private Drawable shiftIcon;
    private Drawable shiftSingleIcon;
    private Drawable smallCapsIcon;

    private Drawable keyBackground;
    Bitmap keyboardBitmap;
    Canvas bitmapCanvas;
    private Drawable spaceBackground;
    private Drawable specialBackground;
    private Drawable keyHighlight;

    /**
     * Position of the last ACTION_DOWN, set back to 0 on ACTION_UP.
     */
    int touchX, touchY;
    /**
     * Pixels trimmed from each side of an icon in getIconBounds; updateTextSize sets it from 4 at
     * the smallest text setting down to 0 at the largest.
     */
    private int iconInset;
    /**
     * When set, keys are drawn as centred text with popupLabelPaint only, without backgrounds, and
     * setKeyboard skips role detection.
     */
    private boolean drawKeysAsText=false;
    private boolean typefaceByKeyboard = false;

    /**
     * Each paint serves one kind of text. Sizes come from fitTextSize during setKeyboard, colours
     * from loadResources, and typefaces from setFontAsset and setKeyboard(KeyboardLayout).
     */
    Paint labelPaint = new Paint();
    Paint hintPaint = new Paint();
    Paint altLabelPaint = new Paint();
    Paint upperLabelPaint = new Paint();
    Paint smallLabelPaint = new Paint();
    Paint popupLabelPaint = new Paint();
    Paint secondaryLabelPaint = new Paint();
    /**
     * Reused buffer that getLocationInWindow fills on each long press.
     */
    private final int[] windowLocation = new int[2];
    /**
     * Base size from updateTextSize; fitTextSize starts from it when scaling each paint.
     */
    float textSize = 0;

    /**
     * Last editor attributes passed to updateEnterIcon; the initial -1 makes the first call load
     * an icon.
     */
    private int enterIconCode=-1;
    /**
     * X of each role key when its icon bounds were last set; drawKey recomputes the bounds only
     * when the key's x differs from this value.
     */
    private int lastDeleteKeyX=-1;
    private int lastShiftKeyX=-1;
    private int lastEmojiKeyX=-1;
    private int lastLanguageKeyX=-1;
    private int lastEnterKeyX=-1;
    private PopupWindow popupWindow;
    /**
     * Popup keyboard view of the most recent long press; its listener forwards events to
     * keyActionListener.
     */
    private KeyboardViewBase popupKeyboardView;
    private OnKeyboardActionListener keyActionListener;
    private boolean popupShowing;
    /**
     * Popup position relative to this view, recomputed on each long press.
     */
    private int popupX;
    private int popupY;
    /**
     * readAttributes runs before loadResources, so both flags are set before any keyboard is
     * applied.
     */
    public MyKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        loadResources();
    }
    /**
     * Copies the key's current drawable state into the background, so a stateful drawable shows
     * that state, then fills the key's rectangle. Bounds are set on every call because one
     * drawable is shared by all keys of the same kind.
     */
    private void drawKeyBackground(Drawable background,Canvas canvas,Keyboard.Key key) {
        background.setState(key.getCurrentDrawableState());
        int bgWidth = key.width;
        int bgHeight = key.height;
        int paddingLeft = key.x;
        int paddingTop = key.y;
        background.setBounds(paddingLeft, paddingTop, paddingLeft + bgWidth, paddingTop + bgHeight);
        background.draw(canvas);
    }

    /**
     * Places a fixed 30-pixel square that sticks out 5 pixels past the key's top-right corner. For
     * a key at x=100, y=50 with width 80, the bounds are left 100+80-30+5=155, top 45, right 185,
     * bottom 75.
     */
    private void drawKeyOverlay(Drawable overlay,Canvas canvas,Keyboard.Key key) {
        int bgWidth = key.width;
        int paddingLeft = key.x;
        int paddingTop = key.y;
        int overlaySize = 30;
        int x_offset= 5;
        int y_offset= 5;
        overlay.setBounds(paddingLeft + bgWidth - overlaySize + x_offset ,paddingTop - y_offset,paddingLeft + bgWidth + x_offset,paddingTop + overlaySize - y_offset );
        overlay.draw(canvas);
    }

    @SuppressLint("ResourceAsColor")
    private void drawKey(Canvas canvas,Keyboard.Key key) {
        Rect bounds = new Rect();

        if (key.label != null) {
            String label = key.label.toString();
            String text=label;
            if ((shouldUppercase() || isCapsLock()) && !isModifierKey(key)) {
                text = label.toUpperCase();
            }else {
                text = label.toLowerCase();
            }
            if (drawKeysAsText) {
                // In text mode every label uses the popup paint and is centred, whatever the key's
                // kind.
                popupLabelPaint.getTextBounds(text, 0, text.length(), bounds);
                // Like the other paints, popupLabelPaint is given the key's horizontal centre,
                // which relies on the CENTER alignment from setFontAsset.
                int x = key.x + key.width / 2;
                int y = key.y + key.height / 2 + bounds.height() / 2;
                canvas.drawText(text, x, y, popupLabelPaint);

            } else {
                // Modifier labels use the bold special paint, except the keys stored as periodKey
                // and auxKey, which get the smaller paint and sit lower.
                if (isModifierKey(key)) {
                    if (key == periodKey || key == auxKey) {
                        smallLabelPaint.getTextBounds(text, 0, text.length(), bounds);
                        int x = key.x + key.width / 2;
                        // Baseline three quarters of the way down the key plus a quarter of the
                        // text height. For y=0, height 80 and text 8 high: 40+20+2=62.
                        int y = key.y + key.height / 2 + key.height / 4 + bounds.height() / 4;
                        canvas.drawText(text, x, y, smallLabelPaint);
                    } else {
                        // Other modifier labels are drawn upper-case and centred like normal
                        // labels.
                        String upperLabel = text.toUpperCase();
                        upperLabelPaint.getTextBounds(text, 0, text.length(), bounds);
                        canvas.drawText(upperLabel, key.x + key.width / 2, key.y + key.height / 2 + bounds.height() / 2, upperLabelPaint);
                    }
                } else {
                    // The baseline sits half the text height below the key centre, so the glyphs
                    // look vertically centred. For y=0, height 80 and text 20 high: 40+10=50.
                    labelPaint.getTextBounds(text, 0, text.length(), bounds);
                    int x = key.x + key.width / 2;
                    int y = key.y + key.height / 2 + bounds.height() / 2;
                    canvas.drawText(text, x, y, labelPaint);
                }
            }

            // hint character drawn in the upper right corner of the key
            if (showHints && key.popupCharacters != null) {
                Rect hintBounds = new Rect();
                // Assumes popupCharacters is not empty, since only its first character is read.
                String primaryText = "" + key.popupCharacters.charAt(0);
                int x, y;
                // setFontAsset gives hintPaint and altLabelPaint no centre alignment, so x is the
                // hint's left edge at 70% of the key width. Period and aux hints sit 2 pixels
                // further right and 2 pixels lower than the others.
                if (key == periodKey || key == auxKey) {
                    altLabelPaint.getTextBounds(primaryText, 0, 1, hintBounds);
                    x = (int)(key.x + 0.7 * key.width) - 2;

                    y = (int) (key.y + key.height * 0.3) + 2;

                    altLabelPaint.getTextBounds(primaryText, 0, primaryText.length(), hintBounds);
                    canvas.drawText(primaryText, x, y, altLabelPaint);

                } else {
                    hintPaint.getTextBounds(primaryText, 0, 1, hintBounds);
                    x = (int)(key.x + 0.7 * key.width) - 4;
                    y = (int) (key.y + key.height * 0.3);
                    hintPaint.getTextBounds(primaryText, 0, primaryText.length(), hintBounds);
                    canvas.drawText(primaryText, x, y, hintPaint);
                }
            }
        } else {
            // Bounds are recomputed only when the role key's x differs from the cached value that
            // setKeyboard seeds, so later frames reuse them. A code outside these cases leaves
            // icon null, and nothing is drawn for the key.
            int code = key.codes[0];
            Drawable icon = null;
            switch (code) {
                case -10000:
                    if (emojiKey.x != lastEmojiKeyX) {
                        lastEmojiKeyX = emojiKey.x;
                        emojiIcon.setBounds(getIconBounds(key, emojiIcon, 0));
                    }
                    icon = emojiIcon;
                    break;
                case -101:
                    if (languageKey.x != lastLanguageKeyX) {
                        lastLanguageKeyX = languageKey.x;
                        languageIcon.setBounds(getIconBounds(key, languageIcon, 0));
                    }
                    icon = languageIcon;
                    break;
                case Keyboard.KEYCODE_DELETE:
                    if (deleteKey.x != lastDeleteKeyX) {
                        lastDeleteKeyX = deleteKey.x;
                        deleteIcon.setBounds(getIconBounds(key, deleteIcon, 0));
                    }
                    icon = deleteIcon;
                    break;
                case 10:
                    if (enterKey.x != lastEnterKeyX) {
                        lastEnterKeyX = enterKey.x;
                        enterIcon.setBounds(getIconBounds(key, enterIcon, 0));
                    }
                    icon = enterIcon;
                    break;
                // Caps lock takes precedence and shows shiftIcon; otherwise shouldUppercase()
                // shows shiftSingleIcon; otherwise smallCapsIcon is shown.
                case Keyboard.KEYCODE_SHIFT:
                    if (isCapsLock()) {
                        if (shiftKey.x != lastShiftKeyX) {
                            lastShiftKeyX = shiftKey.x;
                            shiftIcon.setBounds(getIconBounds(key, shiftIcon, 0));
                        }
                        icon = shiftIcon;
                    } else if (shouldUppercase()) {
                        if (shiftKey.x != lastShiftKeyX) {
                            lastShiftKeyX = shiftKey.x;
                            shiftSingleIcon.setBounds(getIconBounds(key, shiftSingleIcon, 0));
                        }
                        icon = shiftSingleIcon;
                    } else {
                        if (shiftKey.x != lastShiftKeyX) {
                            lastShiftKeyX = shiftKey.x;
                            smallCapsIcon.setBounds(getIconBounds(key, smallCapsIcon, 0));
                        }
                        icon = smallCapsIcon;
                    }
                    break;
            }
            if (icon != null) {
                icon.draw(canvas);
            }
        }
    }
    /**
     * Centres the icon's intrinsic size in the key, trims iconInset from every side and shifts it
     * down by dy. For key x=100, width 80, an icon 48 wide and inset 2: left 100+16+2=118, right
     * 48+118-4=162, so the icon is drawn 44 wide.
     */
    private Rect getIconBounds(Keyboard.Key key,Drawable icon,int dy) {
        int paddingLeft = key.x + (key.width - icon.getIntrinsicWidth()) / 2 + iconInset;
        int paddingRight=icon.getIntrinsicWidth()+paddingLeft -2*iconInset;
        int paddingTop = key.y + (key.height - icon.getIntrinsicHeight()) / 2+ iconInset +dy;
        int paddingBottom=icon.getIntrinsicHeight()+paddingTop -2*iconInset;
        return new Rect(paddingLeft,paddingTop,paddingRight,paddingBottom);
    }
    /**
     * Reads the text-mode and typeface flags from the view's styled attributes; the finally block
     * recycles the array even if reading throws.
     */
    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            // Without attributes both flags keep their false defaults.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MyKeyboardView, 0, 0);
            try {
                drawKeysAsText = a.getBoolean(R.styleable.MyKeyboardView_keysAsText, false);
                typefaceByKeyboard = a.getBoolean(R.styleable.MyKeyboardView_keyboardTypeface, false);
            } finally {
                a.recycle();
            }
        }
    }
    /**
     * A key counts as a modifier only through its modifier flag, which selects the special
     * background, the special paints and the case handling.
     */
    private boolean isModifierKey(Keyboard.Key key) {
        return key.modifier;
    }

    /**
     * Scales the paint so the reference string's measured size becomes a ratio of the given
     * dimension, then shifts the result by the user's text-size setting. The paint is first set to
     * tss so the measurement happens at a known size. Landscape divides by text height and
     * portrait by width, except type 1, which always uses width. Example: tss 40, dimension 100,
     * type 0 portrait and 'A' 20 wide gives 40*48/20=96, then 90 at setting 1.
     */
    private void fitTextSize(int type,float tss,Paint paint, float height, String reference, boolean isLandscape) {
        paint.setTextSize(tss);
        Rect bounds = new Rect();
        paint.getTextBounds(reference, 0, reference.length(), bounds);
        float size;
        float ratio;
        // setKeyboard passes 0 for labelPaint, 1 for upperLabelPaint, 2 for hintPaint, 3 for
        // popupLabelPaint, 4 for smallLabelPaint and 5 for altLabelPaint.
        switch (type){
            case 0:
                ratio=0.48f;
                size = tss * (height * ratio) / (isLandscape ? bounds.height() : bounds.width());
                break;
            case 1:
                ratio=0.6f;
                size = tss * (height * ratio) / bounds.width();
                break;
            case 2:
                ratio=isLandscape ? 0.19f : 0.2f;
                size = tss * (height * ratio) / (isLandscape ? bounds.height() : bounds.width());
                break;
            case 3:
                ratio=0.5f;
                size = tss * (height*ratio) / (isLandscape ? bounds.height() : bounds.width());
                break;
            case 4:
                ratio=0.08f;
                size = tss * (height*ratio) / (isLandscape ? bounds.height() : bounds.width());
                break;
            case 5:
                ratio=0.19f;
                size = tss * (height*ratio) / (isLandscape ? bounds.height() : bounds.width());
                break;
            default:
                ratio=0.7f;
                size = tss * (height*ratio) / (isLandscape ? bounds.height() : bounds.width());
                break;
        }
        // user text size setting: 1 = smallest ... 5 = largest
        int keyTextSize = PreferenceHelper.getInstance(getContext()).getInt(AppConfig.TEXT_SIZE_PREF_KEY,1);
        // Settings outside 1 to 5 leave the computed size unchanged.
        switch (keyTextSize){
            case 1:
                size -= 6;
                break;
            case 2:
                size -= 5;
                break;
            case 3:
                size -= 1;
                break;
            case 4:
                size += 5;
                break;
            case 5:
                size += 8;
                break;
        }
        paint.setTextSize(size);
    }
    @Override
    protected boolean onLongPress(Keyboard.Key popupKey) {
        int popupResId=popupKey.popupResId;
        if (popupResId != 0) {
            View v = popupViews.get(popupKey);
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context. LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.popup_keyboard, null);
                themeName= PreferenceHelper.getInstance(getContext()).getString(AppConfig.THEME_KEY);
                v.setBackground((Drawable)AppConfig.getThemeValue(
                        getContext(),
                        themeName,
                        AppConfig.ColorKey.BACKGROUND,
                        null,
                        AppConfig.BackgroundKey.POPUP_BACKGROUND,
                        0,
                        -1,
                        null
                ));

                popupKeyboardView = v.findViewById(R.id.popup_keyboard);
                // Forwards popup events to the listener given to setOnKeyboardActionListener, so
                // one must be set before a popup key is used. onKey and onText also close the
                // popup; press and release only forward, and swipes are ignored.
                popupKeyboardView.setOnKeyboardActionListener(new OnKeyboardActionListener() {
                    @Override
                    public void swipeDown() {

                    }

                    @Override
                    public void onKey(int primaryCode, int[] keyCodes) {
                        keyActionListener.onKey(primaryCode, keyCodes);
                        dismissPopup();
                    }

                    @Override
                    public void onPress(int primaryCode) {
                        keyActionListener.onPress(primaryCode);
                    }

                    @Override
                    public void onRelease(int primaryCode) {
                        keyActionListener.onRelease(primaryCode);
                    }

                    @Override
                    public void onText(CharSequence text) {
                        keyActionListener.onText(text);
                        dismissPopup();
                    }

                    @Override
                    public void swipeLeft() {

                    }

                    @Override
                    public void swipeRight() {

                    }

                    @Override
                    public void swipeUp() {

                    }
                });
                Keyboard popupKeyboard;
                // With popupCharacters, those characters are passed along with the layout, -1 and
                // this view's horizontal padding; without them the layout alone builds the popup
                // keyboard.
                if (popupKey.popupCharacters!=null) {
                    popupKeyboard = new Keyboard(
                            getContext(),
                            popupResId,
                            popupKey.popupCharacters.toString(),
                            -1,
                            this.getPaddingLeft() + this.getPaddingRight()
                    );
                }else{
                    popupKeyboard = new Keyboard(getContext(), popupResId);
                }

                popupKeyboardView.setKeyboard(popupKeyboard);
                popupKeyboardView.setPopupParent(this);
                // Measuring with this view's size as the upper bound gives the measured width and
                // height that place and size the window below.
                v.measure(
                        MeasureSpec.makeMeasureSpec(getWidth(),MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(getHeight(),MeasureSpec.AT_MOST)
                );
                popupViews.put(popupKey,v);
            } else {
                // A cached view still holds its popup keyboard view, which becomes the current one
                // again.
                popupKeyboardView =  v.findViewById(R.id.popup_keyboard);
            }
            // This view's window coordinates turn key-relative positions into window positions.
            getLocationInWindow(windowLocation);
            popupX = popupKey.x;
            popupY = popupKey.y;
            // place the popup above the key, right-aligned with it
            popupX += popupKey.width - v.getMeasuredWidth();
            popupY -= v.getMeasuredHeight();

            // Example: a key at x=300, width 80, and a popup 200 wide give popupX 180. With no
            // padding and the view at window x 0, the window opens at x 180, and its bottom edge
            // lies on the key's top edge.
            int popupWindowX = popupX + v.getPaddingRight() + windowLocation[0];
            int popupWindowY = popupY + v.getPaddingBottom() + windowLocation[1];
            // A negative x is clamped to 0 for the offset handed to the popup view.
            popupKeyboardView.setPopupOffset(popupWindowX < 0 ? 0 : popupWindowX, popupWindowY);
            // The popup follows the main view's current shift state.
            popupKeyboardView.setShifted(shouldUppercase());
            this.popupWindow.setContentView(v);
            this.popupWindow.setWidth(v.getMeasuredWidth());
            this.popupWindow.setHeight(v.getMeasuredHeight());
            this.popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, popupWindowX, popupWindowY);
            popupShowing = true;
            invalidateAllKeys();
            return true;
        }
        return false;
    }
    /**
     * Builds every themed drawable, colour and icon, then the base text size. It also creates the
     * popup cache and window, so calling it again discards cached popups. Each icon is replaced by
     * a fresh drawable that keeps the previous instance's bounds. On the first call there is no
     * previous instance, so every icon starts with empty bounds until setKeyboard or drawKey sets
     * them.
     */
    public void loadResources() {
        bitmapCanvas = new Canvas();
        keyboardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.transparent_background);

        themeName= PreferenceHelper.getInstance(getContext()).getString(AppConfig.THEME_KEY);
        // key codes selecting the background: -222 regular keys, 32 space, -333 special keys, -444 highlight
        keyBackground =(Drawable)AppConfig.getThemeValue(
                getContext(),
                themeName,
                AppConfig.ColorKey.BACKGROUND,
                    null,
                AppConfig.BackgroundKey.KEY_BACKGROUND,
                    -222,
                -1,
                    null
                );

        spaceBackground =(Drawable)AppConfig.getThemeValue(
                getContext(),
                themeName,
                AppConfig.ColorKey.BACKGROUND,
                null,
                AppConfig.BackgroundKey.KEY_BACKGROUND,
                32,
                -1,
                null
        );

        specialBackground =(Drawable)AppConfig.getThemeValue(
                getContext(),
                themeName,
                AppConfig.ColorKey.BACKGROUND,
                null,
                AppConfig.BackgroundKey.KEY_BACKGROUND,
                -333,
                -1,
                null
        );

        // An exception while reading the highlight leaves keyHighlight null, and onDraw then skips
        // the overlay.
        try {
            keyHighlight = (Drawable) AppConfig.getThemeValue( getContext(), themeName,
                    AppConfig.ColorKey.BACKGROUND, null,
                    AppConfig.BackgroundKey.KEY_BACKGROUND, -444, -1, null);
        }catch (Exception e){
            keyHighlight = null;
        }

        popupTextColor =(int) AppConfig.getThemeValue(
                getContext(),
                themeName,
                AppConfig.ColorKey.POPUP_TEXT_COLOR,
                    null,
                null,
                    -1,
                -1,
                    null
                );

        keyTextColor =(int) AppConfig.getThemeValue(
                getContext(),
                themeName,
                    AppConfig.ColorKey.KEY_TEXT_COLOR,
                    null,
                null,
                    -222,
                -1,
                    null
                );
        specialKeyTextColor=(int) AppConfig.getThemeValue(
                getContext(),
                themeName,
                AppConfig.ColorKey.KEY_TEXT_COLOR,
                null,
                null,
                -333,
                -1,
                null
        );

        // Normal labels and hints use the key text colour. The bold modifier paint, the small
        // period paint and alternate hints use the special colour, and popup text uses its own
        // colour.
        popupLabelPaint.setColor(popupTextColor);
        labelPaint.setColor(keyTextColor);
        secondaryLabelPaint.setColor(keyTextColor);
        hintPaint.setColor(keyTextColor);
        altLabelPaint.setColor(specialKeyTextColor);

        upperLabelPaint.setColor(specialKeyTextColor);
        upperLabelPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        smallLabelPaint.setColor(specialKeyTextColor);
        popupViews = new HashMap<Keyboard.Key, View>();
        popupWindow = new PopupWindow(getContext().getApplicationContext());
        popupWindow.setBackgroundDrawable(null);
        Rect emojiIconBounds = new Rect(0, 0, 0, 0);
        if (emojiIcon != null) emojiIconBounds = emojiIcon.getBounds();
        // SRC_IN recolours every visible pixel of the drawable with the theme colour while keeping
        // its shape.
        emojiIcon = AppCompatResources.getDrawable(getContext(), R.drawable.sym_keyboard_emoji);
        emojiIcon.setColorFilter((Integer) AppConfig.getThemeValue(
                getContext(), themeName, AppConfig.ColorKey.ICON_EMOJIES, null, null,
                -1, -1, null), PorterDuff.Mode.SRC_IN);
        emojiIcon.setBounds(emojiIconBounds);

        Rect enterIconBounds = emojiIconBounds;
        if (enterIcon != null) enterIconBounds = enterIcon.getBounds();
        enterIcon = AppCompatResources.getDrawable(getContext(), R.drawable.sym_keyboard_enter_);
        enterIcon.setColorFilter((Integer) AppConfig.getThemeValue(
                getContext(), themeName, AppConfig.ColorKey.ICON_ENTER, null, null,
                -1, -1, null), PorterDuff.Mode.SRC_IN);
        enterIcon.setBounds(enterIconBounds);

        Rect deleteIconBounds = enterIconBounds;
        if (deleteIcon != null) deleteIconBounds = deleteIcon.getBounds();
        deleteIcon = AppCompatResources.getDrawable(getContext(), R.drawable.sym_keyboard_delete);
        deleteIcon.setColorFilter((Integer) AppConfig.getThemeValue(
                getContext(), themeName, AppConfig.ColorKey.ICON_BKSPACE, null, null,
                -1, -1, null), PorterDuff.Mode.SRC_IN);
        deleteIcon.setBounds(deleteIconBounds);

        Rect shiftIconBounds = deleteIconBounds;
        if (shiftIcon != null) shiftIconBounds = shiftIcon.getBounds();
        // The three shift drawables are tinted by case mode: full caps, single capital and small.
        shiftIcon = AppCompatResources.getDrawable(getContext(), R.drawable.keyboard_shift_fill);
        shiftIcon.setColorFilter((Integer)AppConfig.getThemeValue(
                getContext(),
                themeName,
                AppConfig.ColorKey.ICON_SHIFT,
                AppConfig.CaseMode.CAP_FULL,
                null,
                -1,
                -1,
                null
        ), PorterDuff.Mode.SRC_IN);
        shiftIcon.setBounds(shiftIconBounds);

        Rect shiftSingleIconBounds = shiftIconBounds;
        if (shiftSingleIcon != null) shiftSingleIconBounds = shiftSingleIcon.getBounds();
        shiftSingleIcon = AppCompatResources.getDrawable(getContext(), R.drawable.keyboard_shift_fill_single);
        shiftSingleIcon.setColorFilter((Integer)AppConfig.getThemeValue(
                getContext(),
                themeName,
                AppConfig.ColorKey.ICON_SHIFT,
                AppConfig.CaseMode.CAP_SINGLE,
                null,
                -1,
                -1,
                null
        ), PorterDuff.Mode.SRC_IN);
        shiftSingleIcon.setBounds(shiftSingleIconBounds);

        Rect smallCapsIconBounds = shiftSingleIconBounds;
        if (smallCapsIcon != null) smallCapsIconBounds = smallCapsIcon.getBounds();
        smallCapsIcon = AppCompatResources.getDrawable(getContext(), R.drawable.keyboard_shift_fill_smallcaps);
        smallCapsIcon.setColorFilter((Integer)AppConfig.getThemeValue(
                getContext(),
                themeName,
                AppConfig.ColorKey.ICON_SHIFT,
                AppConfig.CaseMode.SMALL,
                null,
                -1,
                -1,
                null
        ), PorterDuff.Mode.SRC_IN);
        smallCapsIcon.setBounds(smallCapsIconBounds);

        Rect languageIconBounds = smallCapsIconBounds;
        if (languageIcon != null) languageIconBounds=languageIcon.getBounds();
        languageIcon=AppCompatResources.getDrawable(
                getContext(),
                R.drawable.sym_keyboard_language_switch);
        languageIcon.setColorFilter((Integer)AppConfig.getThemeValue(
                getContext(),
                themeName,
                AppConfig.ColorKey.LANGUAGE_ICON,
                null,
                null,
                -1,
                -1,
                null
        ), PorterDuff.Mode.SRC_IN);
        languageIcon.setBounds(languageIconBounds);

        // Runs last so textSize is ready for the next setKeyboard.
        updateTextSize();
    }
    public boolean isCapsLock() {
        return capsLock;
    }
    public boolean isPopupShowing() {
        return popupShowing;
    }

    /**
     * Swaps the enter drawable to match the editor's action and skips all work when the attributes
     * equal the last ones seen. The mask keeps the low byte plus one high bit, so any value with
     * that bit set falls to the default: 3 matches IME_ACTION_SEARCH, but 0x40000003 does not. GO
     * and NEXT share one drawable.
     */
    public void updateEnterIcon(int enterKeyAttributes){
        if (enterIconCode != enterKeyAttributes) {
            Rect enterIconBounds = new Rect(0, 0, 0, 0);
            switch (enterKeyAttributes & 0x400000ff) {
                case EditorInfo.IME_ACTION_GO:
                    if (enterIcon != null) enterIconBounds = enterIcon.getBounds();
                    enterIcon = AppCompatResources.getDrawable(getContext(), R.drawable.sym_keyboard_enter_go_);
                    break;

                case EditorInfo.IME_ACTION_NEXT:
                    if (enterIcon != null) enterIconBounds = enterIcon.getBounds();
                    enterIcon = AppCompatResources.getDrawable(getContext(), R.drawable.sym_keyboard_enter_go_);
                    break;

                case EditorInfo.IME_ACTION_SEARCH:
                    if (enterIcon != null) enterIconBounds = enterIcon.getBounds();
                    enterIcon = AppCompatResources.getDrawable(getContext(), R.drawable.sym_keyboard_enter_search);
                    break;

                case EditorInfo.IME_ACTION_SEND:
                    if (enterIcon != null) enterIconBounds = enterIcon.getBounds();
                    enterIcon = AppCompatResources.getDrawable(getContext(), R.drawable.sym_keyboard_enter_send);
                    break;

                default:
                    if (enterIcon != null) enterIconBounds = enterIcon.getBounds();
                    enterIcon = AppCompatResources.getDrawable(getContext(), R.drawable.sym_keyboard_enter_);
                    break;

            }

            // The fresh drawable takes the old icon's bounds, or empty bounds if there was none,
            // and needs the theme tint again.
            enterIcon.setBounds(enterIconBounds);
            enterIconCode = enterKeyAttributes;
            enterIcon.setColorFilter((Integer)AppConfig.getThemeValue(
                    getContext(),
                    themeName,
                    AppConfig.ColorKey.ICON_ENTER,
                    null,
                    null,
                    -1,
                    -1,
                    null
            ), PorterDuff.Mode.SRC_IN);
        }
    }
    /**
     * Applies one typeface to the four label paints and gives them centre alignment; a null name
     * selects Typeface.DEFAULT. hintPaint, altLabelPaint and secondaryLabelPaint are not touched
     * and keep the default left alignment.
     */
    public void setFontAsset(String name){
        Typeface tf = (name != null) ? Typeface.createFromAsset(getContext().getAssets(), name) : Typeface.DEFAULT;
        labelPaint.setTypeface(tf);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setAntiAlias(true);

        upperLabelPaint.setTypeface(tf);
        upperLabelPaint.setTextAlign(Paint.Align.CENTER);
        upperLabelPaint.setAntiAlias(true);

        smallLabelPaint.setTypeface(tf);
        smallLabelPaint.setTextAlign(Paint.Align.CENTER);
        smallLabelPaint.setAntiAlias(true);

        popupLabelPaint.setTypeface(tf);
        popupLabelPaint.setTextAlign(Paint.Align.CENTER);
        popupLabelPaint.setAntiAlias(true);
    }
    /**
     * Picks the base text size and icon inset from the same 1 to 5 preference that fitTextSize
     * reads; bigger text means a smaller inset. Other values keep the previous fields, which stay
     * 0 before any valid call. Only the fields change, so the new size takes effect at the next
     * setKeyboard.
     */
    public void updateTextSize() {
        // user text size setting: 1 = smallest ... 5 = largest
        int keyTextSize = PreferenceHelper.getInstance(getContext()).getInt(AppConfig.TEXT_SIZE_PREF_KEY,1);
        switch (keyTextSize){
            case 1:
                this.textSize = getResources().getDimension(R.dimen.key_textsize_smallest);
                this.iconInset = 4;
                break;
            case 4:
                this.textSize = getResources().getDimension(R.dimen.key_textsize_large);
                this.iconInset = 1;
                break;
            case 2:
                this.textSize = getResources().getDimension(R.dimen.key_textsize_small);
                this.iconInset = 3;
                break;
            case 3:
                this.textSize = getResources().getDimension(R.dimen.key_textsize_medium);
                this.iconInset = 2;
                break;
            case 5:
                this.textSize = getResources().getDimension(R.dimen.key_textsize_largest);
                this.iconInset = 0;
                break;
        }

    }
    @Override
    public void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);

            List<Keyboard.Key> keys = getKeyboard().getKeys();
            for (int i = 0; i < keys.size(); i++) {
                Keyboard.Key key = keys.get(i);
                if (!drawKeysAsText) {
                    Drawable background = keyBackground;
                    if (isModifierKey(key)) {
                        background = specialBackground;
                        if (key.codes[0] == 32) {
                            background=spaceBackground;
                        }
                    }
                    drawKeyBackground(background, canvas, key);
                    if (keyHighlight != null) {
                        drawKeyOverlay(keyHighlight, canvas, key);
                    }
                }
                drawKey(canvas, key);
            }
        } catch (OutOfMemoryError oome) {
            oome.printStackTrace();
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchX = (int)event.getX();
                touchY = (int)event.getY();
                break;
            case MotionEvent.ACTION_UP:
                touchX=touchY = 0;
                break;
        }
        return super.onTouchEvent(event);
    }
    /**
     * Only stores the flag. Nothing is invalidated, so labels and the shift icon change at the
     * next draw.
     */
    public void setCapsLock(boolean capsLock) {
        this.capsLock = capsLock;
    }
    @Override
    public void setKeyboard(Keyboard keyboard){
        super.setKeyboard(keyboard);
        popupViews.clear();
        shiftKey =null;
        deleteKey =null;
        modeKey =null;
        emojiKey =null;
        languageKey =null;
        spaceKey =null;
        enterKey =null;
        periodKey =null;
        auxKey=null;
        questionKey =null;
        plainKey =null;
        fallbackKey =null;

        List<Keyboard.Key> keys = getKeyboard().getKeys();
        // When several keys share a code, the last one wins. plainKey ends up as the last key that
        // matches no case and becomes the size reference for text. In text mode fallbackKey ends
        // up as the last key.
        for (Keyboard.Key key : keys) {
            if (!drawKeysAsText) {
                switch (key.codes[0]) {
                    case Keyboard.KEYCODE_MODE_CHANGE:
                        modeKey = key;
                        break;
                    case Keyboard.KEYCODE_SHIFT:
                        shiftKey = key;
                        // Seeding the cached x lets drawKey keep the bounds computed below until
                        // the key moves.
                        lastShiftKeyX=key.x;
                        break;
                    case Keyboard.KEYCODE_DELETE:
                        deleteKey =key;
                        lastDeleteKeyX=key.x;
                        break;
                    case -10000:
                        emojiKey =key;
                        lastEmojiKeyX=key.x;
                        break;
                    case -101:
                        languageKey =key;
                        lastLanguageKeyX=key.x;
                        break;
                    case 32:
                        spaceKey =key;
                        break;
                    case 10:
                        enterKey =key;
                        lastEnterKeyX=key.x;
                        break;
                    case 46:
                        periodKey=key;
                        break;
                    case 30:
                        auxKey=key;
                        break;
                    case 63:
                        questionKey = key;
                        break;
                    default:
                        plainKey=key;
                }
            } else {
                fallbackKey = key;
            }
        }
        // Icon bounds are computed here for each role key that was found; icons whose key is
        // absent keep their old bounds.
        if (emojiKey != null) {
            emojiIcon.setBounds(getIconBounds(emojiKey, emojiIcon, 0));
        }
        if (enterKey != null) {
            enterIcon.setBounds(getIconBounds(enterKey, enterIcon, 0));
        }
        if (deleteKey != null) {
            deleteIcon.setBounds( getIconBounds(deleteKey, deleteIcon, 0));
        }
        if (languageKey != null) {
            languageIcon.setBounds(getIconBounds(languageKey, languageIcon, 0));
        }
        if (shiftKey != null) {
            shiftIcon.setBounds(getIconBounds(shiftKey, shiftIcon, 0));
            shiftSingleIcon.setBounds(getIconBounds(shiftKey, shiftSingleIcon, 0));
            smallCapsIcon.setBounds(getIconBounds(shiftKey, smallCapsIcon, 0));
        }
        // calculate character size
        int orientation = this.getResources().getConfiguration().orientation;
        // Every orientation other than portrait counts as landscape; landscape fits text to key
        // heights, portrait to key widths.
        boolean isLandscape = orientation != Configuration.ORIENTATION_PORTRAIT;
        float keyHeight = 0;
        float keyWidth = 0;
        // Fits the paints from the plain key, with the mode key's dimension as the reference for
        // the bold modifier paint. Example: portrait, plain key 90 wide, textSize 40 and 'A'
        // measured 20 wide give labelPaint 40*43.2/20=86.4 before the preference adjustment.
        if (plainKey!=null) {
            if (isLandscape) {
                keyHeight = plainKey.height;
                keyWidth=modeKey.height;
            } else {
                keyHeight = plainKey.width;
                keyWidth=modeKey.width;
            }
            fitTextSize(0,textSize, labelPaint, keyHeight, "A", isLandscape);
            fitTextSize(1,textSize, upperLabelPaint, keyWidth, "123", isLandscape);
            if (periodKey!=null) fitTextSize(4,textSize, smallLabelPaint, isLandscape?periodKey.height:periodKey.width, ".",isLandscape);
            fitTextSize(3,textSize, popupLabelPaint, keyHeight, "A",isLandscape);
            fitTextSize(2,textSize, hintPaint, keyHeight, "A",isLandscape);
            fitTextSize(5,textSize, altLabelPaint, keyHeight, "?",isLandscape);
        }else if (fallbackKey != null){
            fitTextSize(
                        3,
                        textSize, popupLabelPaint, isLandscape?fallbackKey.height:fallbackKey.width,
                        "A", isLandscape);
        }
    }
    /**
     * Sets labelPaint to a normal default typeface and upperLabelPaint to bold default, replacing
     * any typeface from setFontAsset, then applies the layout as a plain keyboard. An exception
     * while setting labelPaint's typeface is ignored, and the keyboard is still applied.
     */
    public void setKeyboard(KeyboardLayout keyboard){
        try {
            labelPaint.setTypeface(Typeface.create(
                    typefaceByKeyboard ?
                            (keyboard.getKeyboardType() == AppConfig.KeyboardType.KEYBOARD_OTHER
                                    ||keyboard.getKeyboardType()==AppConfig.KeyboardType.KEYBOARD_OTHER ?
                                     Typeface.DEFAULT  : Typeface.DEFAULT)
                                     : Typeface.DEFAULT,
                    Typeface.NORMAL));
        }catch (Exception e){}

        upperLabelPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        setKeyboard((Keyboard)keyboard);
    }
    @Override
    public void setOnKeyboardActionListener(OnKeyboardActionListener listener) {
        super.setOnKeyboardActionListener(listener);
        this.keyActionListener = listener;
    }
    /**
     * Requests a redraw of every key.
     */
    public void setSubtypeOnSpaceKey(InputMethodSubtype subtype) {
        invalidateAllKeys();
    }
    /**
     * Called from the popup listener after a key or text is sent. It does nothing when the window
     * is not showing; otherwise it closes the window, clears popupShowing and redraws all keys.
     */
    public void dismissPopup() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupShowing=false;
            invalidateAllKeys();
        }
    }
}
