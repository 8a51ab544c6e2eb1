/*
 * Plays PCM audio from an optical drive through an AudioTrack, inside a bound and started Android
 * service that also owns the media notification. A client binds through LocalBinder, attaches a
 * CommandService with setDataSource, then calls playDisc or play. play creates the track on demand
 * and starts a feeder thread that hands buffers to AudioPlayer whenever the track's periodic
 * position callback sets needsFill. The playing flag is shared by the caller, the callback and the
 * feeder, and clearing it in pause or stopTrack ends the feeder loop. Notification buttons come
 * back as start intents to onStartCommand, which forwards them to the listeners the client
 * registered and then redraws the notification.
 */
package kr.co.obbelix.disclink.platinum.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import kr.co.obbelix.disclink.platinum.HLDS;
import kr.co.obbelix.disclink.platinum.R;
import kr.co.obbelix.disclink.platinum.activity.ContainerActivity;

import app.audio.playback.AudioPlayer;

import drive.atapi.CommandService;

import metadata.TrackInfo;

public class AudioService extends Service  {

    /**
     * Returned from onBind; a client in the same process casts the binder and calls getService to
     * reach this instance directly.
     */
    public class LocalBinder extends Binder {
        public AudioService getService() {
            return AudioService.this;
        }
    }

    /**
     * Callbacks supplied by the bound client. onStartCommand calls each one when the matching
     * notification or eject intent arrives, and ignores an action whose listener is null.
     */
    public interface EjectListener {
        void onEject();
    }
    public interface NextListener {
        void playNext();
    }
    public interface PrevListener {
        void playPrevious();
    }
    public interface PlayListener {
        void togglePlayPause();
    }
    public interface CloseListener {
        void stopPlayback();
    }

    /**
     * Disc shown in the notification. While it is null, updateNotification returns without
     * posting; stopTrack clears it.
     */
    TrackInfo discInfo;

    /**
     * Large notification image set by setIcon. When it is null, the launcher icon is decoded
     * instead on each refresh.
     */
    private Bitmap icon = null;


    private NextListener nextListener = null;
    private PrevListener prevListener = null;
    private CloseListener closeListener = null;
    private PlayListener playListener = null;
    private AudioService.EjectListener ejectListener = null;

    String tag = "ANDROID_AUDIOSERVICE";
    int sampleRate = 44100;
    /**
     * Set to true by the track's periodic callback and at feeder start, and cleared by the feeder
     * before each write. These flags are volatile because the callback, the feeder and the callers
     * run on different threads.
     */
    volatile boolean needsFill = false;
    volatile boolean playing = false;
    /**
     * Set by the feeder when AudioPlayer.writeBuffer reports failure, just before it pauses
     * playback.
     */
    volatile boolean writeFailed = false;
    /**
     * Newest feeder thread. An older feeder compares itself with this field on every loop pass and
     * exits once it has been replaced.
     */
    private volatile Thread feeder = null;

    AudioTrack track = null;
    AudioPlayer player = null;

    CommandService ds;
    private final IBinder binder = new AudioService.LocalBinder();

    /**
     * Starts a feeder thread that runs until playing turns false or a newer feeder replaces it.
     * The periodic notification sets needsFill, and the thread writes one buffer per request.
     */
    private void startWriting() {
        player.initBuffering();
        // Requesting a fill up front makes the first loop pass write at once, instead of waiting
        // for the first periodic callback.
        needsFill = true;
        // The feeder keeps the track it was started for, so a stopTrack that nulls the field
        // never hands it a null track.
        final AudioTrack out = track;
        final Thread previous = feeder;
        feeder = new Thread(new Runnable() {
            @Override
            public void run() {
                // After a pause and a quick resume the previous feeder may still be in its loop or
                // mid-write; it stops once it sees it was replaced, and this one waits for it.
                try {
                    if(previous != null) previous.join();
                } catch(InterruptedException e) {
                    // An interrupted wait ends this feeder without writing anything.
                    return;
                }
                player.writeBufferDebug(out);

                // Refill whenever the track's periodic notification asks for more data
                while(playing && feeder == Thread.currentThread()) {
                    if(needsFill) {
                        needsFill = false;
                        // A failed write stops playback from this thread. pause clears playing, so
                        // the loop ends on its next check.
                        if(!player.writeBuffer(out)) {
                            writeFailed = true;
                            pause();
                        }
                    }
                }
            }
        });
        feeder.start();
    }

    private void createTrack() {
        // Minimum stream buffer for 16-bit stereo at sampleRate; both branches below build the
        // track with exactly this size.
        int buffsize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);

        // Below API 26 the stream-type constructor is used. From 26 on, the Builder sets media
        // usage and music content type instead of a stream type.
        if (Build.VERSION.SDK_INT < 26) {
            track = new AudioTrack(AudioManager.STREAM_MUSIC,
                    44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                    buffsize, AudioTrack.MODE_STREAM);
        } else {
            track = new AudioTrack.Builder()
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build())
                    .setAudioFormat(new AudioFormat.Builder()
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .setSampleRate(44100)
                            .setChannelMask(AudioFormat.CHANNEL_OUT_STEREO)
                            .build())
                    .setBufferSizeInBytes(buffsize)
                    .build();
        }
        // A periodic callback fires every 960 frames. At 44100 Hz that is about 21.8 ms, and at 4
        // bytes per 16-bit stereo frame it is 3840 bytes of played audio per callback.
        track.setPositionNotificationPeriod(960);
        track.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
            @Override
            public void onMarkerReached(AudioTrack track) {

            }

            @Override
            public void onPeriodicNotification(AudioTrack track) {
                // Only flags the request; the actual write happens on the feeder thread, not in
                // this callback.
                needsFill = true;
            }
        });
    }

    public boolean isPlaying() {

        return playing;
    }
    private void updateNotification() {
        // Without disc info there is nothing to show, so no notification is posted or changed.
        if(discInfo == null) {
            return;
        }

        PendingIntent pendingPrev;
        PendingIntent pendingPlay;
        PendingIntent pendingNext;
        PendingIntent pendingClose;

        // All four button intents use request code 0 but differ in action, so Intent.filterEquals
        // keeps them as four separate PendingIntents.
        Intent notificationIntent = new Intent(this, AudioService.class);
        notificationIntent.setAction("kr.co.obbelix.disclink.platinum.service.AudioService.action.prev");

        // Android 12 and later require an explicit mutability flag on every PendingIntent.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            pendingPrev = PendingIntent.getService(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        else
            pendingPrev = PendingIntent.getService(this, 0, notificationIntent, 0);

        notificationIntent = new Intent(this, AudioService.class);
        notificationIntent.setAction("kr.co.obbelix.disclink.platinum.service.AudioService.action.play");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            pendingPlay = PendingIntent.getService(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        else
            pendingPlay = PendingIntent.getService(this, 0, notificationIntent, 0);

        notificationIntent = new Intent(this, AudioService.class);
        notificationIntent.setAction("kr.co.obbelix.disclink.platinum.service.AudioService.action.next");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            pendingNext = PendingIntent.getService(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        else
            pendingNext = PendingIntent.getService(this, 0, notificationIntent, 0);

        notificationIntent = new Intent(this, AudioService.class);
        notificationIntent.setAction("kr.co.obbelix.disclink.platinum.service.AudioService.action.close");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            pendingClose = PendingIntent.getService(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        else
            pendingClose = PendingIntent.getService(this, 0, notificationIntent, 0);


        Notification.Builder builder;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            builder = new Notification.Builder(this, HLDS.CHANNEL_ID);
        else
            builder = new Notification.Builder(this);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setContentTitle(discInfo.title)
                    .setContentText(discInfo.description)
                    .setPriority(Notification.PRIORITY_LOW)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(PendingIntent.getActivity(this,0,
                            new Intent(this, ContainerActivity.class), PendingIntent.FLAG_IMMUTABLE));
        } else {
            builder.setContentTitle(discInfo.title)
                    .setContentText(discInfo.description)
                    .setPriority(Notification.PRIORITY_LOW)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(PendingIntent.getActivity(this, 0,
                            new Intent(this, ContainerActivity.class), 0));
        }
        if(icon != null) {
            builder.setLargeIcon(icon);
        } else {
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        }
        builder.addAction(new Notification.Action(R.drawable.ic_64_rewind, "", pendingPrev));
        // The play button's icon shows what a tap would do: pause while playing, play otherwise.
        int playIcon = (playing) ? R.drawable.burner_btn_pause : R.drawable.burner_btn_play;
        builder.addAction(new Notification.Action(playIcon, "", pendingPlay));
        builder.addAction(new Notification.Action(R.drawable.ic_64_preview, "", pendingNext));
        builder.addAction(new Notification.Action(R.drawable.ic_x_close, "", pendingClose));
        Notification.MediaStyle style = new Notification.MediaStyle();
        // The compact view shows previous, play/pause and next; the close action appears only in
        // the expanded notification.
        style.setShowActionsInCompactView(0,1,2);
        builder.setStyle(style);
        Notification notification = builder.build();
        // While playing, the service is promoted to foreground with id 1234. An exception from
        // startForeground is printed and playback continues.
        if(this.playing) {
            try {
                startForeground(1234, notification);
            } catch(Exception e) {
                e.printStackTrace();
            }
        } else {
            // When not playing, foreground state is dropped only while the screen is on, and the
            // notification is kept (false). Either way, notify with the same id 1234 replaces its
            // contents.
            PowerManager pm = (PowerManager)  getSystemService(Context.POWER_SERVICE);
            if(pm.isScreenOn()) {
                HLDS.log(tag, "stopForeground1");
                stopForeground(false);
            }
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(1234, notification);
        }

    }
    public void cancelNotification() {
        HLDS.log(tag, "cancelNoti");
        // Leaves foreground state and removes the notification that was shown with it.
        stopForeground(true);
    }

    public long getSectorPosition() {
        // Creates the player lazily, so a position can be read before any data source is set.
        if(player == null) {
            player = new AudioPlayer();
        }
        return player.getPosition();
    }
    /**
     * Returns the track's played frame count, so 44100 means one second of audio. Returns 0 when
     * no track exists or the query throws.
     */
    public int getPlaybackPosition() {


        if(track != null) {
            try {
                return track.getPlaybackHeadPosition();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        return 0;
    }
    /**
     * When already paused, this leaves the track alone but still refreshes the notification.
     * Clearing playing stops the feeder loop, and updateNotification then swaps the button back to
     * play.
     */
    public void pause() {

        if(this.playing) {
            track.pause();
            playing = false;
        }
        updateNotification();
    }
    /**
     * Requires player to exist already, because setLock is called on it unconditionally;
     * setDataSource, seekTo, getSectorPosition and onStartCommand create it. playing is set before
     * updateNotification so the service goes foreground with a pause button, and before
     * startWriting so the new feeder's loop runs.
     */
    public void play() {
        if(this.playing) {
            return;
        }

        if(track == null) {
            createTrack();
        }
        player.setLock(1);
        playing = true;
        track.play();

        updateNotification();
        startWriting();
    }
    /**
     * Ignored while playing, so a caller switching discs must pause or stop first.
     */
    public void playDisc(TrackInfo mTrackInfo) {
        if(this.playing) {
            return;
        }
        if(discInfo!=  null) {
            // The old track is discarded only when both mediaId and discId differ; otherwise play
            // reuses the existing track.
            if( (discInfo.mediaId != mTrackInfo.mediaId) && (discInfo.discId != mTrackInfo.discId)) {
                if (track != null) {
                    HLDS.dumpState();
                    track.stop();
                    track.release();
                    track = null;
                }
            }
        }
        discInfo = mTrackInfo;
        updateNotification();
        play();
    }
    public void setDataSource(CommandService ds) {
        if(player == null) {
            player = new AudioPlayer();
        }
        // The drive reference is kept here as well as handed to AudioPlayer.
        player.setSource(ds);
        this.ds = ds;
    }
    /**
     * Applies the same gain to both channels. The level is not stored, so it has no effect without
     * a track and is not carried over to a track created later.
     */
    public void setVolume(float f) {
        if(track!= null) {
            track.setStereoVolume(f,f);
        }
    }
    public void setIcon(Bitmap b) {
        icon = b;
        updateNotification();
    }
    /**
     * Only moves AudioPlayer's position; the track itself is not flushed or restarted here.
     */
    public void seekTo(long sector) {
        if(player == null) {
            player = new AudioPlayer();
        }
        player.setPosition(sector);
    }
    /** Ripping needs the drive: CD playback stops before the ripper starts reading. */
    public void notifyRipStart() {
        stopTrack();
    }

    /** A second after the rip started, the player notification left by stopTrack is removed. */
    public void notifyRipStartDelayed() {
        cancelNotification();
    }

    public void setEjectListener(EjectListener l) {
        ejectListener = l;
    }
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }
    /**
     * Creates the player first, so a service that is only started can still call play later. A
     * null intent, as on a sticky restart, is ignored. Close and eject skip the notification
     * refresh: close removes it through stopForeground(true), and eject cancels id 1234 only when
     * an eject listener is registered.
     */
    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        if(player == null) {
            player = new AudioPlayer();
        }
        if(intent == null)
            return START_STICKY;

        if(intent.getAction() != null) {
            if (intent.getAction().equals("kr.co.obbelix.disclink.platinum.service.AudioService.action.close")) {
                if(closeListener != null) {
                    closeListener.stopPlayback();
                }

                stopForeground(true);
            } else if (intent.getAction().equals("kr.co.obbelix.disclink.platinum.eject")) {

                if(ejectListener!= null) {
                    ejectListener.onEject();
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(1234);
                }

            } else {
                if (intent.getAction().equals("kr.co.obbelix.disclink.platinum.service.AudioService.action.play")) {
                    if (playListener != null) {
                        playListener.togglePlayPause();
                    }
                } else if (intent.getAction().equals("kr.co.obbelix.disclink.platinum.service.AudioService.action.prev")) {
                    if (prevListener != null) {
                        prevListener.playPrevious();
                    }
                } else if (intent.getAction().equals("kr.co.obbelix.disclink.platinum.service.AudioService.action.next")) {

                    if (nextListener != null)
                        nextListener.playNext();
                }
                // Redraws the notification so the play/pause icon reflects whatever the listener
                // changed.
                updateNotification();
            }
        }
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Removes the notification when clients unbind; the track is not stopped here.
        stopForeground(true);
        return super.onUnbind(intent);
    }

    public void setNextListener(NextListener nextListener) {
        this.nextListener = nextListener;
    }

    public void setPlayListener(PlayListener playListener) {
        this.playListener = playListener;
    }

    public void setPrevListener(PrevListener prevListener) {
        this.prevListener = prevListener;
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }


    /**
     * Unlike pause, this releases the track, so the next play builds a new one. The notification
     * is refreshed while discInfo is still set, then discInfo is cleared so later refreshes post
     * nothing until playDisc supplies a disc.
     */
    public void stopTrack() {
        // Cleared first, so the feeder leaves its loop before the track is released.
        playing = false;
        if(track != null) {
            track.stop();
            track.release();
        }
        track = null;

        updateNotification();
        discInfo = null;
    }
}
