package app.model;

import androidx.documentfile.provider.DocumentFile;

/** Bus event: the document-tree folder chosen in FileSelectFragment as the copy target. */
public class ExplorerFileEvent {
    private final DocumentFile documentFile;

    /**
     * The folder is kept as given; a null one is not rejected here.
     */
    public ExplorerFileEvent(DocumentFile documentFile) {
        this.documentFile = documentFile;
    }

    public DocumentFile getDocumentFile() {
        return documentFile;
    }
}
