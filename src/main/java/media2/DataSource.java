/*
 * Immutable wrapper around one location string, set once in the constructor.
 */
package media2;

/**
 * What the player plays: a URL, a file path or a content:// URI.
 */
public class DataSource {

    private final String url;

    public DataSource(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
