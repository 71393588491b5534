package models;

/**
 * An English word of the downloaded table.
 */
public class BigramEntry extends FrequencyEntry {
    public BigramEntry() {
    }

    public BigramEntry(BigramEntry other) {
        super(other);
    }
}
