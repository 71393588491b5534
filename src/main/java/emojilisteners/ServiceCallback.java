package emojilisteners;

/**
 * Handed to the emoji popup's builder; declares no members.
 */
public interface ServiceCallback {
}
