/*
 * Plays audio in a bound, foreground-capable service and mirrors the playback state in a media
 * notification whose buttons send intents back to the same service. Clients bind through
 * LocalBinder, then start a track with playUri or playPath and control it with pause, resume,
 * seekTo and stop. The MediaPlayer, the track info and the album art are shared state that
 * updateNotification reads on every change, and notification button presses arrive in
 * onStartCommand, which hands them to the registered ActionCallbacks. DisLinkDataSource is a
 * MediaDataSource that serves random-access reads from a file inside a disc image through
 * DiscExplorer.
 */
package kr.co.obbelix.disclink.platinum.service

import mediainfo.MediaFilePlayInfo
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaDataSource
import android.media.MediaPlayer
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import app.callback.ActionCallback
import app.server.DiscExplorer
import app.server.DiscImageInputStream
import filesystem.Device
import java.io.File
import java.io.FileInputStream
import java.net.URLDecoder
import java.util.HashMap
import kr.co.obbelix.disclink.platinum.HLDS
import kr.co.obbelix.disclink.platinum.R
import kr.co.obbelix.disclink.platinum.activity.ContainerActivity

class AudioFilePlayService : Service() {
    /**
     * Returned from onBind so that clients in the same process can call getService and use the
     * service object directly.
     */
    inner class LocalBinder : Binder() {
        fun getService(): AudioFilePlayService {
            return this@AudioFilePlayService
        }
    }

    // Media source that reads a file from a disc image; seeking backwards reopens the stream.
    class DisLinkDataSource(filepath:String, private val explorer:DiscExplorer) : MediaDataSource() {

        private lateinit var stream : DiscImageInputStream
        private var item : Device
        /**
         * Taken from the item in init; readAt uses it as the end of the file when clamping and
         * rejecting reads.
         */
        private var size : Long = -1
        /**
         * Stream offset reached by the last read; readAt skips forward from here or reopens the
         * stream when asked for an earlier offset.
         */
        private var position : Long = 0

        /**
         * item must be assigned before openStream runs, because openStream opens that item.
         */
        init {

            // drop the fixed-length path prefix before decoding
            val path = filepath.substring(21, filepath.length)
            // The remaining path is URL-decoded as UTF-8 before being looked up in the disc image.
            item = explorer.getItemByPath(URLDecoder.decode(path, "utf-8"))
            HLDS.log("DiscLinkMediaSource", "stream DiscLinkMediaSource ${item.name}")
            stream = openStream()
            size = item.size
        }

        /**
         * Assigns the new stream to the field and also returns it, so callers that reassign stream
         * end up with the same object.
         */
        private fun openStream() : DiscImageInputStream {
            HLDS.log("Stream", "new input stream")
            stream = DiscImageInputStream(explorer)
            stream.open(item)
            return stream
        }

        override fun close() {
            stream.close()
        }

        /**
         * Reports the open stream's length, while readAt bounds its reads by the size taken from
         * the item.
         */
        override fun getSize(): Long {
            return stream.length
        }

        private val tag = "DiscLinkMediaSource"

        private val bufferSize = 32768

        /**
         * Serves a read at absolute offset p by moving the sequential stream to p (reopening it
         * for backward jumps), then filling buffer from offset in chunks of at most bufferSize
         * bytes, and returns the count read or -1 at or past the end.
         */
        override fun readAt(p: Long, buffer: ByteArray?, offset: Int, size: Int): Int {
            var readSize = size

            if (p >= this.size) {
                return -1
            }

            // Clamps the request to the file end, e.g. size 1000, p 900, request 200 gives 200 -
            // (1100 - 1000) = 100 bytes.
            if (readSize + p > this.size) {
                readSize -= ((readSize + p) - this.size).toInt()
            }

            // The stream only moves forward, so a read before the current position reopens it at
            // 0, e.g. position 800 and p 500 reopens and then skips 500.
            if (p < position) {
                stream.close()
                position = 0
                stream = openStream()
            }

            // For sequential reads p equals position and the skip is 0; a short skip ends the read
            // with -1.
            if (stream.skip(p - position) != (p - position)) {
                return -1
            }

            var totalRead = 0
            val chunk = ByteArray(bufferSize)

            while (readSize > 0) {
                val read = stream.read(chunk, 0, Math.min(bufferSize, readSize))
                // A short stream ends the read instead of looping on -1 or 0.
                if (read <= 0) break

                readSize -= read
                totalRead += read

                HLDS.log(tag,"stream read : $read total : $totalRead")
                // Each chunk is copied in at the caller's offset, right after the bytes already
                // copied by earlier loop passes.
                System.arraycopy(chunk,0,buffer,offset + totalRead - read,read)
            }
            // Records where the stream now stands so the next sequential read needs no skip.
            position = p + totalRead
            return totalRead
        }
    }

    private val binder: IBinder = LocalBinder()

    /**
     * Does nothing to playback when no player exists, but still refreshes the notification.
     */
    fun resume() {
        try {
            player?.start()
            updateNotification(true)
        }catch(ex:Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Detaches the completion listener before stopping and releasing, then drops the player even
     * if those calls throw; pStop true also removes the foreground notification.
     */
    fun stop(pStop:Boolean = false) {
        try {
            player?.setOnCompletionListener(null)
            player?.stop()
            player?.release()

            if(pStop) {
                stopForeground(true)
                HLDS.log(tag,"audio stop, stopForeground")
            }
        } catch(ex:Exception) {
            ex.printStackTrace()
        }
        player = null
    }

    /**
     * Refreshing after the pause makes isPlaying false, so updateNotification leaves foreground
     * and shows the play icon.
     */
    fun pause() {
        player?.pause()
        updateNotification(true)
    }

    /**
     * Millisecond position, or 0 when idle.
     */
    fun getPosition() : Int {
        return player?.currentPosition ?: 0
    }

    fun getDuration() : Int {
        return player?.duration ?: 0
    }

    fun isIdle() : Boolean {
        return (player == null)
    }

    /**
     * Any exception from the player's state check is read as not playing.
     */
    fun isPlaying() : Boolean {
        return player?.run {
            try {
                isPlaying
            } catch(ex:Exception) {
                false
            }
        } ?: false
    }

    /**
     * updateNotification does nothing while this is null, so no notification appears before a
     * track is played.
     */
    private var trackInfo : MediaFilePlayInfo? = null

    private var player : MediaPlayer? = null

    private var albumArt : Bitmap? = null

    fun setAlbumArt(pBitmap:Bitmap?) {
        albumArt = pBitmap
        updateNotification(actions = true)
    }

    /**
     * Invoked from onStartCommand when the matching notification button is pressed; each setter
     * replaces the previous one.
     */
    private var prevCallback : ActionCallback? = null
    private var nextCallback : ActionCallback? = null
    private var closeCallback : ActionCallback? = null
    private var playCallback : ActionCallback? = null

    /**
     * Returning false means the error is not handled, so MediaPlayer goes on to call the
     * completion listener given to playPath.
     */
    private fun onPlayerError(mp:MediaPlayer?, what:Int, extra:Int) : Boolean {

        return false
    }

    /**
     * Prepares synchronously on the calling thread, then starts; on any failure the player is
     * released with stop() and the foreground notification is left as it was.
     */
    fun playUri(pUri:Uri, pTrackInfo:MediaFilePlayInfo, pListener:MediaPlayer.OnCompletionListener) {
        trackInfo = pTrackInfo

        try {
            player = MediaPlayer().apply {
                setDataSource(HLDS.getAppContext(), pUri)
                setOnCompletionListener(pListener)
                prepare()
                start()
            }
            updateNotification(true)
        } catch(ex:Exception) {
            ex.printStackTrace()
            stop()
        }
    }

    /**
     * Builds a new player for a URL or a local file path, prepares it synchronously and starts it;
     * an exception that escapes leads to stop().
     */
    fun playPath(pFileItem:String, pTrackInfo:MediaFilePlayInfo, pExplorer:DiscExplorer?, pListener:MediaPlayer.OnCompletionListener) {
        trackInfo = pTrackInfo
        try {
            player = MediaPlayer()
            player?.setOnErrorListener {mp, what, extra ->
                onPlayerError(mp, what, extra)
            }
            // Matches both http and https URLs, which are streamed with one extra request header.
            if(pFileItem.startsWith("http")) {
                val m:MutableMap<String, String> = HashMap()
                m.put("hlds", "player")
                try {
                    // A failure here is only logged, and the prepare and start below still run on
                    // the same player.
                    player?.setDataSource(applicationContext, Uri.parse(pFileItem), m)
                }catch(ex:Exception) {
                    HLDS.logError(ex)
                }
            } else {
                // Any path that does not start with "http" is opened as a local file and handed
                // over by file descriptor, which the player keeps a copy of, so it is closed here.
                FileInputStream(File(pFileItem)).use { stream -> player?.setDataSource(stream.fd) }
            }
            player?.setOnCompletionListener(pListener)
            player?.prepare()
            player?.start()
            updateNotification(true)
        } catch(ex:Exception) {
            ex.printStackTrace()
            stop()
        }
    }

    /**
     * pSeek is in milliseconds; errors are logged instead of thrown.
     */
    fun seekTo(pSeek:Int) {
        try {
            player?.seekTo(pSeek)
        } catch(ex:Exception) {
            HLDS.logError(ex)
        }
    }

    private val tag = "AudioFilePlayService"

    /**
     * Action strings set on the notification intents and matched in onStartCommand.
     */
    private val actionPlay = "kr.co.obbelix.disclink.platinum.service.AudioFilePlayService.action.play"
    private val actionPrev = "kr.co.obbelix.disclink.platinum.service.AudioFilePlayService.action.prev"
    private val actionNext = "kr.co.obbelix.disclink.platinum.service.AudioFilePlayService.action.next"
    private val actionClose = "kr.co.obbelix.disclink.platinum.service.AudioFilePlayService.action.close"

    override fun onBind(intent: Intent) : IBinder = binder

    /**
     * Dispatches notification button presses to the registered callbacks; intents without a known
     * action are ignored.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int) : Int {
        intent?.action?.run {
            when(this) {
                actionClose -> {
                    HLDS.log(tag, "ACTION_FILE_CLOSE")
                    // The close callback runs before stop(true), while the player still exists.
                    closeCallback?.onAction()
                    stop(true)
                }
                actionPlay -> {
                    // The play button does not touch the player here; playCallback is expected to
                    // pause or resume it, after which the notification is redrawn for the new
                    // state.
                    playCallback?.onAction()
                    updateNotification(true)
                }
                actionPrev -> {
                    prevCallback?.run {
                        onAction()
                    }
                }
                actionNext -> {
                    nextCallback?.run {
                        onAction()
                    }
                }
                else -> {}
            }
        }
        // Asks the system to recreate the service after it is killed.
        return START_STICKY
    }

    /**
     * Drops the foreground state when the last client unbinds, keeping the notification on screen
     * for now.
     */
    override fun onUnbind(intent: Intent?) : Boolean {
        stopForeground(true)
        return super.onUnbind(intent)
    }

    /**
     * Rebuilds the whole notification from trackInfo, albumArt and the player state, then either
     * posts it as the foreground notification or as a plain one.
     */
    private fun updateNotification(actions:Boolean=true) {
        trackInfo?.run {
            val apiLevel = Build.VERSION.SDK_INT;

            val prevIntent = Intent(this@AudioFilePlayService, AudioFilePlayService::class.java)
            prevIntent.action = actionPrev
            // From Android S a PendingIntent must state its mutability, so FLAG_IMMUTABLE is
            // passed there and 0 before.
            val pendingPrevIntent = if(apiLevel >= Build.VERSION_CODES.S) {
                PendingIntent.getService(this@AudioFilePlayService, 0, prevIntent, PendingIntent.FLAG_IMMUTABLE)
            } else {
                PendingIntent.getService(this@AudioFilePlayService, 0, prevIntent, 0)
            }

            val playIntent = Intent(this@AudioFilePlayService, AudioFilePlayService::class.java)
            playIntent.action = actionPlay
            val pendingPlayIntent = if(apiLevel >= Build.VERSION_CODES.S) {
                PendingIntent.getService(this@AudioFilePlayService, 0, playIntent, PendingIntent.FLAG_IMMUTABLE)
            } else {
                PendingIntent.getService(this@AudioFilePlayService, 0, playIntent, 0)
            }

            val nextIntent = Intent(this@AudioFilePlayService, AudioFilePlayService::class.java)
            nextIntent.action = actionNext
            val pendingNextIntent = if(apiLevel >= Build.VERSION_CODES.S) {
                PendingIntent.getService(this@AudioFilePlayService, 0, nextIntent, PendingIntent.FLAG_IMMUTABLE)
            } else {
                PendingIntent.getService(this@AudioFilePlayService, 0, nextIntent, 0)
            }

            val closeIntent = Intent(this@AudioFilePlayService, AudioFilePlayService::class.java)
            closeIntent.action = actionClose
            val pendingCloseIntent = if(apiLevel >= Build.VERSION_CODES.S) {
                PendingIntent.getService(this@AudioFilePlayService, 0, closeIntent, PendingIntent.FLAG_IMMUTABLE)
            } else {
                PendingIntent.getService(this@AudioFilePlayService, 0, closeIntent, 0)
            }

            // From Android O on, a notification needs a channel id, here HLDS.CHANNEL_ID.
            val builder = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification.Builder(this@AudioFilePlayService, HLDS.CHANNEL_ID)
            } else {
                Notification.Builder(this@AudioFilePlayService)
            }

            builder.setContentTitle(title)
                .setContentText(artist)
                .setPriority(Notification.PRIORITY_LOW)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(
                if(apiLevel >= Build.VERSION_CODES.S) {
                    PendingIntent.getActivity(this@AudioFilePlayService, 0, Intent(this@AudioFilePlayService, ContainerActivity::class.java), PendingIntent.FLAG_IMMUTABLE)
                } else {
                    PendingIntent.getActivity(this@AudioFilePlayService, 0, Intent(this@AudioFilePlayService, ContainerActivity::class.java), 0)
                }
            )

            // Falls back to the launcher icon when no album art was set.
            builder.setLargeIcon(albumArt ?: BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))

            // Button order matters: prev, play/pause, next, close, which gives indices 0 to 3 for
            // the compact view below; the intents differ only by action, which is enough to keep
            // the PendingIntents distinct despite the shared request code 0.
            if(actions) {
                val tPlay = Intent(actionPlay, null, this@AudioFilePlayService, AudioFilePlayService::class.java)
                val tNext = Intent(actionNext, null, this@AudioFilePlayService, AudioFilePlayService::class.java)
                val tPrev = Intent(actionPrev, null, this@AudioFilePlayService, AudioFilePlayService::class.java)
                val tClose = Intent(actionClose, null, this@AudioFilePlayService, AudioFilePlayService::class.java)

                var piPlay: PendingIntent
                var piNext: PendingIntent
                var piPrev: PendingIntent
                var piClose: PendingIntent

                if(apiLevel >= Build.VERSION_CODES.S) {
                    piPlay = PendingIntent.getService(this@AudioFilePlayService, 0, tPlay, PendingIntent.FLAG_IMMUTABLE)
                    piNext = PendingIntent.getService(this@AudioFilePlayService, 0, tNext, PendingIntent.FLAG_IMMUTABLE)
                    piPrev = PendingIntent.getService(this@AudioFilePlayService, 0, tPrev, PendingIntent.FLAG_IMMUTABLE)
                    piClose = PendingIntent.getService(this@AudioFilePlayService, 0, tClose, PendingIntent.FLAG_IMMUTABLE)
                } else {
                    piPlay = PendingIntent.getService(this@AudioFilePlayService, 0, tPlay, 0)
                    piNext = PendingIntent.getService(this@AudioFilePlayService, 0, tNext, 0)
                    piPrev = PendingIntent.getService(this@AudioFilePlayService, 0, tPrev, 0)
                    piClose = PendingIntent.getService(this@AudioFilePlayService, 0, tClose, 0)
                }

                builder.addAction(Notification.Action(
                    R.drawable.ic_64_rewind,
                    "",
                    piPrev))

                // Both variants send the play action; only the icon reflects whether audio is
                // playing.
                if (isPlaying()) {
                    builder.addAction(Notification.Action(
                        R.drawable.burner_btn_pause,
                        "",
                        piPlay))
                } else {
                    builder.addAction(Notification.Action(
                        R.drawable.burner_btn_play,
                        "",
                        piPlay))
                }

                builder.addAction(Notification.Action(
                    R.drawable.ic_64_preview,
                    "",
                    piNext))

                builder.addAction(Notification.Action(
                    R.drawable.ic_x_close,
                    "",
                    piClose))
            }

            builder.setStyle(
                Notification.MediaStyle().also {
                    style ->
                    if(actions) {
                        // The compact view shows prev, play/pause and next; close appears only in
                        // the expanded view.
                        style.setShowActionsInCompactView(0, 1, 2)
                    } else {}
                }
            )

            val notification = builder.build()

            // Only a playing service is put in the foreground, using notification id 5678.
            if(isPlaying()) {
                try {
                    HLDS.log(tag, "startForeground")
                    startForeground(5678, notification)
                } catch(ex:Exception) {
                    ex.printStackTrace()
                }
            } else {
                // When paused, the foreground state is dropped only while the screen is on,
                // keeping the notification.
                val isScreenOn = (getSystemService(Context.POWER_SERVICE) as PowerManager).isScreenOn
                if(isScreenOn) {
                    HLDS.log(tag, "stopForeground")
                    stopForeground(false)
                } else {}
                val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // Posting with the same id 5678 replaces the existing notification rather than
                // adding a second one.
                nm.notify(5678, notification)
            }
        }
    }

    fun setNextCallback(pNextCallback:ActionCallback) {
        nextCallback = pNextCallback
    }

    fun setPlayCallback(pPlayCallback:ActionCallback) {
        playCallback = pPlayCallback
    }

    fun setPrevCallback(pPrevCallback:ActionCallback) {
        prevCallback = pPrevCallback
    }

    fun setCloseCallback(pCloseCallback:ActionCallback) {
        closeCallback = pCloseCallback
    }


    /**
     * Applies the same volume to left and right; has no effect when idle.
     */
    fun setVolume(pValue:Float) {
        player?.run {
            setVolume(pValue, pValue)
        }
    }
}
