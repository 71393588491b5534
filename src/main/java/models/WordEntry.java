package models;

/**
 * A word the user typed and kept; its id is stored as "rowid", like the downloaded words.
 */
public class WordEntry extends FrequencyEntry {
    public WordEntry() {
    }

    public WordEntry(WordEntry other) {
        super(other);
    }

    public void setId(long id) {
        rowid = id;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
