/*
 * Handles the negative button of the delete confirmation by doing nothing, so the dialog just
 * closes.
 */
package app.disc3;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {
    final DeleteClickListener deleteListener;

    CancelListener(DeleteClickListener deleteClickListener) {
        this.deleteListener = deleteClickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
    }
}
