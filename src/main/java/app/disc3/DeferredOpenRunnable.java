package app.disc3;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import java.io.IOException;

import filesystem.Device;

/**
 * Runs on a worker thread: copies the disc file next to the target, then launches the chosen app.
 */
class DeferredOpenRunnable implements Runnable {
    final OpenCallback callback;
    final Device item;
    final ActivityInfo activityInfo;

    DeferredOpenRunnable(OpenCallback openCallback, Device device, ActivityInfo activityInfo) {
        this.callback = openCallback;
        this.item = device;
        this.activityInfo = activityInfo;
    }

    @Override
    public void run() {
        // The copy goes into the target's parent folder, which ItemClickListener creates before
        // the chooser opens.
        try {
            // The copy must finish before the intent is sent, because the viewer reads the local
            // file the intent points to.
            this.callback.itemListener.explorer.discExplorer.copyItemToPath(this.item, this.callback.itemListener.explorer.handler, this.callback.file.getParent(), null);
            Intent intent = this.callback.intent;
            // An explicit component: the intent goes to the app the user picked, without another
            // chooser.
            intent.setClassName(this.activityInfo.applicationInfo.packageName, this.activityInfo.name);
            this.callback.itemListener.explorer.startActivity(this.callback.intent);
            // Message 105 is sent only after a successful copy; an IOException (the file could not
            // be made or the disc could not be read) skips both the launch and the message.
            this.callback.itemListener.explorer.handler.sendEmptyMessage(105);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
