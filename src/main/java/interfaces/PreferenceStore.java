package interfaces;

/**
 * The type of MyApplication.getSettings(); no member of it is used.
 */
public interface PreferenceStore {
}
