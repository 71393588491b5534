package models;

public class ThemeItem {
    private final String id;
    private final String name;
    private final int thumbnail;

    /**
     * @param id        the theme id that the keyboard reads, e.g. "bg_theme_1"
     * @param thumbnail a drawable resource
     */
    public ThemeItem(String id, String name, int thumbnail) {
        this.id = id;
        this.name = name;
        this.thumbnail = thumbnail;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getThumbnailRes() {
        return thumbnail;
    }
}
