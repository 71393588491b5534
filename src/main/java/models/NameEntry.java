/*
 * Holds a name with its id and frequency. Only the frequency can change after construction, and
 * the copy constructor duplicates all three fields.
 */
package models;

public class NameEntry {
    private int id;
    private String name;
    private long freq;

    public NameEntry() {
    }

    public NameEntry(NameEntry other) {
        id = other.id;
        name = other.name;
        freq = other.freq;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getFrequency() {
        return freq;
    }

    public void setFrequency(long frequency) {
        freq = frequency;
    }
}
