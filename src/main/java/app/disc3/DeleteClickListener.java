/*
 * Starts a storage deletion. When the list shows storage items and at least one is checked, it
 * shows a confirmation dialog. The dialog's summary text is handed to the confirm listener.
 */
package app.disc3;

import android.view.View;

import java.util.Iterator;

import kr.co.obbelix.disclink.platinum.R;

import app.model.MediaItem;

class DeleteClickListener implements View.OnClickListener {
    final ExplorerFragment explorer;

    DeleteClickListener(ExplorerFragment explorerFragment) {
        this.explorer = explorerFragment;
    }

    @Override
    public void onClick(View view) {
        // On TV the action menu is left as it is; elsewhere it is collapsed first.
        if (!this.explorer.isTv) {
            this.explorer.actionMenu.collapse();
        }
        // Disc listings are never deleted from here; only the storage list goes on.
        if (this.explorer.listView.getAdapter() instanceof ExplorerFragment.DiscListAdapter) {
            return;
        }
        Iterator<MediaItem> it = this.explorer.storageItems.iterator();
        boolean anyChecked = false;
        while (true) {
            if (!it.hasNext()) {
                break;
            } else if (it.next().checked) {
                anyChecked = true;
                break;
            }
        }
        // With nothing checked, no dialog appears.
        if (!anyChecked) {
            return;
        }
        // The same summary text is passed on to DeleteConfirmListener, which forwards it with the
        // finishing message.
        String statusText = this.explorer.getSelectionSummary(false);
        new androidx.appcompat.app.AlertDialog.Builder(this.explorer.getActivity()).setTitle(R.string.common_delete_question).setMessage(statusText).setPositiveButton(R.string.common_delete, new DeleteConfirmListener(this, statusText)).setNegativeButton(R.string.common_cancel, new CancelListener(this)).show();
    }
}
