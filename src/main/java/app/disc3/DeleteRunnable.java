package app.disc3;

import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import kr.co.obbelix.disclink.platinum.util.Utils;

import app.model.MediaItem;

/**
 * Runs on a worker thread and deletes every checked display item, removing it from the list as it
 * goes. The list is changed on the UI thread only: the worker goes through a copy taken there.
 */
class DeleteRunnable implements Runnable {
    final DeleteConfirmListener confirmListener;
    final ArrayList<MediaItem> items;

    DeleteRunnable(DeleteConfirmListener deleteConfirmListener) {
        this.confirmListener = deleteConfirmListener;
        // Made while DeleteConfirmListener.onClick runs on the UI thread, so the shared list is
        // read there.
        this.items = new ArrayList<>(deleteConfirmListener.deleteListener.explorer.storageItems);
    }

    @Override
    public void run() {
        Iterator<MediaItem> it = this.items.iterator();
        while (it.hasNext()) {
            MediaItem next = it.next();
            // The copy holds the same MediaItem objects, so checked is the state at the time of
            // the delete.
            if (next.checked) {
                // Document-backed items are removed through the document API; directories are
                // removed as a whole tree.
                if (next.documentFile != null) {
                    if (next.documentFile.isDirectory()) {
                        this.confirmListener.deleteListener.explorer.deleteDocumentTree(next.documentFile);
                    } else {
                        this.confirmListener.deleteListener.explorer.deleteDocument(next.documentFile);
                    }
                } else {
                    File file = new File(next.path);
                    // Before API 30, external storage paths use a single-item delete. Every other
                    // path is deleted recursively.
                    if (Utils.isExternalStorage(next.path) && Build.VERSION.SDK_INT < 30) {
                        this.confirmListener.deleteListener.explorer.deleteExternalFile(file);
                    } else {
                        this.confirmListener.deleteListener.explorer.deleteFile(file);
                    }
                }
                // Removed on the UI thread, before message 106 below redraws the list.
                this.confirmListener.deleteListener.explorer.handler.post(() -> this.confirmListener.deleteListener.explorer.storageItems.remove(next));
            }
        }
        // Message 106 carries the confirmation text to the handler so the UI can refresh after all
        // deletes.
        this.confirmListener.deleteListener.explorer.handler.sendMessage(this.confirmListener.deleteListener.explorer.handler.obtainMessage(106, this.confirmListener.deleteText));
    }
}
