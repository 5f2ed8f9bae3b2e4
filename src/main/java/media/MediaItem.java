/*
 * Immutable holder of one picture's path string, set once at construction.
 */
package media;

/**
 * A picked picture, by its URI.
 */
public class MediaItem {
    private final String path;

    public MediaItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
