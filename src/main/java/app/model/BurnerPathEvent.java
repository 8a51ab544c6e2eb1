package app.model;

/** Bus event: the folder (path ending in "/") chosen in FileSelectFragment as the copy target. */
public class BurnerPathEvent {
    private final String path;

    /**
     * The path is kept as given, including its trailing "/".
     */
    public BurnerPathEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
