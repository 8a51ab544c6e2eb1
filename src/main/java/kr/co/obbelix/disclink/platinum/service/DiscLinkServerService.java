/*
 * Runs an HTTP server over a DiscExplorer inside a bound service, optionally as a foreground
 * service. A client binds through LocalBinder, calls startStreamServer to create the server once,
 * and later calls stopStreamServer to stop it. The foreground flag from the last start decides
 * whether a non-forced stop does anything.
 */
package kr.co.obbelix.disclink.platinum.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import kotlin.jvm.internal.Intrinsics;

import kr.co.obbelix.disclink.platinum.HLDS;
import kr.co.obbelix.disclink.platinum.R;
import kr.co.obbelix.disclink.platinum.activity.ContainerActivity;
import kr.co.obbelix.disclink.platinum.util.Utils;

import app.server.HttpDiscServer;
import app.server.DiscExplorer;

public final class DiscLinkServerService extends Service {
    private final String tag = "DiscLinkServerService";
    private final DiscLinkServerService.LocalBinder binder = new DiscLinkServerService.LocalBinder();


    private HttpDiscServer streamServer;
    private boolean foreground;

    /**
     * Does nothing when no server has been created or the last one was stopped.
     */
    public final void serveIndexPaths() {
        HttpDiscServer server = this.streamServer;
        if (server != null) {
            server.serveIndexPaths();
        }

    }
    /**
     * Promotes the service to foreground with id 5678, separate from the player notification's
     * 1234. Tapping the notification opens ContainerActivity.
     */
    public final void showForegroundNotification() {

        PendingIntent pendingIntent;

        Intent notificationIntent = new Intent(this, ContainerActivity.class);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        else
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        Notification.Builder builder;
         if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
             builder = new Notification.Builder(this, HLDS.CHANNEL_ID);
        else
           builder = new Notification.Builder(this);

        builder.setAutoCancel(true)
                .setContentIntent(pendingIntent);


        builder.setSmallIcon(Utils.useStaticNotificationIcon() ? R.drawable.stat_notify_hdd_toriphon_symbol : R.mipmap.ic_launcher);
        Notification notification = builder.build();
        this.startForeground(5678, notification);
    }
    /**
     * The foreground flag is remembered so that stopStreamServer(false) only tears down a server
     * that was started in the foreground. Returns whether the server runs.
     */
    public final boolean startStreamServer(DiscExplorer explorer, boolean foreground) {
        Intrinsics.checkNotNullParameter(explorer, "explorer");
        HLDS.log(tag, "startStreamServer / startForeground");
        // Overwritten on every call, including one that reuses an existing server. The
        // notification is shown before the server is built, so a failed construction still leaves
        // the service in foreground.
        this.foreground = foreground;
        if(foreground)
            showForegroundNotification();
        try {
            // A second call reuses the existing server and ignores the new explorer. A constructor
            // failure is logged, leaves streamServer null and returns false.
            if (this.streamServer == null) {
                this.streamServer = new HttpDiscServer(explorer);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return this.streamServer != null;
    }

    public final void stopStreamServer(boolean force) {
        HLDS.log(tag, "stopStreamServer / stopForeground");
        // A server started with foreground false survives stopStreamServer(false) and is stopped
        // only by a forced call. Nulling the field lets the next startStreamServer build a fresh
        // server.
        if (foreground || force) {

            stopForeground(true);

            app.server.HttpServer server = this.streamServer;
            if (server != null) {
                server.stop();
            }
            this.streamServer = null;
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Kotlin's intrinsic check rejects a null intent before the binder is returned.
        Intrinsics.checkNotNullParameter(intent, "intent");
        return binder;
    }

    public final class LocalBinder extends Binder {
        public final DiscLinkServerService getService() {
            return DiscLinkServerService.this;
        }
    }
}
