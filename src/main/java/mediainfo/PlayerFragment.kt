/*
 * Plays a playlist of either file paths or content URIs through a bound AudioFilePlayService and
 * shows its track list, cover art, artist, duration and progress. playFiles or playUris fill
 * filePaths or uriList, clearing the other, and let the adapter build trackInfoList; a delayed
 * item click then reaches togglePlayPause and startPlaybackCurrent. For paths, a worker thread
 * stops the service and resolves the path, the handler gets msgConvertedPath, and
 * startFilePlayback loads metadata, starts playback and posts msgDuration, whose handler starts a
 * ProgressUpdater. trackPosition indexes the active list and trackInfoList together, and busy
 * blocks track changes while a path is being resolved. Every widget is found in initViews, which
 * runs from msgInitViews after onCreateView, and playerService is set and cleared by the service
 * connection and onHiddenChanged.
 */
package mediainfo

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import app.callback.FileUtils
import app.disc3.BaseDiscFragment
import app.disc3.DiscMode
import app.server.DiscExplorer
import binding.AudioServiceConnector
import jp.wasabeef.blurry.Blurry
import java.io.File
import java.net.URLDecoder
import kr.co.obbelix.disclink.platinum.HLDS
import kr.co.obbelix.disclink.platinum.R
import kr.co.obbelix.disclink.platinum.service.AudioFilePlayService
import kr.co.obbelix.disclink.platinum.ui.floatingactionbutton.FloatingActionButton
import kr.co.obbelix.disclink.platinum.util.Utils

class PlayerFragment : BaseDiscFragment() {

    // --- Handler Message Constants
    private val logTag = "AudioPlayFragment"
    /**
     * msgClearList and msgResetUi both reach resetDisplay; the first also empties the lists. The
     * codes only need to be distinct from each other.
     */
    private val msgClearList = 10000
    private val msgResetUi = 10001
    /**
     * Posted once, from onCreateView, so that views are looked up on the handler's thread.
     */
    private val msgInitViews = 1000
    /**
     * arg1 carries the duration, which becomes the seek bar maximum; onProgressChanged formats
     * that scale as milliseconds.
     */
    private val msgDuration = 1001
    /**
     * obj is the Bitmap to show, or null.
     */
    private val msgCoverImage = 1002
    private val msgArtist = 1003
    private val msgNotifyList = 1004
    /**
     * obj is the path that resolveMediaPath produced; handling it always clears busy, even when
     * starting playback throws.
     */
    private val msgConvertedPath = 1005

    // --- UI Widgets
    private var tvPlayerAlbumArtist: TextView? = null
    /**
     * All widget fields stay null until initViews runs, and the many !! reads elsewhere rely on
     * that having happened first.
     */
    private var tvPlayerLargeViewInfo: TextView? = null
    private var tvPlayerLargeViewTitle: TextView? = null
    private var tvPlayerPlayTime: TextView? = null
    private var tvPlayerPlayEndTime: TextView? = null
    private var tvPlayerAlbumTrackCount: TextView? = null
    private var tvPlayerAlbumTitle: TextView? = null

    private var ivPlayerCoverImage: ImageView? = null
    private var ivPlayerCoverImageLarge: ImageView? = null
    private var imgToggleLargeView: ImageView? = null
    private var imgPlayerToggleMute: ImageView? = null
    private var btnPlayerPrev: ImageView? = null
    private var btnPlayerNext: ImageView? = null
    private var btnPlayerPlay: ImageView? = null

    /**
     * After each toggle exactly one of these two layouts is VISIBLE and the other INVISIBLE.
     */
    private var layoutPlayerLargeType: View? = null
    private var layoutPlayerListingType: View? = null

    /**
     * Shows a blurred, darkened copy of the current cover.
     */
    private var playerBackground: ImageView? = null
    private var playerSeekBar: SeekBar? = null
    private var playerTrackList: ListView? = null

    private var fabPlayerPlay: FloatingActionButton? = null

    // --- Player State
    private var muted = false
    /**
     * Read by playNextTrack, playPreviousTrack and the list click, which all return early while it
     * is true.
     */
    private var busy = false
    /**
     * A single index into filePaths or uriList, whichever is in use, and into trackInfoList; the
     * adapter highlights the row at this index.
     */
    private var trackPosition = 0
    /**
     * Only one of filePaths and uriList holds entries at a time, because each playlist setter
     * clears the other; startPlaybackCurrent checks filePaths first.
     */
    private var filePaths = ArrayList<String>()
    private var uriList = ArrayList<Uri>()
    /**
     * Used to read served http paths for metadata and to extract local-server paths to a temp
     * file.
     */
    private var fileExplorer: DiscExplorer? = null

    /**
     * Null before the first connect and while the fragment is hidden, so most calls on it go
     * through ?. and quietly do nothing then.
     */
    private var playerService: AudioFilePlayService? = null

    /**
     * Kept only so that the previous cover can be recycled when a new one arrives.
     */
    private var coverBitmap: Bitmap? = null

    private val trackAdapter = TrackListAdapter()

    /**
     * Volatile because a ProgressUpdater thread compares itself with this field to decide whether
     * to keep running, while other threads replace or clear it.
     */
    @Volatile private var progressUpdater: ProgressUpdater? = null

    /**
     * Emptied by clearViewCache from onDestroyView.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * The adapter replaces the whole list in one assignment; playback code writes artist and
     * length into single entries in place.
     */
    private var trackInfoList: ArrayList<MediaFilePlayInfo> = ArrayList()

    /**
     * Non-null exactly while the media key receiver is registered, which keeps registration to one
     * at a time.
     */
    private var keyReceiver: BroadcastReceiver? = null

    // --- Service Connection

    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        // The binder is cast to the service's LocalBinder. The service is stored before its
        // callbacks are installed because bindServiceCallbacks works through playerService.
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            val localBinder = binder as AudioFilePlayService.LocalBinder
            setService(localBinder.getService())
            bindServiceCallbacks()
        }

        // Only a lost connection lands here; a deliberate unbind is handled in onHiddenChanged.
        override fun onServiceDisconnected(name: ComponentName?) {
            setService(null)
        }
    }

    // --- Handler

    private val handler = @SuppressLint("HandlerLeak") object : Handler() {
        // Handler() with no argument binds to the looper of the thread that builds the fragment,
        // so these cases run there. Worker threads post to it whenever they need to touch views.
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                msgInitViews -> initViews()
                msgClearList -> resetDisplay(true)
                msgResetUi   -> resetDisplay(false)
                msgDuration -> {
                    showDuration(msg.arg1)
                    // The adapter is refreshed so that the row highlight follows trackPosition and
                    // any newly stored length appears.
                    trackAdapter.notifyDataSetChanged()
                }
                msgCoverImage -> setCoverBitmap(msg.obj as? Bitmap)
                msgArtist     -> tvPlayerAlbumArtist!!.text = msg.obj as String
                msgNotifyList -> {
                    trackAdapter.notifyDataSetChanged()
                    // Sent after the background metadata load replaces trackInfoList; the list is
                    // scrolled back to the first row.
                    playerTrackList!!.smoothScrollToPosition(0)
                }
                msgConvertedPath -> {
                    try {
                        startFilePlayback(msg.obj as String)
                    } catch (e: Exception) {
                        HLDS.logError(e)
                    }
                    busy = false
                }
            }
        }
    }

    // --- Playback
    
    val isServicePlaying: Boolean
        get() = playerService != null && playerService!!.isPlaying()

    /**
     * Runs on its own thread. It stops the service, waits 300 ms, and clears progressUpdater so
     * the old updater loop ends. It then loads the cover and artist, stops the service again,
     * plays the path with playNextTrack as the completion callback, applies the mute state and
     * posts the duration. Any failure from reading trackInfoList onward is logged and nothing
     * plays.
     */
    private fun startFilePlayback(originalPath : String) {
        Thread {
            playerService?.stop()
            Thread.sleep(300L)
            progressUpdater = null

            loadFileMetadata(originalPath)
            playerService?.stop()

            try {
                // An index outside trackInfoList throws here and is caught below.
                val info = trackInfoList[trackPosition]
                playerService?.playPath(
                    originalPath, info, fileExplorer
                ) { playNextTrack() }

                // Volume is set again for every new track so that the mute toggle survives track
                // changes.
                val vol = if (muted) 0f else 1f
                playerService?.setVolume(vol)

                // The duration goes in arg1; it is 0 when no service is bound.
                val msg = handler.obtainMessage(msgDuration, playerService?.getDuration() ?: 0, 0)
                handler.sendMessage(msg)
            } catch (e: Exception) {
                HLDS.logError(e)
            }
        }.start()
    }

    private fun startPlaybackCurrent() {
        // busy blocks next, previous and list clicks until the path is resolved and the
        // msgConvertedPath handler clears it; the URI branch clears it at once because it has no
        // resolve step, and so do a failed resolve and an empty playlist.
        busy = true
        // Playback under containerActivity's audio controller is stopped, and the progress display
        // is reset before anything new starts.
        containerActivity.audioController.stopPlayback()
        resetPlayerUi()

        // A non-empty filePaths takes precedence; uriList is used only when there are no file
        // paths.
        if (filePaths.size > 0) {
            Thread {
                try {
                    playerService?.stop()
                    Thread.sleep(300L)
                    progressUpdater = null

                    // Once the path is resolved, playback continues in the msgConvertedPath
                    // handler.
                    resolveMediaPath(filePaths[trackPosition])

               } catch (e: Exception) {
                   e.printStackTrace()
                   // On failure stopPlayback posts a UI reset, and busy is cleared so that the
                   // track controls work again.
                   stopPlayback()
                   busy = false
            }
            }.start()
        } else {
            busy = false
            // With both lists empty nothing starts; only busy is cleared.
            if (uriList.size > 0) startUriPlayback(uriList[trackPosition])
        }
    }

    /**
     * Same order as startFilePlayback, but the content URI goes straight to playUri, with no
     * second stop and no try block.
     */
    private fun startUriPlayback(uri: Uri) {
        Thread {
            playerService?.stop()
            Thread.sleep(300L)
            progressUpdater = null

            loadUriMetadata(uri)

            val info = trackInfoList[trackPosition]
            playerService?.playUri(uri, info) { playNextTrack() }

            val vol = if (muted) 0f else 1f
            playerService?.setVolume(vol)

            val msg = handler.obtainMessage(msgDuration, playerService?.getDuration() ?: 0, 0)
            handler.sendMessage(msg)
        }.start()
    }

    /**
     * Runs on the worker thread started by startPlaybackCurrent and always ends by posting
     * msgConvertedPath with either the original path or a local temp file.
     */
    private fun resolveMediaPath(path: String) {
        var resolvedPath: String = path

        if (path.endsWith(".m4a") || path.endsWith(".mp3")) {
            // Only .m4a and .mp3 paths are decoded and checked for the local DiscLink prefix; any
            // other extension is passed on unchanged. A local path is a plain file name, not
            // decoded, so a lone percent sign in it does not throw.
            var res = if (path.startsWith("http")) URLDecoder.decode(path, "utf-8") else path
            if (res.startsWith("http://127.0.0.1:8081/DiscLink") && fileExplorer != null) {
                // The prefix tested above is exactly 30 characters long. A decoded URL made of
                // that prefix plus /Album/01 Song.mp3 therefore becomes /Album/01 Song.mp3, which
                // extractToTempFile turns into a local path.
                res = res.substring(30, res.length)
                try {
                    resolvedPath = fileExplorer!!.extractToTempFile(res, activity)
                } catch (e: Exception) {
                    // If extraction fails, resolvedPath keeps the original, undecoded path.
                    e.printStackTrace()
                }
            }
        }

        HLDS.log(logTag, "res path : $resolvedPath")
        val msg = handler.obtainMessage(msgConvertedPath, resolvedPath)
        handler.sendMessage(msg)
    }

    /**
     * Does nothing without a service. An idle service starts the current track, a playing one is
     * paused, and any other state resumes.
     */
    private fun togglePlayPause() {
        val svc = playerService ?: return
        if (svc.isIdle()) {
            // startPlaybackCurrent soon sets these icons to play through resetPlayerUi, and
            // showDuration sets them to pause again once the duration arrives.
            btnPlayerPlay!!.setImageResource(R.drawable.player_btn_pause)
            fabPlayerPlay!!.setImageResource(R.drawable.player_btn_pause)
            startPlaybackCurrent()
        } else if (svc.isPlaying()) {
            pausePlayback()
        } else {
            resumePlayback()
        }
    }

    /**
     * On TV the keep-screen-on flag is cleared even when no service is bound.
     */
    fun pausePlayback() {
        val svc = playerService
        if (svc != null) {
            svc.pause()
            btnPlayerPlay!!.setImageResource(R.drawable.player_btn_play)
            fabPlayerPlay!!.setImageResource(R.drawable.player_btn_play)
        }
        if (isTv) activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    fun resumePlayback() {
        val svc = playerService
        if (svc != null) {
            svc.resume()
            btnPlayerPlay!!.setImageResource(R.drawable.player_btn_pause)
            fabPlayerPlay!!.setImageResource(R.drawable.player_btn_pause)
        }
        if (isTv) activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Advances with wrap-around. With 3 files and trackPosition 2, it becomes 3, wraps to 0 and
     * the list scrolls to the top. With both lists empty the index only grows, and
     * startPlaybackCurrent plays nothing.
     */
    private fun playNextTrack() {
        if (busy) return
        trackPosition++
        if (filePaths.size > 0) {
            if (trackPosition >= filePaths.size) trackPosition = 0
        } else if (uriList.size > 0) {
            if (trackPosition >= uriList.size) trackPosition = 0
        }
        startPlaybackCurrent()
        if (trackPosition == 0) {
            Utils.scrollListTo(playerTrackList!!, 0)
        } else {
            val first = playerTrackList!!.firstVisiblePosition
            val last = playerTrackList!!.lastVisiblePosition
            // Scrolls ahead once the new track nears the bottom edge. With first 0 and last 5,
            // moving to 4 passes 5 <= 5, so the list scrolls to 2.
            if (last <= trackPosition + 1) {
                Utils.scrollListTo(playerTrackList!!, first + 2)
            }
        }
    }

    /**
     * Steps back without wrapping; at track 0 it stays at 0 and restarts that track.
     */
    private fun playPreviousTrack() {
        if (busy) return
        trackPosition--
        if (trackPosition < 0) trackPosition = 0

        val first = playerTrackList!!.firstVisiblePosition
        // Scrolls back when the new track is above the first visible row. With first 5, moving to
        // 4 gives 6 > 5, so the list scrolls to 3.
        if (first + 1 > trackPosition + 1) {
            Utils.scrollListTo(playerTrackList!!, first - 2)
        }

        startPlaybackCurrent()
    }

    /**
     * The reset is posted rather than done directly, so this can be called from worker threads
     * such as the catch in startPlaybackCurrent.
     */
    fun stopPlayback() {
        playerService?.stop(true)
        handler.sendEmptyMessage(msgResetUi)
    }

    // --- Playlist Setup

    fun playFiles(mediaFileList: ArrayList<String>, explorer: DiscExplorer?) {
        // Sets up a file playlist: it cancels the connector service's notification, stops playback
        // and stores the list. It builds names at once, auto-clicks row 0 to start playing, then
        // loads durations and artists on a worker thread and refreshes the list.
        this.fileExplorer = explorer

        val service = AudioServiceConnector.getInstance().service
        service?.cancelNotification()

        stopPlayback()
        tvPlayerAlbumTrackCount!!.text = mediaFileList.size.toString() + " files"

        uriList.clear()
        // The caller's list object is kept as is, not copied.
        this.filePaths = mediaFileList
        // A quick pass with metaLoad false gives local files a name with empty length and artist,
        // and served URLs a decoded name with 0:00.
        trackAdapter.loadFiles(mediaFileList, false)
        trackPosition = 0

        // After 100 ms, clicking row 0 fires the list's OnItemClickListener, and through
        // togglePlayPause starts the first track.
        Handler().postDelayed({
            playerTrackList!!.performItemClick(playerTrackList!!, 0, 0)
            playerTrackList!!.requestFocus()
            playerTrackList!!.setSelection(0)
        }, 100)

        trackAdapter.notifyDataSetChanged()

        // The full load replaces trackInfoList again, and msgNotifyList then redraws it and
        // scrolls it to the top.
        Thread {
            trackAdapter.loadFiles(mediaFileList)
            handler.sendEmptyMessage(msgNotifyList)
        }.start()

        // Registered only once; later playlists reuse the same receiver.
        if (keyReceiver == null) {
            registerKeyReceiver()
        }
    }

    /**
     * Same flow as playFiles for content URIs, except that loadUris always reads duration and
     * artist. That read therefore runs both on the calling thread and again on the worker.
     */
    fun playUris(mediaUriList: ArrayList<Uri>, explorer: DiscExplorer?) {
        this.fileExplorer = explorer

        val service = AudioServiceConnector.getInstance().service
        service?.cancelNotification()

        stopPlayback()
        tvPlayerAlbumTrackCount!!.text = mediaUriList.size.toString() + " files"

        filePaths.clear()
        this.uriList = mediaUriList
        trackAdapter.loadUris(mediaUriList)
        trackPosition = 0

        Handler().postDelayed({
            playerTrackList!!.performItemClick(playerTrackList!!, 0, 0)
            playerTrackList!!.requestFocus()
            playerTrackList!!.setSelection(0)
        }, 100)

        trackAdapter.notifyDataSetChanged()

        Thread {
            trackAdapter.loadUris(mediaUriList)
            handler.sendEmptyMessage(msgNotifyList)
        }.start()

        if (keyReceiver == null) {
            registerKeyReceiver()
        }
    }

    // --- Metadata Loading

    private fun loadFileMetadata(path: String) {
        // Runs on a playback worker thread. A cover message is posted only when there is an
        // embedded picture, or the default image when opening the source throws. With no picture
        // and no error the previous cover stays.
        var bitmap: Bitmap? = null
        var artist: String? = null
        val mmr = MediaMetadataRetriever()
        try {
            if (path.startsWith("http")) {
                // Served http paths are read through DisLinkDataSource with fileExplorer; other
                // paths are opened directly.
                mmr.setDataSource(AudioFilePlayService.DisLinkDataSource(path, fileExplorer!!))
            } else {
                mmr.setDataSource(path)
            }
            val data = mmr.embeddedPicture
            if (data != null) {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
                val msg = handler.obtainMessage(msgCoverImage, bitmap)
                handler.sendMessage(msg)
            }
        } catch (e: Exception) {
            bitmap = BitmapFactory.decodeResource(HLDS.getAppContext().resources, R.drawable.defaultimg_b)
            val msg = handler.obtainMessage(msgCoverImage, bitmap)
            handler.sendMessage(msg)
            HLDS.logError(e)
        }

        artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
        // A missing artist is shown as the unknown-artist string but not stored; a found artist is
        // written into the current trackInfoList entry.
        if (artist == null) {
            artist = HLDS.getString2(R.string.player_unknown_artist)
        } else {
            trackInfoList[trackPosition].artist = artist
        }

        // Released before the artist message is sent; the artist string was already copied out.
        mmr.release()
        val msg = handler.obtainMessage(msgArtist, artist)
        handler.sendMessage(msg)
    }

    /**
     * Mirrors loadFileMetadata for a content URI opened with the app context.
     */
    private fun loadUriMetadata(uri: Uri) {
        var bitmap: Bitmap?
        var artist: String? = null
        val mmr = MediaMetadataRetriever()
        try {
            mmr.setDataSource(HLDS.getAppContext(), uri)
            val data = mmr.embeddedPicture
            if (data != null) {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
                val msg = handler.obtainMessage(msgCoverImage, bitmap)
                handler.sendMessage(msg)
            }
        } catch (e: Exception) {
            bitmap = BitmapFactory.decodeResource(HLDS.getAppContext().resources, R.drawable.defaultimg_b)
            val msg = handler.obtainMessage(msgCoverImage, bitmap)
            handler.sendMessage(msg)
            HLDS.logError(e)
            e.printStackTrace()
        }

        artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
        if (artist == null) {
            artist = HLDS.getString2(R.string.player_unknown_artist)
        } else {
            trackInfoList[trackPosition].artist = artist
        }

        mmr.release()
        val msg = handler.obtainMessage(msgArtist, artist)
        handler.sendMessage(msg)
    }

    // --- Display Helpers

    private fun showDuration(duration: Int) {
        // Runs on the handler thread for msgDuration. It sizes the seek bar, shows the end time
        // and title, starts a new ProgressUpdater and sets the pause icons. It also fills the
        // large view's info line and keeps the screen on for TV.
        val formatted = Utils.formatDuration(duration)
        playerSeekBar!!.max = duration
        tvPlayerPlayEndTime!!.text = formatted

        if (filePaths.size > 0) {
            val path = filePaths[trackPosition]
            // Only served entries have their length filled here, because loadFiles gave them 0:00.
            // Local entries keep the length read from the file.
            if (path.startsWith("http")) {
                trackInfoList[trackPosition].length = formatted
            }
        }

        val title = trackInfoList[trackPosition].title
        tvPlayerAlbumTitle!!.text = title

        // A new updater is started for each track; it replaces the older one, which then ends.
        progressUpdater = ProgressUpdater()
        progressUpdater!!.start()

        btnPlayerPlay!!.setImageResource(R.drawable.player_btn_pause)
        fabPlayerPlay!!.setImageResource(R.drawable.player_btn_pause)

        var info = trackInfoList[trackPosition].length
        // The info line reads length then artist, for example 3:45 | Artist; with no artist it is
        // just 3:45.
        if (trackInfoList[trackPosition].artist.isNotEmpty()) {
            info += " | " + trackInfoList[trackPosition].artist
        }
        tvPlayerLargeViewInfo!!.text = info
        tvPlayerLargeViewTitle!!.text = trackInfoList[trackPosition].title

        if (isTv) activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Puts progress, both time labels and the play icons back to their idle state.
     */
    private fun resetPlayerUi() {
        playerSeekBar!!.progress = 0
        tvPlayerPlayTime!!.text = "0:00"
        tvPlayerPlayEndTime!!.text = "0:00"
        btnPlayerPlay!!.setImageResource(R.drawable.player_btn_play)
        fabPlayerPlay!!.setImageResource(R.drawable.player_btn_play)
    }

    /**
     * Resets the labels and the cover. When clearList is true it also empties filePaths and
     * trackInfoList; uriList is left as is.
     */
    private fun resetDisplay(clearList: Boolean) {
        tvPlayerLargeViewInfo!!.text = "0:00"
        tvPlayerAlbumArtist!!.setText(R.string.player_unknown_artist)
        tvPlayerLargeViewTitle!!.setText(R.string.burner_unknown_album)
        tvPlayerAlbumTitle!!.setText(R.string.burner_unknown_album)
        tvPlayerAlbumTrackCount!!.text = ""

        if (clearList) {
            filePaths.clear()
            trackInfoList.clear()
            trackAdapter.notifyDataSetChanged()
        }

        val resetImg = BitmapFactory.decodeResource(HLDS.getAppContext().resources, R.drawable.defaultimg_b)
        // The default cover goes through the handler, so setCoverBitmap recycles the previous
        // bitmap.
        val msg = handler.obtainMessage(msgCoverImage, resetImg)
        handler.sendMessage(msg)

        // Progress and icons are reset again after 300 ms.
        Handler().postDelayed({ resetPlayerUi() }, 300)

        if (isTv) activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Recycles the previous cover before replacing it, hands the new one to the service and to
     * both image views, and redraws the blurred background with a black tint of alpha 90 out of
     * 255. A null bitmap leaves the background unchanged.
     */
    private fun setCoverBitmap(newBitmap: Bitmap?) {
        coverBitmap?.recycle()
        coverBitmap = newBitmap

        playerService?.setAlbumArt(newBitmap)

        ivPlayerCoverImage!!.setImageBitmap(newBitmap)
        ivPlayerCoverImageLarge!!.setImageBitmap(newBitmap)
        if (newBitmap != null) {
            Blurry.with(HLDS.getAppContext())
                .color(Color.argb(90, 0, 0, 0))
                .from(newBitmap)
                .into(playerBackground!!)
        }
    }

    // --- Init

    private fun initViews() {
        // Runs once from msgInitViews. It wires the floating menu and play button, focus handling
        // and TV margins, then looks up every widget and installs the list, seek bar, mute,
        // view-toggle and transport listeners. Until it finishes, the !! widget reads elsewhere
        // have nothing to point at.
        actionMenu = rootView!!.findViewById(R.id.btnPlayerFabMenu)

        fabPlayerPlay = rootView!!.findViewById(R.id.fabPlayerPlay)
        fabPlayerPlay!!.setOnClickListener { togglePlayPause() }

        val btnAbout = rootView!!.findViewById<FloatingActionButton>(R.id.gn_about)

        // The play FAB, the about button and the menu's main button are added to actionButtons.
        actionButtons.add(fabPlayerPlay!!)
        actionButtons.add(btnAbout)
        actionButtons.add(actionMenu!!.menuButton)

        setupFocusHandling()

        if (isTv) {
            val playerTrackListLayout = rootView!!.findViewById<LinearLayout>(R.id.layoutTrackList)
            val isRTL = resources.getBoolean(R.bool.is_right_to_left)
            // The 80 goes in the first margin argument for right-to-left layouts and in the third
            // otherwise.
            if (isRTL) {
                Utils.setMargins(playerTrackListLayout, 80, 0, 0, 0)
            } else {
                Utils.setMargins(playerTrackListLayout, 0, 0, 80, 0)
            }
            collapseMenu()
        }

        // Info views
        tvPlayerAlbumArtist = rootView!!.findViewById(R.id.tvPlayerAlbumArtist)
        tvPlayerLargeViewInfo = rootView!!.findViewById(R.id.tvPlayerLargeViewInfo)
        tvPlayerLargeViewTitle = rootView!!.findViewById(R.id.tvPlayerLargeViewTitle)
        ivPlayerCoverImageLarge = rootView!!.findViewById(R.id.ivPlayerCoverImageLarge)
        ivPlayerCoverImage = rootView!!.findViewById(R.id.ivPlayerCoverImage)

        tvPlayerPlayTime = rootView!!.findViewById(R.id.tvPlayerPlayTime)
        tvPlayerPlayEndTime = rootView!!.findViewById(R.id.tvPlayerPlayEndTime)
        tvPlayerAlbumTrackCount = rootView!!.findViewById(R.id.tvPlayerAlbumTrackCount)
        tvPlayerAlbumTitle = rootView!!.findViewById(R.id.tvPlayerAlbumTitle)

        // Track list
        playerTrackList = rootView!!.findViewById(R.id.playerTrackList)
        playerTrackList!!.adapter = trackAdapter

        playerTrackList!!.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            if (busy) return@OnItemClickListener
            // A different row moves trackPosition and stops the service before togglePlayPause
            // chooses between start, pause and resume. Clicking the current row only toggles.
            if (trackPosition != position) {
                trackPosition = position
                playerService?.stop()
            }
            togglePlayPause()
        }

        // SeekBar
        playerSeekBar = rootView!!.findViewById(R.id.player_seekbar)
        playerSeekBar!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            private var isTracking = false

            // Drags by the user seek at once. Updates from ProgressUpdater refresh the time label
            // instead; for 125000, m is 2 and s is 5, giving 2:05.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    playerService?.seekTo(progress)
                } else {
                    val m = progress / 1000 / 60
                    val s = progress / 1000 % 60
                    tvPlayerPlayTime!!.text = m.toString() + ":" + String.format("%02d", s)
                }
            }

            // Pauses only if something is playing; isTracking records that, so that
            // onStopTrackingTouch resumes only after its own pause.
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                if (playerService != null && isServicePlaying) {
                    isTracking = true
                    playerService!!.pause()
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (isTracking) {
                    isTracking = false
                    // Seeks to where the thumb was released, then resumes.
                    playerService?.seekTo(seekBar?.progress ?: 0)
                    playerService?.resume()
                }
            }
        })

        // Background image
        val defaultBg = BitmapFactory.decodeResource(HLDS.getAppContext().resources, R.drawable.defaultimg_b)
        playerBackground = rootView!!.findViewById(R.id.player_background)
        // The background starts blurred from the default image before any cover is loaded.
        Blurry.with(HLDS.getAppContext()).color(Color.argb(90, 0, 0, 0)).from(defaultBg).into(playerBackground!!)
        // The decoded default bitmap is recycled right after being handed to Blurry.
        defaultBg.recycle()

        // Focus highlight
        val focusListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                (v as ImageView).setColorFilter(HLDS.resolveColor(R.color.LightBlue500))
            } else {
                (v as ImageView).colorFilter = null
            }
        }

        // Player control view type
        layoutPlayerLargeType = rootView!!.findViewById(R.id.layoutPlayerLargeType)
        layoutPlayerListingType = rootView!!.findViewById(R.id.layoutPlayerListingType)
        imgToggleLargeView = rootView!!.findViewById(R.id.imgToggleLargeView)
        imgPlayerToggleMute = rootView!!.findViewById(R.id.imgPlayerToggleMute)
        btnPlayerPrev = rootView!!.findViewById(R.id.btnPlayerPrev)
        btnPlayerNext = rootView!!.findViewById(R.id.btnPlayerNext)
        btnPlayerPlay = rootView!!.findViewById(R.id.btnPlayerPlay)

        // The focus listener casts its view to ImageView, so it is attached only to these image
        // controls.
        imgToggleLargeView!!.onFocusChangeListener = focusListener
        imgPlayerToggleMute!!.onFocusChangeListener = focusListener
        btnPlayerPrev!!.onFocusChangeListener = focusListener
        btnPlayerNext!!.onFocusChangeListener = focusListener
        btnPlayerPlay!!.onFocusChangeListener = focusListener

        // The controls start showing the pause icons.
        btnPlayerPlay!!.setImageResource(R.drawable.player_btn_pause)
        fabPlayerPlay!!.setImageResource(R.drawable.player_btn_pause)

        // toggle mute button event

        imgPlayerToggleMute!!.setOnClickListener {
            // Ignored while the list is empty. Otherwise muting sets the volume to 0 and unmuting
            // to 1, and the start methods apply the same value to each new track.
            if (trackAdapter.count == 0) return@setOnClickListener
            muted = !muted
            val vol = if (muted) 0f else 1f
            playerService?.setVolume(vol)
            val img = if (muted) R.drawable.player_mute_on else R.drawable.player_mute_off
            imgPlayerToggleMute!!.setImageResource(img)
        }

        // toggle full screen player <-> player list view

        imgToggleLargeView!!.setOnClickListener {
            if (trackAdapter.count == 0) return@setOnClickListener
            val anim = AnimationUtils.loadAnimation(activity, R.anim.move_player_layout)
            // listingShown is true when the listing layout is visible; the click swaps which of the
            // two layouts is shown.
            val listingShown = layoutPlayerListingType!!.visibility == View.VISIBLE
            val showListing = !listingShown

            layoutPlayerListingType!!.visibility = if (showListing) View.VISIBLE else View.INVISIBLE
            layoutPlayerLargeType!!.visibility = if (showListing) View.INVISIBLE else View.VISIBLE

            // The icon follows the state before the click: when the listing was visible, the large
            // view now shows and the icon becomes player_btn_small.
            val img = if (listingShown) R.drawable.player_btn_small else R.drawable.player_btn_big
            imgToggleLargeView!!.setImageResource(img)

            // The animation runs on whichever layout has just become visible. Before the listing
            // appears, it is scrolled to the current track.
            if (listingShown) {
                layoutPlayerLargeType!!.startAnimation(anim)
            } else {
                Utils.scrollListTo(playerTrackList!!, trackPosition)
                layoutPlayerListingType!!.startAnimation(anim)
            }
        }

        btnPlayerPlay!!.setOnClickListener { togglePlayPause() }
        btnPlayerPrev!!.setOnClickListener { playPreviousTrack() }
        btnPlayerNext!!.setOnClickListener { playNextTrack() }
    }

    // --- Service Binding

    fun setService(svc: AudioFilePlayService?) {
        playerService = svc
    }

    /**
     * Wires the service's close, previous, next and play controls to this fragment's methods. It
     * is called on every connect, so a new service instance gets the callbacks too.
     */
    fun bindServiceCallbacks() {
        playerService?.setCloseCallback { resetPlayerUi() }
        playerService?.setPrevCallback { playPreviousTrack() }
        playerService?.setNextCallback { playNextTrack() }
        playerService?.setPlayCallback { togglePlayPause() }
    }

    private fun registerKeyReceiver() {
        keyReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // A missing extra gives 0, which matches no case, so the broadcast is ignored.
                val keyCode = intent.getIntExtra("keyCode", 0)
                when (keyCode) {
                    KeyEvent.KEYCODE_MEDIA_NEXT -> playNextTrack()
                    KeyEvent.KEYCODE_MEDIA_PREVIOUS -> playPreviousTrack()
                    KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PAUSE -> togglePlayPause()
                    KeyEvent.KEYCODE_MEDIA_STOP -> stopPlayback()
                }
            }
        }
        val intentFilter = IntentFilter("kr.co.obbelix.disclink.platinum.keycode")
        // API 33 and later require an export flag for runtime receivers; RECEIVER_NOT_EXPORTED
        // keeps broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= 33) {
            activity!!.registerReceiver(keyReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            activity!!.registerReceiver(keyReceiver, intentFilter)
        }
    }

    /**
     * Clearing the field makes a second call do nothing, since both releaseOnDestroy and onDestroy
     * call this.
     */
    private fun unregisterKeyReceiver() {
        if (keyReceiver != null) {
            activity!!.unregisterReceiver(keyReceiver)
            keyReceiver = null
        }
    }

    /**
     * The mode value is not read. Only a playlist of served http paths, judged by its first entry,
     * is stopped and cleared; local files and URIs keep playing.
     */
    override fun setDiscMode(mode: DiscMode?) {
        if (filePaths.size > 0) {
            if (filePaths[0].startsWith("http")) {
                stopPlayback()
                handler.sendEmptyMessage(msgClearList)
            }
        }
    }

    override fun updateContent() {}

    fun getService(): AudioFilePlayService? = playerService

    fun releaseOnDestroy() {
        stopPlayback()
        unregisterKeyReceiver()
    }

    /**
     * Binding is asynchronous; playerService stays null until onServiceConnected runs.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val intent = Intent(activity, AudioFilePlayService::class.java)
        activity?.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * initViews is not called here; a new thread posts msgInitViews, so the handler runs it after
     * this method has returned the inflated root.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_cd_player, container, false)
        Thread { handler.sendEmptyMessage(msgInitViews) }.start()
        return rootView
    }

    /**
     * Returns a color resource id, not a color value.
     */
    override fun getNormalColor(): Int {
        HLDS.log(logTag, "get normal color")
        return R.color.LightBlue600
    }

    override fun getFocusedColor(): Int {
        HLDS.log(logTag, "get selected color")
        return R.color.LightBlue900
    }

    /**
     * Recycles the cover, stops playback and drops the key receiver. Unbinding sits in a try
     * because it throws when the connection is not bound, for example after onHiddenChanged has
     * already unbound it.
     */
    override fun onDestroy() {
        super.onDestroy()
        coverBitmap?.recycle()
        coverBitmap = null
        stopPlayback()
        unregisterKeyReceiver()
        try {
            activity?.unbindService(serviceConnection)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // onServiceDisconnected is not called for a deliberate unbind, so playerService is
        // cleared here; showing the fragment again binds the service again.
        if (hidden && playerService != null) {
            try {
                activity?.unbindService(serviceConnection)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            setService(null)
        } else if (!hidden && playerService == null) {
            // Rebinds only when playerService was cleared, so showing an already bound fragment
            // binds nothing again.
            activity?.bindService(Intent(activity, AudioFilePlayService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
        }
    }

    // --- Inner Class

    inner class ProgressUpdater : Thread() {
        /**
         * Every 100 ms, while the service plays, it copies the playback position into the seek
         * bar, which makes onProgressChanged update the time label. The loop ends once
         * playerService is null or progressUpdater points to another instance.
         */
        override fun run() {
            while (playerService != null && progressUpdater === this) {
                try {
                    sleep(100)
                    if (playerService != null && playerService!!.isPlaying()) {
                        playerSeekBar!!.progress = playerService!!.getPosition()
                    }
                } catch (e: Exception) {
                    HLDS.logError(e)
                }
            }
        }
    }

    /**
     * Draws trackInfoList rows, highlights the row at trackPosition, and builds that list from
     * file paths or URIs.
     */
    inner class TrackListAdapter : BaseAdapter() {

        override fun getCount(): Int = trackInfoList.size

        override fun getItem(position: Int): Any = trackInfoList[position]

        override fun getItemId(position: Int): Long = position.toLong()

        /**
         * Reuses convertView when given and inflates a row only otherwise.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var view = convertView
            if (view == null) {
                val inflater = LayoutInflater.from(parent?.context)
                view = inflater.inflate(R.layout.item_row_player_track_list, parent, false)
            }

            val tvTitle = view!!.findViewById<TextView>(R.id.tvTrackTitle)!!
            val tvInfo = view.findViewById<TextView>(R.id.tvTrackInfo)!!

            tvTitle.text = trackInfoList[position].title
            var info = trackInfoList[position].length
            if (trackInfoList[position].artist.isNotEmpty()) {
                info += " | " + trackInfoList[position].artist
            }
            tvInfo.text = info

            // The current track is drawn in LightBlue500; other rows use white and the info color.
            if (trackPosition == position) {
                tvTitle.setTextColor(resources.getColor(R.color.LightBlue500))
                tvInfo.setTextColor(resources.getColor(R.color.LightBlue500))
            } else {
                tvTitle.setTextColor(resources.getColor(R.color.white))
                tvInfo.setTextColor(resources.getColor(R.color.player_item_info_color))
            }

            return view
        }

        fun loadFiles(mediaFileList: ArrayList<String>, metaLoad: Boolean = true) {
            val newList = ArrayList<MediaFilePlayInfo>()
            for (path in mediaFileList) {
                if (path.startsWith("http")) {
                    val fileName = path.split("/").last()
                    val name = URLDecoder.decode(fileName, "utf-8")
                    newList.add(MediaFilePlayInfo(name, "0:00", ""))
                } else {
                    val file = File(path)
                    if (metaLoad) {
                        val length = Utils.getFileDuration(file)
                        var artist = Utils.getFileArtist(file)
                        if (artist == null) {
                            artist = HLDS.getString2(R.string.player_unknown_artist)
                        }
                        newList.add(MediaFilePlayInfo(file.name, length, artist))
                    } else {
                        newList.add(MediaFilePlayInfo(file.name, "", ""))
                    }
                }
            }
            // Only the list is swapped; the callers notify the adapter afterwards.
            trackInfoList = newList
        }

        /**
         * Every URI is probed for duration, artist and display name; missing names and artists
         * fall back to the unknown-track and unknown-artist strings.
         */
        fun loadUris(mediaUriList: ArrayList<Uri>) {
            val newList = ArrayList<MediaFilePlayInfo>()
            for (uri in mediaUriList) {
                var length = Utils.getUriDuration(uri)
                var artist = Utils.getUriArtist(uri)
                if (artist == null) {
                    artist = HLDS.getString2(R.string.player_unknown_artist)
                }
                var fileName = FileUtils.getDisplayName(uri)
                if (fileName == null) {
                    fileName = HLDS.getString2(R.string.dialog_burner_unknown_track)
                }
                newList.add(MediaFilePlayInfo(fileName, length, artist))
            }
            trackInfoList = newList
        }
    }
}
