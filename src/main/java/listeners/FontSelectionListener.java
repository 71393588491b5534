package listeners;

/**
 * Told by a list adapter when the user picks a row, before the pick is applied.
 */
public interface FontSelectionListener {
    void onSelectionStarted();
}
