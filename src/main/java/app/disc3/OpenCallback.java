/*
 * Receives the app picked in the chooser for a disc file. If the cached copy is missing, or its
 * length differs from the disc item's size, it shows progress, blocks outside-touch cancel and
 * copies on a worker thread via DeferredOpenRunnable, which launches the app afterwards. Otherwise
 * it launches the chosen activity at once.
 */
package app.disc3;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import java.io.File;

import app.dialog.AppChooserDialog;

import kr.co.obbelix.disclink.platinum.util.Utils;

import filesystem.Device;

class OpenCallback implements AppChooserDialog.AppSelectedListener {
    final ItemClickListener itemListener;
    final File file;
    final Intent intent;

    OpenCallback(ItemClickListener itemClickListener, File file, Intent intent) {
        this.itemListener = itemClickListener;
        this.file = file;
        this.intent = intent;
    }

    @Override
    public void onAppSelected(Device item, ActivityInfo activityInfo, String packageName) {
        // Copy the file from the disc first unless a complete local copy already exists
        if (!this.file.exists() || item.getSize() != this.file.length()) {
            this.itemListener.explorer.appChooserDialog.setProgressVisibility(android.view.View.VISIBLE);
            this.itemListener.explorer.appChooserDialog.setCanceledOnTouchOutside(false);
            new Thread(new DeferredOpenRunnable(this, item, activityInfo)).start();
            return;
        }
        // Naming the exact activity makes the intent go straight to it. Message 105 follows, as on
        // the deferred path.
        this.intent.setClassName(activityInfo.applicationInfo.packageName, activityInfo.name);
        this.itemListener.explorer.startActivity(this.intent);
        this.itemListener.explorer.handler.sendEmptyMessage(105);
    }
}
