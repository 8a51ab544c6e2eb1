/*
 * Keeps the app in foreground state, for as long as the service is started, with a plain
 * notification that opens ContainerActivity. Every start command reposts the notification, and
 * destroying the service removes it.
 */
package kr.co.obbelix.disclink.platinum.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import kr.co.obbelix.disclink.platinum.HLDS;
import kr.co.obbelix.disclink.platinum.R;
import kr.co.obbelix.disclink.platinum.activity.ContainerActivity;
import kr.co.obbelix.disclink.platinum.util.Utils;

import kotlin.NotImplementedError;

public final class HLDSService extends Service {
    /**
     * Same number as the player notification id used by AudioService.
     */
    private final int notificationId = 1234;
    private final String tag = "HLDSService";

    @Override
    public IBinder onBind(Intent intent) {
        throw new NotImplementedError("An operation is not implemented: Not yet implemented");
    }

    private final void showForegroundNotification() {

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
        // The small icon depends on Utils.useStaticNotificationIcon: a dedicated status icon when
        // it returns true, otherwise the launcher icon.
        builder.setSmallIcon(Utils.useStaticNotificationIcon() ? R.drawable.stat_notify_hdd_toriphon_symbol : R.mipmap.ic_launcher);

        Notification notification = builder.build();
        this.startForeground(this.notificationId, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated starts call startForeground again with the same id, which updates the
        // notification rather than adding a second one.
        this.showForegroundNotification();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Removes the notification before the service is torn down.
        this.stopForeground(true);
        HLDS.log(this.tag, "stopForeground");
        super.onDestroy();
    }
}
