package app.model;

import androidx.documentfile.provider.DocumentFile;

/** Bus event: the document-tree folder chosen in FileSelectFragment as the ripper's output folder. */
public class AudioCdFileEvent {
    private final DocumentFile document;

    /**
     * The document is kept as given; a null one is not rejected here.
     */
    public AudioCdFileEvent(DocumentFile document) {
        this.document = document;
    }

    public DocumentFile getDocument() {
        return document;
    }
}
