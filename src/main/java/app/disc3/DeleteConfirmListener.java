/*
 * On confirming the delete dialog, shows a progress dialog when the explorer provides one, then
 * deletes off the UI thread by starting a DeleteRunnable on a new thread.
 */
package app.disc3;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DeleteClickListener deleteListener;
    final String deleteText;

    DeleteConfirmListener(DeleteClickListener deleteClickListener, String deleteText) {
        this.deleteListener = deleteClickListener;
        this.deleteText = deleteText;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (this.deleteListener.explorer.getProgressDialog() != null) {
            this.deleteListener.explorer.progressDialog.show();
        }
        // DeleteRunnable copies the item list in its constructor, which runs here on the UI
        // thread.
        new Thread(new DeleteRunnable(this)).start();
    }
}
