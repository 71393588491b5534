package listeners;

/**
 * What the running keyboard does when a settings screen changes something (see MyApplication's
 * notify methods).
 */
public interface SettingsListener {
    void onHeightChanged(int level);

    void onFontChanged();

    void onCandidateBackgroundChanged();

    void onSoundVibrationDictionaryChanged();
}
