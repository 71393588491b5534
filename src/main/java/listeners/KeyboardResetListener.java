/*
 * Declares a single callback that takes no arguments and returns nothing.
 */
package listeners;

public interface KeyboardResetListener {
    void onKeyboardReset();
}
