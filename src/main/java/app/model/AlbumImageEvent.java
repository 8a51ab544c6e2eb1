package app.model;

/** Bus event: the image file chosen in FileSelectFragment's album mode ("AlbumCreateDialog"). */
public class AlbumImageEvent {
    private final String path;

    /**
     * The path is kept as given; a null one is not rejected here.
     */
    public AlbumImageEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
