package models;

/**
 * A Thai word of the downloaded table.
 */
public class TrigramEntry extends FrequencyEntry {
    public TrigramEntry() {
    }

    public TrigramEntry(TrigramEntry other) {
        super(other);
    }
}
