/*
 * Settings screen for the keyboard's sound, vibration, suggestion and user-dictionary options,
 * grouped into collapsible sections. onCreate inflates the layout, binds the views and restores
 * each control from PreferenceHelper. Only after that does it attach the listeners, so restoring
 * state never writes back. Each switch or seek bar handler saves its value through
 * PreferenceHelper and then calls MyApplication.notifyKeyboardUpdated. Three header rows share one
 * click handler, which flips a section body's visibility and rotates its arrow.
 */
package com.lorrator.keyboard;

import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.thai.keyboard.thai.language.keyboard.typing.R;

import utils.AppConfig;
import utils.PreferenceHelper;

public class MoreActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Shared by both seek bars, which it tells apart by view id. It acts only when the user
     * releases the thumb, so a drag gives one save and one preview rather than one per step.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int newVal, boolean fromUser) {
        }


        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            // Sound saves progress/100 as a float volume and plays a key click at that level; for
            // example, 75 becomes 0.75. Vibration saves the raw progress. Any other id returns
            // before the keyboard is notified.
            int id = seekBar.getId();
            if (id != R.id.sound_seekbar) {
                if (id == R.id.vibration_seekbar) {
                    int progress = seekBar.getProgress();
                    PreferenceHelper.getInstance(MoreActivity.this).putInt(AppConfig.VIBRATION_LEVEL, progress);
                    ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(progress);
                } else {
                    return;
                }
            } else {
                AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
                float level = seekBar.getProgress() / 100.0f;
                PreferenceHelper.getInstance(MoreActivity.this).putFloat(AppConfig.SOUND_VOLUME, level);
                // getSystemService may return null; then only the preview click is skipped, and
                // the volume is still saved and the keyboard still notified.
                if (am != null) {
                    am.playSoundEffect(AudioManager.FX_KEY_CLICK, level);
                }
            }
            app.notifyKeyboardUpdated();
        }
    };
    private LinearLayout soundVibRow;
    private LinearLayout dictionaryRow;
    private ImageView userDictionaryArrow;
    private LinearLayout userDictionaryLayout;
    private Switch userDictionarySwitch;
    private LinearLayout suggestionRow;
    private ImageView suggestionArrow;
    private LinearLayout userSuggestionLayout;
    private Switch suggestionSwitch;
    private LinearLayout vibrationSeekBarLayout;
    private SeekBar vibrationSeekBar;
    private LinearLayout soundSeekBarLayout;
    private SeekBar soundSeekBar;
    private Switch soundSwitch;
    private Switch vibrationSwitch;
    private ScrollView mainScrollView;
    private LinearLayout soundLayout;
    private ImageView soundArrow;
    /**
     * Used to notify the keyboard. It is assigned in onCreate before any listener that uses it is
     * attached, and is null until then.
     */
    MyApplication app;

    /**
     * Saves the flag and keeps the volume seek bar visible exactly when sound is enabled.
     */
    private void onSoundSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            PreferenceHelper.getInstance(this).putBoolean(AppConfig.SOUND_ENABLED, true);
            this.soundSeekBarLayout.setVisibility(View.VISIBLE);
        } else {
            PreferenceHelper.getInstance(this).putBoolean(AppConfig.SOUND_ENABLED, false);
            this.soundSeekBarLayout.setVisibility(View.GONE);
        }
        this.app.notifyKeyboardUpdated();
    }

    /**
     * Same pattern as the sound switch, for the vibration flag and its seek bar.
     */
    private void onVibrationSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            PreferenceHelper.getInstance(this).putBoolean(AppConfig.VIBRATION_ENABLED, true);
            this.vibrationSeekBarLayout.setVisibility(View.VISIBLE);
        } else {
            PreferenceHelper.getInstance(this).putBoolean(AppConfig.VIBRATION_ENABLED, false);
            this.vibrationSeekBarLayout.setVisibility(View.GONE);
        }
        this.app.notifyKeyboardUpdated();
    }

    private void onSuggestionSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        PreferenceHelper.getInstance(this).putBoolean(AppConfig.SUGGESTIONS_ENABLED, isChecked);
        this.app.notifyKeyboardUpdated();
    }

    /**
     * Saves nothing; it only notifies the keyboard.
     */
    private void onUserDictionarySwitchChanged(CompoundButton buttonView, boolean isChecked) {
        this.app.notifyKeyboardUpdated();
    }

    /**
     * setContentView must run first, or findViewById returns null and the setOnClickListener calls
     * fail. The user dictionary switch is not bound here; onCreate looks it up later.
     */
    void bindViews() {
        soundVibRow = findViewById(R.id.lnSoundVib);
        soundVibRow.setOnClickListener(this);
        dictionaryRow = findViewById(R.id.lnDictionary);
        dictionaryRow.setOnClickListener(this);
        userDictionaryArrow = findViewById(R.id.imgArrowUserDic);

        suggestionRow = findViewById(R.id.lnSuggestion);
        suggestionRow.setOnClickListener(this);
        suggestionArrow = findViewById(R.id.imgArrowSuggestion);

        soundLayout = findViewById(R.id.lnSoundLayout);
        soundArrow = findViewById(R.id.imgArrow);

        soundSwitch = findViewById(R.id.switch_sound);
        vibrationSwitch = findViewById(R.id.switch_vibration);
        soundSeekBar = findViewById(R.id.sound_seekbar);
        vibrationSeekBar = findViewById(R.id.vibration_seekbar);
        soundSeekBarLayout = findViewById(R.id.layout_sound_seekbar);
        vibrationSeekBarLayout = findViewById(R.id.layout_vibration_seekbar);
        suggestionSwitch = findViewById(R.id.switch_show_suggestions);
        userDictionaryLayout = findViewById(R.id.user_dictionaryLayout);
        userSuggestionLayout = findViewById(R.id.user_SuggestionLayout);
        mainScrollView = findViewById(R.id.lnMain);
    }

    /**
     * Maps each section header row to its body and arrow. Unknown ids return early, so
     * toggleSection never receives nulls.
     */
    @Override
    public void onClick(View v) {
        LinearLayout layout = null;
        ImageView imgView = null;
        switch (v.getId()) {
            case R.id.lnDictionary:
                layout = userDictionaryLayout;
                imgView = userDictionaryArrow;
                break;
            case R.id.lnSoundVib:
                layout = soundLayout;
                imgView = soundArrow;
                break;
            case R.id.lnSuggestion:
                layout = userSuggestionLayout;
                imgView = suggestionArrow;
                break;
            default:
                return;
        }
        toggleSection(layout, imgView);
    }

    /**
     * Visibility is the only state kept. A visible body is hidden and its arrow set to 0°. A body
     * that is GONE or INVISIBLE is shown and its arrow turned to 90°.
     */
    void toggleSection(LinearLayout layout, ImageView imgView) {
        if (layout.getVisibility() == View.VISIBLE) {
            layout.setVisibility(View.GONE);
            imgView.setRotation(0f);
        } else {
            layout.setVisibility(View.VISIBLE);
            imgView.setRotation(90f);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        bindViews();

        findViewById(R.id.imgBackSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The cast throws ClassCastException unless the application object is a MyApplication.
        this.app = (MyApplication) getApplicationContext();

        // The sound section always opens collapsed, with its arrow at 0° to match toggleSection's
        // collapsed state.
        soundLayout.setVisibility(View.GONE);
        soundArrow.setRotation(0f);

        // The stored volume is progress/100, so it is scaled back for the int seek bar. A saved
        // 0.75 becomes 75, and the default of 1.0 used when nothing is saved gives 100.
        float progress = PreferenceHelper.getInstance(this).getFloat(AppConfig.SOUND_VOLUME, 1.0f);
        progress *= 100;
        soundSeekBar.setProgress((int) progress);
        vibrationSeekBar.setProgress(PreferenceHelper.getInstance(this).getInt(AppConfig.VIBRATION_LEVEL, AppConfig.DEFAULT_VIBRATION_LEVEL));
        if (PreferenceHelper.getInstance(this).getBoolean(AppConfig.VIBRATION_ENABLED, false)) {
            vibrationSwitch.setChecked(true);
            vibrationSeekBarLayout.setVisibility(View.VISIBLE);
        } else {
            vibrationSwitch.setChecked(false);
            vibrationSeekBarLayout.setVisibility(View.GONE);
        }

        if (PreferenceHelper.getInstance(this).getBoolean(AppConfig.SOUND_ENABLED, false)) {
            soundSwitch.setChecked(true);
            soundSeekBarLayout.setVisibility(View.VISIBLE);
        } else {
            soundSwitch.setChecked(false);
            soundSeekBarLayout.setVisibility(View.GONE);
        }

        this.soundSeekBar.setOnSeekBarChangeListener(seekBarListener);
        this.vibrationSeekBar.setOnSeekBarChangeListener(seekBarListener);

        // Attached only after setChecked above, so restoring the saved state neither re-saves it
        // nor notifies the keyboard.
        soundSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onSoundSwitchChanged(buttonView, isChecked));

        vibrationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onVibrationSwitchChanged(buttonView, isChecked));


        boolean isSuggestionsEnabled = PreferenceHelper.getInstance(this).getBoolean(AppConfig.SUGGESTIONS_ENABLED, true);
        suggestionSwitch.setChecked(isSuggestionsEnabled);
        suggestionSwitch.setOnCheckedChangeListener(((buttonView, isChecked) -> onSuggestionSwitchChanged(buttonView, isChecked)));

        // Unbound until this line, because bindViews does not look it up.
        userDictionarySwitch = findViewById(R.id.user_dictionary);
        boolean isUserDictionaryEnabled = PreferenceHelper.getInstance(this).getBoolean(AppConfig.SUGGESTIONS_ENABLED, true);
        userDictionarySwitch.setChecked(isUserDictionaryEnabled);
        userDictionarySwitch.setOnCheckedChangeListener(((buttonView, isChecked) -> onUserDictionarySwitchChanged(buttonView, isChecked)));
    }
}
