package models;

/**
 * A stored word with its frequency. "rowid", "word" and "freq" are also the keys of the rows that
 * the data host serves.
 */
public abstract class FrequencyEntry {
    long rowid;
    String word;
    long freq;

    FrequencyEntry() {
    }

    FrequencyEntry(FrequencyEntry other) {
        rowid = other.rowid;
        word = other.word;
        freq = other.freq;
    }

    public long getRowId() {
        return rowid;
    }

    public String getWord() {
        return word;
    }

    public long getFrequency() {
        return freq;
    }

    public void setFrequency(long frequency) {
        freq = frequency;
    }
}
