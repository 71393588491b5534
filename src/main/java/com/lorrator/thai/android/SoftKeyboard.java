/*
 * Runs an Android input method that types through a set of keyboard layouts, shows word
 * suggestions from a Realm database, and offers voice input. buildKeyboards creates the seven
 * layouts, sized from the screen height, into static fields, and currentKeyboard records which one
 * the service treats as active; every layout switch compares these instances by identity. Key
 * presses arrive in onKey, which either acts on special codes or grows composingText, shown in the
 * editor as composing text until a separator, suggestion tap, close or voice result commits it.
 * Each change to the buffer starts an async Realm query whose results fill the suggestion row, and
 * tapping a suggestion commits it and raises its stored frequency. Preferences are read at
 * creation and re-read through the listeners registered with the application object, which also
 * report height, font and theme changes.
 */
package com.lorrator.thai.android;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextServicesManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.keyboard.adapters.SuggestionAdapter;
import app.keyboard.service.KeyboardService;

import com.thai.keyboard.thai.language.keyboard.typing.R;
import com.lorrator.keyboard.MyApplication;
import com.lorrator.keyboard.ThemeSelectionActivity;
import com.lorrator.keyboard.kbemojies.EmojiImageView;
import com.lorrator.keyboard.mycustomkeyboardview.Keyboard;
import com.lorrator.keyboard.mycustomkeyboardview.KeyboardLayout;
import com.lorrator.keyboard.mycustomkeyboardview.KeyboardViewBase;
import com.lorrator.keyboard.mycustomkeyboardview.MyKeyboardView;

import emojilisteners.DeleteClickListener;
import emojilisteners.EmojiClickListener;
import emojis.EmojiItem;

import listeners.KeyboardResetListener;
import listeners.SettingsListener;
import listeners.SuggestionClickListener;

import models.BigramEntry;
import models.NameEntry;
import models.TrigramEntry;
import models.WordEntry;

import utils.AppConfig;
import utils.DebugLog;
import utils.PreferenceHelper;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements the view's key action callbacks, so the keyboard view reports every press, release,
 * text and swipe here; the spell checker callbacks further down do nothing.
 */
public class SoftKeyboard extends KeyboardService implements
        KeyboardViewBase.OnKeyboardActionListener, SpellCheckerSession.SpellCheckerSessionListener {

    /**
     * Nothing shown sets this to true, so the other layout's shift key swaps pages rather than
     * toggling caps lock, and auto-shift skips the other layout.
     */
    Boolean shiftOn = false;
    private InputMethodManager inputMethodManager;
    private MyKeyboardView keyboardView;
    /**
     * Static, so the layouts outlive a single input view; buildKeyboards replaces all of them at
     * once and remaps currentKeyboard to the new instance of the same type.
     */
    public static KeyboardLayout qwertyKeyboard, otherKeyboard, otherShiftKeyboard,
            otherSymbolKeyboard, otherSymbolShiftKeyboard, symbolShiftKeyboard, symbolKeyboard, currentKeyboard;
    /**
     * Holds the word being typed; its text is mirrored into the editor as composing text and
     * emptied whenever it is committed or dropped.
     */
    private StringBuilder composingText = new StringBuilder();
    private CompletionInfo[] completions;
    private String fontPath;
    /**
     * Time of the last single shift tap, compared against the next tap in toggleCapsLock to detect
     * a double tap.
     */
    private long lastShiftTapTime;
    private long lastStartTime;
    /**
     * Width used for the last rebuild in onInitializeInterface, so an unchanged width skips
     * rebuilding the layouts.
     */
    private int lastMaxWidth;
    private boolean pendingShift = false;
    private int lastKeyCode = -1;
    private AudioManager audioManager;
    public static String currentLanguage;
    private String wordSeparators;
    private int vibrationDuration;
    private boolean suggestionsEnabled;
    private boolean fullscreenMode;
    /**
     * While true, onEvaluateInputViewShown swaps in a freshly built input view so the new height
     * takes effect.
     */
    private boolean reloadRequired = false;
    boolean soundEnabled;
    boolean vibrationEnabled;
    boolean predictionEnabled;
    private float soundVolume;
    Realm realm;
    private SpellCheckerSession spellCheckerSession;
    private SuggestionAdapter suggestionAdapter;
    /**
     * These four hold the latest query results; queryWords assigns them inside the async
     * transaction.
     */
    private RealmResults<NameEntry> wordResults;
    private RealmResults<BigramEntry> bigramResults = null;
    private RealmResults<TrigramEntry> trigramResults = null;
    private RealmResults<WordEntry> frequentWords = null;

    /**
     * Registered with the application object in onCreate; each callback reacts to one settings
     * change made elsewhere in the app.
     */
    private SettingsListener settingsListener = new SettingsListener() {

        @Override
        public void onHeightChanged(final int level) {
            // Each step sits in its own try block, so a failure resizing the suggestion row does
            // not stop the layouts from being rebuilt at the new level.
            reloadRequired = true;
            // height level changed
            if (keyboardView != null) {
                keyboardView.updateTextSize();
            }
            try {
                updateSuggestionHeight();
            } catch (Exception e) {
            }
            try {
                buildKeyboards(level);
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onFontChanged() {
            try {
                // Resets the active layout to qwerty first, since only that layout uses the chosen
                // font asset.
                SoftKeyboard.currentKeyboard = SoftKeyboard.qwertyKeyboard;
                fontPath = PreferenceHelper.getInstance(getApplicationContext()).getString("font_path", null);
                keyboardView.setFontAsset(fontPath);
                keyboardView.invalidateAllKeys();

            } catch (Exception e) {
            }
        }

        @Override
        public void onCandidateBackgroundChanged() {
            if (keyboardView != null) {
                // Reloads theme colours into the view and the suggestion text, then redraws every
                // key.
                applyThemeColors();
                keyboardView.loadResources();
                keyboardView.invalidateAllKeys();
                suggestionAdapter.refreshTextColor();
                DebugLog.log("MyinputMethodService", "onUpdateCandidateBackground");
            }
        }

        @Override
        public void onSoundVibrationDictionaryChanged() {
            // Same reads and defaults as onCreate: sound and vibration off, predictions on, full
            // volume and the default vibration length.
            soundEnabled = PreferenceHelper.getInstance(getApplicationContext()).getBoolean(AppConfig.SOUND_ENABLED, false);
            vibrationEnabled = PreferenceHelper.getInstance(getApplicationContext()).getBoolean(AppConfig.VIBRATION_ENABLED, false);
            predictionEnabled = PreferenceHelper.getInstance(getApplicationContext()).getBoolean(AppConfig.SUGGESTIONS_ENABLED, true);
            soundVolume = PreferenceHelper.getInstance(getApplicationContext()).getFloat(AppConfig.SOUND_VOLUME, 1.0f); // 0.0 - 1.0
            vibrationDuration = PreferenceHelper.getInstance(getApplicationContext()).getInt(AppConfig.VIBRATION_LEVEL, AppConfig.DEFAULT_VIBRATION_LEVEL); // in milliseconds
            DebugLog.log("MyinputMethodService", "onUpdateSoundVibrationDictionarySettings");
        }
    };

    /**
     * Caps lock flips on a second tap within 600 ms, or on any tap while it is already on;
     * clearing the time makes a third quick tap count as a new first tap. Example: tap at 1000
     * records 1000; tap at 1400 sees 1600 > 1400, turns caps lock on and stores 0; a tap at 1700
     * finds caps lock on and turns it off.
     */
    private void toggleCapsLock() {
        long now = System.currentTimeMillis();
        if (lastShiftTapTime + 600 > now || keyboardView.isCapsLock()) {
            keyboardView.setCapsLock(!keyboardView.isCapsLock());
            lastShiftTapTime = 0;
        } else {
            lastShiftTapTime = now;
        }
    }

    /**
     * Registered as the panel listener; returns the view to qwerty whenever any other layout is
     * showing.
     */
    private KeyboardResetListener resetListener = new KeyboardResetListener() {
        @Override
        public void onKeyboardReset() {
            if (currentKeyboard != qwertyKeyboard) {
                setKeyboard(qwertyKeyboard);
                currentKeyboard = qwertyKeyboard;
            }
        }
    };
    /**
     * Mirrors the last value given to setCandidatesViewShown, which onStartInputView checks before
     * showing the row again.
     */
    private boolean candidatesShown = false;


    /**
     * Every branch commits the tapped text with a trailing space through commitWord, then records
     * the use in a synchronous transaction; with no Realm nothing is committed.
     */
    private SuggestionClickListener suggestionListener = new SuggestionClickListener() {
        @Override
        public void onSuggestionClick(Object item) {
            // Insert suggestion and learn word frequency
            if (realm == null) return;

            if (item instanceof String) {
                String word = (String) item;
                commitWord(word);
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm r) {
                        // A plain String, such as the composing text placed first in the row, is
                        // stored as a new WordEntry with id one past the row count and frequency
                        // 1. Example: with 40 rows it gets id 41.
                        int index = r.where(WordEntry.class).findAll().size();
                        WordEntry s = new WordEntry();
                        s.setId(index + 1);
                        s.setWord(word);
                        s.setFrequency(1L);
                        r.copyToRealm(s);
                    }
                });
            } else if (item instanceof NameEntry) {
                String name = ((NameEntry) item).getName();
                commitWord(name);
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm r) {
                        // Name entries are found by id, while the bigram, word and trigram
                        // branches below find their row by rowid before adding one to its
                        // frequency.
                        NameEntry s = r.where(NameEntry.class).equalTo("id", ((NameEntry) item).getId()).findFirst();
                        s.setFrequency(s.getFrequency() + 1);
                    }
                });
            } else if (item instanceof BigramEntry) {
                String bigram = ((BigramEntry) item).getWord();
                commitWord(bigram);
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm r) {
                        BigramEntry s = r.where(BigramEntry.class).equalTo("rowid", ((BigramEntry) item).getRowId()).findFirst();
                        s.setFrequency(s.getFrequency() + 1);
                    }
                });
            } else if (item instanceof WordEntry) {
                String word = ((WordEntry) item).getWord();
                commitWord(word);
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm r) {
                        WordEntry s = r.where(WordEntry.class).equalTo("rowid", ((WordEntry) item).getRowId()).findFirst();
                        s.setFrequency(s.getFrequency() + 1);
                    }
                });
            } else if (item instanceof TrigramEntry) {
                String word = ((TrigramEntry) item).getWord();
                commitWord(word);
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm r) {
                        TrigramEntry s = r.where(TrigramEntry.class).equalTo("rowid", ((TrigramEntry) item).getRowId()).findFirst();
                        s.setFrequency(s.getFrequency() + 1);
                    }
                });
            }
        }
    };

    private EmojiClickListener emojiListener = new EmojiClickListener() {
        @Override
        public void onEmojiClick(EmojiImageView imageView, EmojiItem item) {
            // The emoji is appended and committed at once, so any word still in the buffer is
            // committed together with it.
            String emoji = item.getEmoji();
            composingText.append(emoji);
            commitComposing(getCurrentInputConnection());
        }
    };

    /**
     * Handed to the emoji panel through setHandlers so its delete button acts like the backspace
     * key.
     */
    DeleteClickListener deleteListener = new DeleteClickListener() {
        @Override
        public void onDeleteClick(View view) {
            handleBackspace();
        }
    };

    /**
     * Commits only a non-empty buffer; cursor position 1 places the cursor after the committed
     * text. Exceptions, such as a missing input connection, are printed and the buffer is left as
     * it was.
     */
    private void commitComposing(InputConnection ic) {
        try {
            if (composingText.length() > 0) {
                ic.commitText(composingText, 1);
                composingText.setLength(0);
                // With the buffer now empty, updateSuggestions calls showSuggestions with nulls,
                // which leaves the row unchanged.
                updateSuggestions();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The separator characters come from a string resource; isWordSeparator tests each key
        // code against it.
        wordSeparators = this.getResources().getString(R.string.word_separators);
        TextServicesManager tsm = (TextServicesManager) getSystemService(Context.TEXT_SERVICES_MANAGER_SERVICE);
        // The session is opened for English with this service as its listener; onDestroy closes it
        // when it exists.
        spellCheckerSession = tsm.newSpellCheckerSession(null, Locale.ENGLISH, this, true);

        try {
            // The cast throws when the application is another class; the catch then leaves the
            // settings and panel listeners unregistered.
            MyApplication app = (MyApplication) getApplicationContext();
            app.setKeyboardListener(settingsListener);
            app.setPanelListener(resetListener);
        } catch (Exception e) {
            e.printStackTrace();
        }


        soundEnabled = PreferenceHelper.getInstance(getApplicationContext()).getBoolean(AppConfig.SOUND_ENABLED, false);
        vibrationEnabled = PreferenceHelper.getInstance(getApplicationContext()).getBoolean(AppConfig.VIBRATION_ENABLED, false);
        predictionEnabled = PreferenceHelper.getInstance(getApplicationContext()).getBoolean(AppConfig.SUGGESTIONS_ENABLED, true);
        soundVolume = PreferenceHelper.getInstance(getApplicationContext()).getFloat(AppConfig.SOUND_VOLUME, 1.0f); // 0.0 - 1.0
        vibrationDuration = PreferenceHelper.getInstance(getApplicationContext()).getInt(AppConfig.VIBRATION_LEVEL, AppConfig.DEFAULT_VIBRATION_LEVEL); // in milliseconds

        // If opening Realm fails here, realm stays null: suggestion taps are ignored and
        // updateSuggestions tries to open it again.
        try {
            // Get a Realm instance for this thread
            realm = Realm.getDefaultInstance();
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        // Releases the spell checker session and the Realm instance before the service itself is
        // torn down.
        if (spellCheckerSession != null) {
            spellCheckerSession.close();
        }
        if (realm != null) {
            realm.close();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateInputView() {
        // The base class builds the view hierarchy that getKeyboardView and the candidate getters
        // below read from.
        super.onCreateInputView();
        DebugLog.log("MyinputMethodService", "onCreateInputView");
        MyKeyboardView inputView = getKeyboardView();
        this.keyboardView = inputView;
        inputView.setOnKeyboardActionListener(this);

        fontPath = PreferenceHelper.getInstance(getApplicationContext()).getString("font_path", null);
        // The stored language picks the starting layout: "en_US" gets qwerty with the chosen font,
        // "other" gets the other layout with no font asset, and any other value leaves the layout
        // as it was.
        String currentLanguageEditText = PreferenceHelper.getInstance(getApplicationContext()).getString(AppConfig.LANGUAGE_KEY, "other");

        if (currentLanguageEditText.equalsIgnoreCase("en_US")) {
            keyboardView.setFontAsset(fontPath);
            setKeyboard(qwertyKeyboard);
            currentKeyboard = qwertyKeyboard;
        } else if (currentLanguageEditText.equalsIgnoreCase("other")) {
            setKeyboard(otherKeyboard);
            keyboardView.setFontAsset(null);
            currentKeyboard = otherKeyboard;
        }

        // Wires the candidate bar; a NullPointerException from a missing view is logged so the
        // input view is still returned.
        try {
            DebugLog.log("MyinputMethodService", "onCreateCandidatesView()");

            if (getVoiceImage() != null) {
                getVoiceImage().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listening flag keeps a tap from restarting recognition while a
                        // session is active.
                        if (!listening)
                            startVoiceInput();
                    }
                });
            }
            if (getSettingsButton()!=null) {
                getSettingsButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The settings button toggles the item panel and swaps its icon
                            // between a back arrow and a settings gear.
                            if (getItemsLayout().getVisibility() != View.VISIBLE) {
                                getItemsLayout().setVisibility(View.VISIBLE);
                                getSettingsButton().setImageResource(R.drawable.ic_back_arrow_new);
                            } else {
                                getItemsLayout().setVisibility(View.GONE);
                                getSettingsButton().setImageResource(R.drawable.ic_setting_svg);
                            }
                        } catch (Exception e) {

                        }

                    }
                });
            }
            if (getThemesButton() != null) {
                getThemesButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(SoftKeyboard.this, ThemeSelectionActivity.class);
                            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service
                            // context; the theme flag is stored only after the start call
                            // succeeds.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            PreferenceHelper.getInstance(SoftKeyboard.this).putBoolean(AppConfig.THEME_SELECTED_KEY, true);
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
            final RecyclerView rv = getSuggestionList();
            // The row scrolls horizontally; the adapter is created once and reused when the input
            // view is rebuilt.
            rv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            if (suggestionAdapter == null) {
                suggestionAdapter = new SuggestionAdapter(getApplicationContext(), new ArrayList<String>(), suggestionListener);
            }
            rv.setAdapter(suggestionAdapter);
        } catch (NullPointerException e) {
            Log.d("ContentValues", e.toString());
        }
        return getInputView();
    }



    protected Intent speechIntent;

    /**
     * Each call destroys any earlier recognizer and creates a new one with a fresh listener, so
     * the previous session's callbacks stop.
     */
    void startVoiceInput() {
        SpeechListener sl = new SpeechListener();
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        speechRecognizer.setRecognitionListener(sl);
        speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // On qwerty the device's default locale is requested; on any other layout the "th-TH"
        // language tag is passed instead.
        if (currentKeyboard == SoftKeyboard.qwertyKeyboard) {
            speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        } else {
            speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "th-TH");
        }

        // Availability is only logged; listening starts either way.
        Log.d("avail", " " + SpeechRecognizer.isRecognitionAvailable(this));
        if (SpeechRecognizer.isRecognitionAvailable(this)) {
            Log.d("created", "onBeginingOfSpeech");
        }
        // The extra names this package to the recognizer as the caller.
        speechIntent.putExtra("calling_package", this.getPackageName());
        speechRecognizer.startListening(speechIntent);

        // Shows the voice overlay with a prompt; the listener callbacks switch its text or hide
        // it.
        if(getVoiceView() !=null){
            getVoiceView().setVisibility(View.VISIBLE);
            getVoiceText().setText("Speak now");
        }

    }

    protected SpeechRecognizer speechRecognizer;

    /**
     * Keeps the listening flag and the voice overlay in step with the recognizer; only onResults
     * changes the editor.
     */
    class SpeechListener implements RecognitionListener {


        @Override
        public void onBeginningOfSpeech() {
            Log.d("onReady", "onBeginningOfSpeech");
            listening=true;
            if(getVoiceView() !=null) {
                getVoiceView().setVisibility(View.VISIBLE);
                getVoiceText().setText("Listening");
            }
        }

        /**
         * Belongs to one listener instance, and startVoiceInput makes a new one per session, so
         * repeats are filtered only within a session.
         */
        String lastResult = null;

        @Override
        public void onBufferReceived(byte[] buffer) {
            Log.d("onReady", "onBufferReceived");
        }

        @Override
        public void onEndOfSpeech() {
            // End of speech and errors both clear the flag and hide the overlay so the voice
            // button works again.
            listening=false;
            if(getVoiceView() !=null) {
                getVoiceView().setVisibility(View.GONE);
            }
        }

        @Override
        public void onError(int error) {
            listening=false;
            if(getVoiceView() !=null) {
                getVoiceView().setVisibility(View.GONE);
            }
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
            Log.d("onReady", "onEvent");
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            Log.d("onReady", "onPartialResults");
        }

        @Override
        public void onReadyForSpeech(Bundle params) {
            listening=true;
            if(getVoiceView() !=null){
                getVoiceView().setVisibility(View.VISIBLE);
                getVoiceText().setText("Listening");
            }
        }

        @Override
        public void onResults(Bundle results) {
            Log.d("onReady", "onResults");
            if(getVoiceView() !=null){
                getVoiceView().setVisibility(View.GONE);
            }

            listening=false;
            // Takes the first hypothesis in the result list and commits it with a trailing space,
            // unless it equals the previous result of this session.
            String resultVal = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION).get(0);
            if (!resultVal.equals(lastResult)) {
                lastResult = resultVal;
                commitWord(resultVal);
            }
        }

        @Override
        public void onRmsChanged(float rmsdB) {
            Log.d("onReady", "onRmsChanged");
        }

    }
    /**
     * Shared by the voice button's click handler and the listener callbacks.
     */
    boolean listening = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change the candidate row is shown again, but only while the window
        // is visible.
        if (windowShown) {
            setCandidatesViewShown(true);
        }
    }

    @Override
    public void onCurrentInputMethodSubtypeChanged(InputMethodSubtype subtype) {
        try {
            if (keyboardView == null) {
                return;
            }
            // The layout is chosen from the stored language preference, not from the subtype; an
            // unknown value falls back to "en_US" and qwerty, and an empty value leaves the layout
            // unchanged.
            keyboardView.setSubtypeOnSpaceKey(subtype);
            String currentLanguageString = PreferenceHelper.getInstance(getApplicationContext()).getString(AppConfig.LANGUAGE_KEY, "other");
            if (! currentLanguageString.isEmpty()) {
                switch (currentLanguageString) {
                    case "en_US":
                        currentLanguage = "en_US";
                        currentKeyboard = qwertyKeyboard;
                        break;
                    case "other":
                        currentLanguage = "other";
                        currentKeyboard = otherKeyboard;
                        break;
                    default:
                        currentLanguage = "en_US";
                        currentKeyboard = qwertyKeyboard;
                        break;
                }
                setKeyboard(currentKeyboard);
            }
        } catch (RuntimeException e) {
            Log.d("InputMethodException", "" + e);
        }
    }

    @Override
    public void onDisplayCompletions(CompletionInfo[] completions) {
        // Editor completions are used only in fullscreenMode, which onStartInputView sets for
        // auto-complete fields shown fullscreen.
        if (!fullscreenMode) {
            return;

        }
        this.completions = completions;
        // Null completions go to showSuggestions with nulls, which leaves the row unchanged.
        if (completions == null) {
            showSuggestions(null,null);
            return;
        }
        ArrayList<String> suggestions = new ArrayList<>();
        List<Object> res = new ArrayList<>();
        // Null entries are skipped; each completion's text goes into both the label list and the
        // item list.
        for (int i = 0; i < completions.length; i++) {
            CompletionInfo ci = completions[i];
            if (ci != null) {
                suggestions.add(ci.getText().toString());
                res.add(ci.getText().toString());
            }
        }
        showSuggestions(suggestions,res);
    }

    @Override
    public boolean onEvaluateInputViewShown() {
        boolean r = super.onEvaluateInputViewShown();
        try {
            // When a height change is pending, a newly built input view replaces the current one;
            // the return value is still the base class's answer.
            if (reloadRequired) {
                setInputView(onCreateInputView());
            }
            Log.i("STATUS_EVAULALTE", "" + r);
        } catch (Exception e) {

        }
        return r;
    }

    @Override
    public void onFinishInput() {
        super.onFinishInput();
        // The uncommitted buffer is dropped, not committed, and the candidate row is hidden when
        // editing ends.
        composingText.setLength(0);
        updateSuggestions();
        setCandidatesViewShown(false);
        KeyboardViewBase inputView = keyboardView;
        if (inputView != null) {
            inputView.closeKeyboard();
        }
    }

    @Override
    public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] results) {
        // no-op
    }

    @Override
    public void onGetSuggestions(SuggestionsInfo[] results) {
        // no-op
    }

    @Override
    public void onInitializeInterface() {
        // The first call, before any layout exists, always builds; later calls rebuild only when
        // the maximum width differs from the last recorded one. Example: the first build leaves
        // lastMaxWidth 0, so a call at width 1080 rebuilds and stores 1080, and a repeat at 1080
        // returns early.
        if (qwertyKeyboard != null) {
            final int maxWidth = getMaxWidth();
            if (maxWidth == lastMaxWidth) return;
            lastMaxWidth = maxWidth;
        }
        // Size level defaults to 2 when no preference is stored.
        int level = PreferenceHelper.getInstance(getApplicationContext()).getInt(AppConfig.KEYBOARD_SIZE, 2);
        buildKeyboards(level);
    }

    @Override
    public void onStartInput(EditorInfo editorInfo, boolean restarting) {
        super.onStartInput(editorInfo, restarting);
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        DebugLog.log("MyinputMethodService", "onStartInputView");
        // Shows the candidate row only if it was hidden, for example after onFinishInput.
        if (!candidatesShown) {
            setCandidatesViewShown(true);
        }
        keyboardView.updateEnterIcon(getImeOptionsAction());
        // Each new field starts with an empty buffer and with suggestions, fullscreen completions
        // and stored completions reset.
        composingText.setLength(0);
        updateSuggestions();
        if (!restarting) {
            lastStartTime = 0L;
        }
        suggestionsEnabled = false;
        fullscreenMode = false;
        completions = null;
        // The input class picks the layout: number, date and phone fields get the symbol layout;
        // text fields get the language layout with suggestions on. Example: TYPE_CLASS_TEXT with
        // the password variation leaves suggestions off.
        switch (info.inputType & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_CLASS_NUMBER:
            case InputType.TYPE_CLASS_DATETIME:
            case InputType.TYPE_CLASS_PHONE:
                currentKeyboard = symbolKeyboard;
                break;
            case InputType.TYPE_CLASS_TEXT:
                currentKeyboard = selectKeyboardForLanguage();
                suggestionsEnabled = true;
                int variation = info.inputType & InputType.TYPE_MASK_VARIATION;
                if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    suggestionsEnabled = false;
                }
                if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS || variation == InputType.TYPE_TEXT_VARIATION_URI || variation == InputType.TYPE_TEXT_VARIATION_FILTER) {
                    suggestionsEnabled = true;
                }
                // Auto-complete fields switch this service's suggestions off and rely on editor
                // completions, which are shown only in fullscreen.
                if ((info.inputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0) {
                    suggestionsEnabled = false;
                    fullscreenMode = isFullscreenMode();
                }
                updateAutoShift(info);
                break;
            default:
                currentKeyboard = selectKeyboardForLanguage();
                updateAutoShift(info);
        }
        // Runs before setKeyboard, so when the editor asks for caps at the cursor, a symbol or
        // shift page is swapped back to its base letter layout first.
        updateAutoCaps(info);
        setKeyboard(currentKeyboard);

        // Only qwerty uses the chosen font asset; every other layout is drawn without one.
        if (currentKeyboard == qwertyKeyboard) {
            fontPath = PreferenceHelper.getInstance(getApplicationContext()).getString("font_path", null);
            keyboardView.setFontAsset(fontPath);
        } else {
            keyboardView.setFontAsset(null);
        }

        if (currentKeyboard == qwertyKeyboard) {
            // Shift is set to caps lock OR NOT currently shifted, and resetAutoShift then ends
            // with shift on while qwerty is showing.
            keyboardView.setShifted(keyboardView.isCapsLock() || keyboardView.isShifted() == false);
            resetAutoShift(getCurrentInputEditorInfo());
        }
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int candidatesStart, int candidatesEnd, int newSelStart, int newSelEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, candidatesStart, candidatesEnd, newSelStart, newSelEnd);
        // The buffer is valid only while the composing span ends at the cursor. Example: a span of
        // 5 to 8 with the new selection end at 3 fails the test, so the buffer is dropped and the
        // editor keeps the text as typed.
        if (composingText.length() > 0 && (candidatesStart != newSelEnd || candidatesEnd != newSelEnd)) {
            composingText.setLength(0);
            updateSuggestions();
            InputConnection ic = getCurrentInputConnection();
            if (ic != null) {
                ic.finishComposingText();
            }
        }

    }

    @Override
    public void onWindowHidden() {
        super.onWindowHidden();
        try {
            // A popup left open would stay on screen after the window hides.
            if (keyboardView.isPopupShowing()) {
                keyboardView.dismissPopup();
            }
            // Called with null, updateAutoCaps always returns a symbol or shift page to its base
            // layout, so the next showing starts on letters.
            updateAutoCaps(null);
            MyApplication app = (MyApplication) getApplicationContext();
            app.getSettings();
            // Read by onConfigurationChanged to decide whether to show the candidate row again.
            windowShown = false;
        } catch (Exception e) {

        }
    }

    @Override
    public void onWindowShown() {
        super.onWindowShown();
        // Any emoji popup left open from the previous showing is closed before the candidate row
        // is shown.
        dismissEmojiPopup();
        try {
            MyApplication app = (MyApplication) getApplicationContext();
            app.getSettings();
            windowShown = true;
            setCandidatesViewShown(true);
        } catch (Exception e) {

        }
    }

    /**
     * Masks the action bits together with the no-enter flag; onStartInputView passes the result to
     * the view to choose the enter key icon.
     */
    public int getImeOptionsAction() {
        return (this.getCurrentInputEditorInfo().imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION));
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        try {
            if (keyboardView.isPopupShowing()) {
                keyboardView.dismissPopup();
            }

            // Feedback is played before any branch runs, so special keys also click or vibrate.
            playFeedback(primaryCode);

            // separators (except enter) and space commit the current word
            if (!isLetter(primaryCode) && ((isWordSeparator(primaryCode) && primaryCode != 10) || (primaryCode == 32))) {
                // The pending word is committed before the separator is sent, so the separator
                // lands after it in the editor.
                if (composingText.length() > 0) {
                    commitComposing(getCurrentInputConnection());
                }
                if (primaryCode == 32) {
                    // A space also empties the suggestion row.
                    clearComposing();

                }
                sendCharacter(primaryCode);
                composingText.append(String.valueOf((char) primaryCode));
                updateSuggestions();
                return;
            } else if (primaryCode == 46) {

                    composingText.append(".");
                    getCurrentInputConnection().setComposingText(composingText, 1);

                // On qwerty, shift is flipped and auto-shift reset so the letter after the full
                // stop starts a sentence.
                if (currentKeyboard == qwertyKeyboard) {
                    keyboardView.setShifted(keyboardView.isCapsLock() || keyboardView.isShifted() == false);
                    resetAutoShift(getCurrentInputEditorInfo());
                }
               // Fixes the composing text, now ending with the full stop, in the editor.
               getCurrentInputConnection().finishComposingText();
                return;

            } else if (primaryCode == 30) {
                // Code 30 appends a comma and commits it together with the pending word.
                composingText.append(",");
                getCurrentInputConnection().setComposingText(composingText, 1);
                if (composingText.length() > 0) {
                    commitComposing(getCurrentInputConnection());
                }
                return;
            } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
                handleBackspace();
            } else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
                handleShift();
            } else if (primaryCode == 10) {
                // With IME_FLAG_NO_ENTER_ACTION set, the masked value equals none of the action
                // constants, so the default branch sends a plain Enter. Example: IME_ACTION_SEARCH
                // alone asks the editor to search, and Enter is sent only if the editor refuses.
                int enterAction = (getCurrentInputEditorInfo().imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION));
                switch (enterAction) {
                    case EditorInfo.IME_ACTION_GO:
                        if (getCurrentInputConnection().performEditorAction(EditorInfo.IME_ACTION_GO)) {
                            return;
                        } else {
                            getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                        }
                        break;
                    case EditorInfo.IME_ACTION_NEXT:
                        if (getCurrentInputConnection().performEditorAction(EditorInfo.IME_ACTION_NEXT)) {
                            return;
                        } else {
                            getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                        }
                        break;
                    case EditorInfo.IME_ACTION_SEARCH:
                        if (getCurrentInputConnection().performEditorAction(EditorInfo.IME_ACTION_SEARCH)) {
                            return;
                        } else {
                            getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                        }
                        break;
                    case EditorInfo.IME_ACTION_SEND:
                        if (getCurrentInputConnection().performEditorAction(EditorInfo.IME_ACTION_SEND)) {
                            return;
                        } else {
                            getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                        }
                        break;
                    default:
                        getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                }
            } else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
                handleClose();
            } else if (primaryCode == -101) {
                toggleLanguage();
            } else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE && keyboardView != null) {
                // The layout actually on screen is read from the view, so a mode change always
                // starts from what the user sees.
                Keyboard current = keyboardView.getKeyboard();
                // Mode change pairs the pages: either symbol page returns to qwerty, qwerty goes
                // to its symbol page, the other layout or its shift page goes to the other symbol
                // page, and either other symbol page returns to the other layout.
                if (current == symbolKeyboard || current == symbolShiftKeyboard) {
                    currentKeyboard = qwertyKeyboard;
                    setKeyboard(currentKeyboard);
                    fontPath = PreferenceHelper.getInstance(getApplicationContext()).getString("font_path", null);
                    // The font asset is applied again on returning to a letter layout, then all
                    // keys are redrawn.
                    keyboardView.setFontAsset(fontPath);
                    keyboardView.invalidateAllKeys();
                } else if (current == qwertyKeyboard) {
                    currentKeyboard = symbolKeyboard;
                    setKeyboard(currentKeyboard);
                    currentKeyboard.setShifted(false);
                } else if (current == otherKeyboard || current == otherShiftKeyboard) {
                    currentKeyboard = otherSymbolKeyboard;
                    setKeyboard(currentKeyboard);
                    currentKeyboard.setShifted(false);
                } else if (current == otherSymbolKeyboard || current == otherSymbolShiftKeyboard) {
                    currentKeyboard = otherKeyboard;
                    setKeyboard(currentKeyboard);
                    fontPath = PreferenceHelper.getInstance(getApplicationContext()).getString("font_path", null);
                    keyboardView.setFontAsset(fontPath);
                    keyboardView.invalidateAllKeys();
                    otherKeyboard.setShifted(false);
                }
            } else if (primaryCode == -10000) {
                // Code -10000 gives the emoji panel this service's emoji and delete handlers; code
                // -20000 is dropped, and any code not matched above is typed as a character.
                setHandlers(emojiListener, deleteListener);
            } else if (primaryCode != -20000) {
                handleCharacter(primaryCode, keyCodes);
            }
        } catch (Exception e1) {
            Log.d("EMOJIIII", e1.getMessage());
        }
    }

    @Override
    public void onPress(int primaryCode) {

    }

    @Override
    public void onRelease(int primaryCode) {
        // Key previews are switched off on every release, whatever the key code.
        keyboardView.setPreviewEnabled(false);
        if (primaryCode == Keyboard.KEYCODE_SHIFT || primaryCode == Keyboard.KEYCODE_DELETE || primaryCode == Keyboard.KEYCODE_MODE_CHANGE || primaryCode == -10000 || primaryCode == -101 || primaryCode == 32 || primaryCode == 10 || primaryCode == Keyboard.KEYCODE_CANCEL || primaryCode == 46 || primaryCode == 30) {
            keyboardView.setPreviewEnabled(false);
        }
    }

    @Override
    public void onText(CharSequence text) {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) return;
        // The batch groups committing the pending word and the new text, so the editor sees them
        // as one edit.
        ic.beginBatchEdit();
        if (composingText.length() > 0) {
            commitComposing(ic);
        }
        ic.commitText(text, 0);
        ic.endBatchEdit();
        updateAutoShift(getCurrentInputEditorInfo());
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
        // Swipe up commits a lone space, and only in fullscreenMode; swipe left closes the
        // keyboard and swipe right deletes.
        if (fullscreenMode) {
            commitEmpty();
        }
    }

    @Override
    public void swipeLeft() {
        handleClose();
    }

    @Override
    public void swipeRight() {
        handleBackspace();
    }

    /**
     * The buffer length picks the case: with more than one character the last is removed and the
     * rest shown again; with one, the buffer is emptied and the composing text replaced by
     * nothing; with none, a real delete key press goes to the editor. Example: "abc" becomes "ab",
     * "a" becomes empty, and then the next press deletes editor text.
     */
    private void handleBackspace() {
        try {
            int len = composingText.length();
            if (len > 1) {
                composingText.delete(len - 1, len);
                getCurrentInputConnection().setComposingText(composingText, 1);
                updateSuggestions();
            } else if (len > 0) {
                composingText.setLength(0);
                getCurrentInputConnection().commitText("", 0);
                updateSuggestions();
            } else {
                sendKeyPress(KeyEvent.KEYCODE_DEL);
            }

            // Once the buffer is empty, the suggestion row is cleared, and a full stop or nothing
            // just before the cursor restores auto-shift on qwerty.
            if (composingText.length() == 0) {
                clearComposing();
                String visibleText = getCurrentInputConnection().getTextBeforeCursor(1, 1).toString();
                if (visibleText.equalsIgnoreCase(".") || visibleText.equalsIgnoreCase("")) {
                    if (currentKeyboard == qwertyKeyboard) {
                        resetAutoShift(getCurrentInputEditorInfo());
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private boolean windowShown = false;

    private void handleClose() {
        // The pending word is committed first so closing the keyboard does not drop it.
        commitComposing(getCurrentInputConnection());
        requestHideSelf(0);
        keyboardView.closeKeyboard();

    }

    @SuppressLint("MissingPermission")
    private void toggleLanguage() {
        // The layout is read once, so after the first branch switches to the other layout, the
        // second test still sees qwerty and does not switch back; symbol pages match neither
        // branch. The choice is saved to the language preference read by onCreateInputView,
        // onCurrentInputMethodSubtypeChanged and selectKeyboardForLanguage.
        Keyboard current = keyboardView.getKeyboard();
        if (current == qwertyKeyboard) {
            currentKeyboard = otherKeyboard;
            setKeyboard(currentKeyboard);
            PreferenceHelper.getInstance(getApplicationContext()).putString(AppConfig.LANGUAGE_KEY, "other");
        }
        if (current == otherKeyboard || current == otherShiftKeyboard) {
            fontPath = PreferenceHelper.getInstance(getApplicationContext()).getString("font_path", null);
            currentKeyboard = qwertyKeyboard;
            setKeyboard(currentKeyboard);
            keyboardView.setFontAsset(fontPath);
            PreferenceHelper.getInstance(getApplicationContext()).putString(AppConfig.LANGUAGE_KEY, "en_US");
            resetAutoShift(getCurrentInputEditorInfo());
        }
    }

    private void handleShift() {
        if (keyboardView == null) {
            return;
        }
        Keyboard current = keyboardView.getKeyboard();
        // With shiftOn false the second half never holds, so the other layout falls through to the
        // page swap further down.
        if (qwertyKeyboard == current || (otherKeyboard == keyboardView.getKeyboard() && shiftOn != false)) {
            toggleCapsLock();
            // Shift is set to caps lock OR NOT currently shifted. Example: with caps lock on it
            // stays shifted; with caps lock off, a shifted view becomes unshifted and an unshifted
            // view becomes shifted.
            keyboardView.setShifted(keyboardView.isCapsLock() || keyboardView.isShifted() == false);
        } else if (current == symbolKeyboard) {
            // Symbol pages toggle between their normal and shifted versions rather than toggling
            // caps, and the shifted state is set on both the page left and the page shown.
            symbolKeyboard.setShifted(true);
            currentKeyboard = symbolShiftKeyboard;
            setKeyboard(currentKeyboard);
            symbolShiftKeyboard.setShifted(true);
        } else if (current == symbolShiftKeyboard) {
            symbolShiftKeyboard.setShifted(false);
            currentKeyboard = symbolKeyboard;
            setKeyboard(currentKeyboard);
            symbolKeyboard.setShifted(false);
        } else if (current == otherShiftKeyboard) {
            // The other layout shifts by swapping to its separate shift page and back;
            // pendingShift is cleared either way.
            currentKeyboard = otherKeyboard;
            setKeyboard(currentKeyboard);
            otherKeyboard.setShifted(false);
            pendingShift = false;
        } else if (current == otherKeyboard && shiftOn == false) {
            currentKeyboard = otherShiftKeyboard;
            setKeyboard(currentKeyboard);
            otherShiftKeyboard.setShifted(true);
            pendingShift = false;
        } else if (current == otherSymbolKeyboard) {
            otherSymbolKeyboard.setShifted(true);
            currentKeyboard = otherSymbolShiftKeyboard;
            setKeyboard(currentKeyboard);
            otherSymbolShiftKeyboard.setShifted(true);
        } else if (current == otherSymbolShiftKeyboard) {
            otherSymbolShiftKeyboard.setShifted(false);
            currentKeyboard = otherSymbolKeyboard;
            setKeyboard(currentKeyboard);
            otherSymbolKeyboard.setShifted(false);
        }
    }

    /**
     * Every layout is rebuilt at the full screen width and a height derived from the size level
     * below; a level outside 1 to 5 leaves the height at 0.
     */
    private void buildKeyboards(int level) {
        Context context = getApplicationContext();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float screenHeightPixels = dm.heightPixels;
        int width = dm.widthPixels;
        int keyboardHeight = 0;
        int orientation = getResources().getConfiguration().orientation;
        float kbHeight = 0.f;
        // Portrait selects the second factor of each pair below, and any other orientation
        // selects the first. Example: level 2, portrait, 2000 px tall gives 2000 * 0.19 = 380 px;
        // otherwise, at 1080 px, 1080 * 0.31 = 334.8, truncated to 334.
        int type = orientation == Configuration.ORIENTATION_PORTRAIT ? 0 : 1;
        switch (level) {
            case 1:
                kbHeight = screenHeightPixels * (type != 0 ? 0.27f : 0.14f);
                break;
            case 2:
                kbHeight = screenHeightPixels * (type != 0 ? 0.31f : 0.19f);
                break;
            case 3:
                kbHeight = screenHeightPixels * (type != 0 ? 0.35f : 0.22f);
                break;
            case 4:
                kbHeight = screenHeightPixels * (type != 0 ? 0.39f : 0.28f);
                break;
            case 5:
                kbHeight = screenHeightPixels * (type != 0 ? 0.42f : 0.28f);
                break;
        }
        // The cast truncates the fractional pixels.
        keyboardHeight = (int) kbHeight;
        qwertyKeyboard = new KeyboardLayout(this, R.xml.qwerty_keys_layout, 0, width, keyboardHeight, AppConfig.KeyboardType.KEYBOARD_QWERTY);
        symbolKeyboard = new KeyboardLayout(this, R.xml.qwerty_symbols, 0, width, keyboardHeight, AppConfig.KeyboardType.KEYBOARD_SYMBOL_NORMAL);
        symbolShiftKeyboard = new KeyboardLayout(this, R.xml.qwerty_symbols_shift, 0, width, keyboardHeight, AppConfig.KeyboardType.KEYBOARD_SYMBOL_SHIFT);
        otherKeyboard = new KeyboardLayout(this, R.xml.other_keyboard_layout, 0, width, keyboardHeight, AppConfig.KeyboardType.KEYBOARD_OTHER);
        otherShiftKeyboard = new KeyboardLayout(this, R.xml.other_shift_keyboard_layout, 0, width, keyboardHeight, AppConfig.KeyboardType.KEYBOARD_OTHER);
        otherSymbolKeyboard = new KeyboardLayout(this, R.xml.other_symbols, 0, width, keyboardHeight, AppConfig.KeyboardType.KEYBOARD_OTHER_SYMBOL_NORMAL);
        otherSymbolShiftKeyboard = new KeyboardLayout(this, R.xml.other_symbols_shifted, 0, width, keyboardHeight, AppConfig.KeyboardType.KEYBOARD_OTHER_SYMBOL_SHIFT);
        // currentKeyboard is remapped by type to the new instance so identity comparisons
        // elsewhere still match. The other shift page shares KEYBOARD_OTHER with the other layout,
        // so it maps to otherKeyboard through the default branch; with no previous layout, qwerty
        // is used.
        if (currentKeyboard != null) {
            switch (currentKeyboard.getKeyboardType()) {
                case KEYBOARD_QWERTY:
                    currentKeyboard = qwertyKeyboard;
                    break;
                case KEYBOARD_SYMBOL_NORMAL:
                    currentKeyboard = symbolKeyboard;
                    break;
                case KEYBOARD_SYMBOL_SHIFT:
                    currentKeyboard = symbolShiftKeyboard;
                    break;
                case KEYBOARD_OTHER_SYMBOL_NORMAL:
                    currentKeyboard = otherSymbolKeyboard;
                    break;
                case KEYBOARD_OTHER_SYMBOL_SHIFT:
                    currentKeyboard = otherSymbolShiftKeyboard;
                    break;
                default:
                    currentKeyboard = otherKeyboard;
                    break;
            }
        } else {
            currentKeyboard = qwertyKeyboard;
        }
        // The view gets the new instance directly here, without the suggestion clearing done by
        // setKeyboard.
        if (keyboardView != null) {
            keyboardView.setKeyboard(currentKeyboard);
        }
    }

    private boolean isLetter(int code) {
        // Character.isLetter takes a code point, so letters of any script count, not just Latin
        // ones.
        return Character.isLetter(code);
    }

    private void sendKeyPress(int keyCode) {
        // A key-down then a key-up for the same code, so the editor sees a complete press.
        getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private void handleCharacter(int primaryCode, int[] keyCodes) {
        try {
            if (isInputViewShown()) {
                // The code is upper-cased only while the view is shown and shifted;
                // Character.toUpperCase returns codes with no case form unchanged.
                if (keyboardView.isShifted()) {
                    primaryCode = Character.toUpperCase(primaryCode);
                }
            }
            // Both branches append to the buffer and show it, but only a letter re-evaluates
            // auto-shift afterwards.
            if (isLetter(primaryCode)) {
                composingText.append((char) primaryCode);
                getCurrentInputConnection().setComposingText(composingText, 1);
                updateAutoShift(getCurrentInputEditorInfo());
            } else {
                composingText.append((char) primaryCode);
                getCurrentInputConnection().setComposingText(composingText, 1);
            }
            updateSuggestions();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onComputeInsets(Insets outInsets) {
        super.onComputeInsets(outInsets);
        // Outside fullscreen, the content inset is moved up to the visible top so the app's
        // content ends above everything the keyboard window shows.
        if (!isFullscreenMode()) {
            outInsets.contentTopInsets = outInsets.visibleTopInsets;
        }
    }

    /**
     * Render clickable words row from suggestion list.
     */
    public void showSuggestions(ArrayList<String> stringItems,
                                List<Object> objectItems) {
        try {
            // The row changes only when prediction is on, suggestions or fullscreen completions
            // apply, and an item list was given; null lists from callers leave it as it is.
            if ((suggestionsEnabled || fullscreenMode) && predictionEnabled) {
                if (objectItems != null) {
                    ArrayList<String> res = new ArrayList<>();
                    // The typed text goes first unless a suggestion already equals it. Example:
                    // buffer "ca" with labels "cat" and "car" gives "ca", "cat", "car", and
                    // tapping "ca" stores it as a new word.
                    if (!stringItems.contains(composingText.toString())) {
                        res.add(composingText.toString());
                        objectItems.add(0, composingText.toString());
                    }
                    if ((objectItems.size()) > 0) {
                        res.addAll(stringItems);
                        if (suggestionAdapter != null) {
                            suggestionAdapter.updateSuggestions(res, objectItems);
                        }
                    } else if (isExtractViewShown()) {

                    }
                    if (suggestionAdapter != null) {
                        suggestionAdapter.updateSuggestions(res, objectItems);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Empties only the suggestion row, not the composing buffer, and only when prediction is on.
     */
    public void clearComposing() {
        if (predictionEnabled) {
            if(suggestionAdapter!=null) {
                suggestionAdapter.updateSuggestions(new ArrayList<>(), null);

                suggestionAdapter.refresh();
            }
        }
    }

    public void commitWord(String word) {
        // The buffer is replaced, so any partial word is overwritten rather than kept; committing
        // then replaces the composing region. Example: buffer "hel" and suggestion "hello" leave
        // "hello " in the editor.
        composingText.setLength(0);
        composingText.append(word+" ");
        commitComposing(getCurrentInputConnection());
        clearComposing();
    }

    @Override
    public void setCandidatesViewShown(boolean shown) {
        super.setCandidatesViewShown(shown);
        // Records the state for onStartInputView, which shows the row only when it is hidden.
        this.candidatesShown = shown;
    }

    public void commitEmpty() {
        // Commits a single space, since commitWord appends one to the empty word.
        commitWord("");
    }

    private void updateSuggestions() {
        // With an empty buffer or suggestions off, showSuggestions receives nulls and the row
        // keeps its contents.
        if (composingText.length()>0 && suggestionsEnabled) {
            final String current = composingText.toString();
            // Realm is opened lazily when onCreate could not open it; if it still fails, no query
            // runs.
            if (realm == null) {
                try {
                    realm = Realm.getDefaultInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (realm == null) {
                    return;
                }
            }
            // run off UI thread
            final ArrayList<String> labels = new ArrayList<>();
            final ArrayList<Object> objsViews = new ArrayList<>();
            if (!realm.isClosed()) {
                // queryWords runs inside an async transaction on a background Realm instance; the
                // lists it fills are read in onSuccess, which shows them. Errors are ignored,
                // leaving the previous suggestions on screen.
                realm.executeTransactionAsync(new Realm.Transaction() {
                    @Override
                    public void execute(Realm r) {
                        queryWords(current, objsViews, labels,r);
                    }
                }, new Realm.Transaction.OnSuccess() {
                    @Override
                    public void onSuccess() {
                        showSuggestions(labels, objsViews);
                    }
                }, new Realm.Transaction.OnError() {
                    @Override
                    public void onError(Throwable error) {
                    }
                });
            }
        } else {
            showSuggestions(null,null);
        }
    }

    private void queryWords(String current, ArrayList<Object> objsViews, ArrayList<String> labels, Realm realm) {
        // Every query is a case-insensitive prefix match on the lower-cased input.
        wordResults = realm.where(NameEntry.class)
                .beginsWith("name", current.toLowerCase(), Case.INSENSITIVE).sort("name", Sort.ASCENDING).limit(1).findAll();

        // order by frequency desc and limit to the top one
        frequentWords = realm.where(WordEntry.class)
                .beginsWith("word", current.toLowerCase(), Case.INSENSITIVE)
                .sort("freq", Sort.DESCENDING).limit(1).findAll();

        ArrayList<String> res = null;
        // On qwerty, up to three bigrams and the getSuggestions strings are gathered; on the other
        // layout or its shift page, up to three trigrams; on symbol pages neither.
        if (currentKeyboard == qwertyKeyboard) {
            bigramResults = realm.where(BigramEntry.class).beginsWith("word", current.toLowerCase(), Case.INSENSITIVE).sort("freq", Sort.DESCENDING).limit(3).findAll();
            res = getSuggestions(current);
            trigramResults = null;
        } else {
            if (currentKeyboard == otherKeyboard || currentKeyboard == otherShiftKeyboard) {
                trigramResults = realm.where(TrigramEntry.class).beginsWith("word", current.toLowerCase(), Case.INSENSITIVE).sort("freq", Sort.DESCENDING).limit(3).findAll();
            } else {
                trigramResults = null;
            }
            bigramResults = null;
        }
        // Order in the row: the one most frequent word, the first name alphabetically, up to three
        // getSuggestions strings, then bigrams or trigrams. Example on qwerty with at least three
        // strings: at most 1 + 1 + 3 = 5 items and no bigrams.
        if (frequentWords.size() > 0) {
            for (int i = 0; i < frequentWords.size(); i++) {
                objsViews.add(new WordEntry(frequentWords.get(i)));
                labels.add(frequentWords.get(i).getWord());
            }
        }
        if (wordResults.size() > 0) {
            for (int i = 0; i < wordResults.size(); i++) {
                objsViews.add(new NameEntry(wordResults.get(i)));
                labels.add(wordResults.get(i).getName());
            }
        }
        if (res != null) {
            for (int i = 0; i < res.size(); i++) {
                objsViews.add(res.get(i));
                labels.add(res.get(i));
                // after the third suggestion nothing more is added
                if (i == 2) {
                    return;
                }
            }
        }

        if (bigramResults != null) {
            if (bigramResults.size() > 0) {
                for (int i = 0; i < bigramResults.size(); i++) {
                    objsViews.add(new BigramEntry(bigramResults.get(i)));
                    labels.add(bigramResults.get(i).getWord());
                }
            }
        }
        if (trigramResults != null) {
            if (trigramResults.size() > 0) {
                for (int i = 0; i < trigramResults.size(); i++) {
                    objsViews.add(new TrigramEntry(trigramResults.get(i)));
                    labels.add(trigramResults.get(i).getWord());
                }
            }
        }
    }

    public boolean isWordSeparator(int code) {
        // The code is cast to a char and searched for in the separator string.
        String separators = getWordSeparators();
        return separators.contains(String.valueOf((char) code));
    }

    private String getWordSeparators() {
        return wordSeparators;
    }

    private void updateAutoShift(EditorInfo editorInfo) {
        if (getCurrentInputConnection() != null && editorInfo!=null) {
            try {
                // && binds tighter than ||: this returns when the view is null, or when qwerty is
                // not showing and the other layout is not showing with shiftOn set.
                if (keyboardView == null || qwertyKeyboard != keyboardView.getKeyboard() && (otherKeyboard != keyboardView.getKeyboard() || !shiftOn)) {
                    return;
                }
                InputConnection ic = getCurrentInputConnection();
                // A nonzero caps mode means the editor wants a capital at the cursor; caps lock
                // keeps shift on regardless.
                int shiftResult = ic.getCursorCapsMode(editorInfo.inputType);
                boolean shiftEnabled = keyboardView.isCapsLock() || shiftResult != 0;
                keyboardView.setShifted(shiftEnabled);
            } catch (RuntimeException e) {
                Log.d("ContentValues", e.toString());
            } catch (Exception e) {
                Log.d("ContentValues", e.toString());
            }
        }
    }

    private void updateAutoCaps(EditorInfo editorInfo) {
        EditorInfo e = getCurrentInputEditorInfo();
        InputConnection ic = getCurrentInputConnection();
        int caps = 0;
        // The caps mode is asked only when a connection exists, the current field is not TYPE_NULL
        // and an EditorInfo was given.
        if (ic != null && (e != null && e.inputType != InputType.TYPE_NULL) && editorInfo != null) {
            caps = ic.getCursorCapsMode(editorInfo.inputType);
        }
        // When caps apply, or on a null argument, a symbol page returns to qwerty and any other
        // non-base page returns to the other layout. Example: otherSymbolShiftKeyboard becomes
        // otherKeyboard.
        if (caps != 0 || editorInfo == null) {
            if (currentKeyboard != qwertyKeyboard && currentKeyboard != otherKeyboard) {
                if (currentKeyboard == symbolKeyboard || currentKeyboard == symbolShiftKeyboard) {
                    currentKeyboard = qwertyKeyboard;
                } else {
                    currentKeyboard = otherKeyboard;
                }
                keyboardView.setKeyboard(currentKeyboard);
            }
        }
    }

    private KeyboardLayout selectKeyboardForLanguage() {
        inputMethodManager.getCurrentInputMethodSubtype();
        // The stored language decides the layout, but a page already showing for the same language
        // is kept: symbol pages for "en_US", and the shift and symbol pages for "other".
        String currentLanguageInUse = PreferenceHelper.getInstance(getApplicationContext()).getString(AppConfig.LANGUAGE_KEY, "other");
        switch (currentLanguageInUse) {
            case "en_US":
                if (!(currentKeyboard == symbolKeyboard || currentKeyboard == symbolShiftKeyboard)) {
                    currentLanguage = "en_US";
                    currentKeyboard = qwertyKeyboard;
                }
                break;
            case "other":
                if (!(currentKeyboard == otherShiftKeyboard || currentKeyboard == otherSymbolKeyboard || currentKeyboard == otherSymbolShiftKeyboard)) {
                    currentLanguage = "other";
                    currentKeyboard = otherKeyboard;
                }
                break;
            default:
                if (currentKeyboard == symbolKeyboard && currentKeyboard == symbolShiftKeyboard && currentKeyboard == otherShiftKeyboard && currentKeyboard == otherSymbolKeyboard && currentKeyboard == otherSymbolShiftKeyboard) {
                    currentLanguage = "en_US";
                    currentKeyboard = qwertyKeyboard;
                }
                break;
        }
        return currentKeyboard;
    }

    private void resetAutoShift(EditorInfo editorInfo) {
        if (editorInfo != null) {
            try {
                // Uses the same gate as updateAutoShift; when it fails nothing changes.
                if (keyboardView == null || qwertyKeyboard != keyboardView.getKeyboard() && (otherKeyboard != keyboardView.getKeyboard() || !shiftOn)) {

                } else {
                    EditorInfo e = getCurrentInputEditorInfo();
                    int caps = 0;
                    if ((e != null && e.inputType != InputType.TYPE_NULL) && editorInfo != null) {
                        caps = getCurrentInputConnection().getCursorCapsMode(editorInfo.inputType);
                    }
                    // The caps mode is computed, but the final call leaves shift on in every case
                    // that passes the gate.
                    boolean shiftEnabled = keyboardView.isCapsLock() || caps != 0;
                    keyboardView.setShifted(shiftEnabled);
                    keyboardView.setShifted(true);
                }
            } catch (RuntimeException e) {
                Log.d("ContentValues", e.toString());
            }
        }
    }

    private void setKeyboard(KeyboardLayout keyboardLayout) {
        // The suggestion row is emptied before each layout change.
        clearComposing();
        inputMethodManager.shouldOfferSwitchingToNextInputMethod(findWindowToken());
        keyboardView.setKeyboard(keyboardLayout);
    }

    private IBinder findWindowToken() {
        // Walks from the service's dialog to its window attributes' token, returning null when the
        // dialog or window is missing.
        Dialog dialog = getWindow();
        if (dialog == null) return null;
        Window window = dialog.getWindow();
        if (window == null) return null;
        return window.getAttributes().token;
    }

    private void playFeedback(int primaryCode) {
        // The delete key gets no feedback; other keys vibrate for the stored length in
        // milliseconds and play the key-click sound at the stored volume.
        if (primaryCode != Keyboard.KEYCODE_DELETE) {
            if (vibrationEnabled) {
                try {
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(vibrationDuration);
                } catch (Exception e) {
                    Log.d("SimpleIME", e.toString());
                }
            }
            if (soundEnabled) {
                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK, soundVolume);
                }
            }
        }
    }

    private void sendCharacter(int keyCode) {
        switch (keyCode) {
            case 10:
                sendKeyPress(KeyEvent.KEYCODE_ENTER);
                break;
            default:
                // Digits become key presses through an offset. Example: '7' is 55, and 55 - 48 =
                // 7, so KEYCODE_0 + 7 is KEYCODE_7.
                if (keyCode >= '0' && keyCode <= '9') {
                    sendKeyPress(keyCode - 48 + KeyEvent.KEYCODE_0);
                } else {
                    // Any other code is committed as one char of text with the cursor after it.
                    getCurrentInputConnection().commitText(String.valueOf((char) keyCode), 1);
                }
                break;
        }
    }
}
