/*
 * Runs after a folder change. It reloads thumbnails and sets the detail text to the selection
 * summary, using the summary's true form.
 */
package app.disc3;

class RefreshRunnable implements Runnable {
    final ItemClickListener itemListener;

    RefreshRunnable(ItemClickListener itemClickListener) {
        this.itemListener = itemClickListener;
    }

    @Override
    public void run() {
        this.itemListener.explorer.loadThumbnails();
        this.itemListener.explorer.detailText.setText(this.itemListener.explorer.getSelectionSummary(true));
    }
}
