/*
 * Shows the shared burn list and runs one burn at a time. updateContent refills the adapter's list
 * from BurnTrackList when the view is set up, after clear, and when the picker's Boolean bus event
 * arrives. onStartClick checks the drive and the total length, opens a progress dialog with OK
 * disabled, sets burning, locks the activity and starts the HLDS service. It then runs burn on a
 * new thread over a copy of the list. burn reports through messageHandler on the main looper, and
 * its final done or error message clears burning, stops both services and enables OK.
 */
package app.disc3;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import app.cache.BurnTrackList;
import app.model.BurnItem;
import bus.BusProvider;
import drive.atapi.CommandService;
import kr.co.obbelix.disclink.platinum.HLDS;
import kr.co.obbelix.disclink.platinum.R;
import kr.co.obbelix.disclink.platinum.audioburner.AudioPcmEncoder;
import kr.co.obbelix.disclink.platinum.ui.floatingactionbutton.FloatingActionButton;

/**
 * The audio-CD burner tab ("BurnerFragment"): lists the tracks picked with FileSelectFragment
 * (kept in app.cache.BurnTrackList) with their total time against an 80-minute CD-R, and burns them
 * disc-at-once onto a blank CD-R: each file is decoded to CD audio by AudioPcmEncoder, then the
 * drive gets the SAO write parameters, the cue sheet, the 150-sector pregap and the tracks as
 * 2352-byte sectors, and SYNCHRONIZE CACHE ends the recording.
 */
public class BurnerAudioCDFragment extends BaseDiscFragment {

    /** An 80-minute CD-R, in seconds. */
    static final int DISC_SECONDS = 80 * 60;
    /**
     * One CD-DA sector, 588 stereo 16-bit samples.
     */
    private static final int SECTOR_SIZE = 2352;
    /**
     * Sectors per WRITE command, so a full write sends 47,040 bytes.
     */
    private static final int SECTORS_PER_WRITE = 20;
    /**
     * Progress keeps the burn running; done and error end it.
     */
    private static final int MSG_PROGRESS = 1;
    private static final int MSG_DONE = 2;
    private static final int MSG_ERROR = 3;

    ListView listView;
    TextView totalView;
    View emptyView;
    /**
     * The adapter's backing list, refilled in place by updateContent.
     */
    ArrayList<BurnItem> tracks = new ArrayList<>();
    ArrayAdapter<BurnItem> adapter;
    AlertDialog progressDialog;
    /**
     * Set when a burn starts and cleared by the done or error message; it blocks a second start
     * and clearing the list.
     */
    boolean burning = false;

    /**
     * Bound to the main looper, so messages from the burn thread update views on the UI thread.
     */
    private final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Any message other than MSG_PROGRESS ends the burn, and the services are stopped even
            // when there is no dialog.
            if (msg.what != MSG_PROGRESS) {
                burning = false;
                if (getContainerActivity() != null) getContainerActivity().stopDiscService();
                stopHldsService();
            }
            if (progressDialog == null) return;
            // obj must be the message text, as progress and the burn thread post it.
            progressDialog.setMessage((String) msg.obj);
            if (msg.what != MSG_PROGRESS) {
                progressDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            }
        }
    };

    @Override
    protected int getNormalColor() {
        return R.color.Red600;
    }

    @Override
    protected int getFocusedColor() {
        return R.color.Red900;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life, so events can arrive before the view exists.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_audiocd_burner, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        totalView = rootView.findViewById(R.id.tvBurnerTotal);
        emptyView = rootView.findViewById(R.id.tvBurnerEmpty);
        listView = rootView.findViewById(R.id.listBurnerTracks);
        // Built over tracks itself, so refilling tracks and notifying redraws the rows: text1 gets
        // the 1-based number and title, text2 the artist and duration.
        adapter = new ArrayAdapter<BurnItem>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, tracks) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                BurnItem item = getItem(position);
                TextView title = row.findViewById(android.R.id.text1);
                TextView info = row.findViewById(android.R.id.text2);
                title.setText((position + 1) + ". " + item.title);
                info.setText(item.artist + "  " + item.durationText);
                title.setTextColor(HLDS.resolveColor(R.color.white));
                info.setTextColor(HLDS.resolveColor(R.color.white));
                return row;
            }
        };
        listView.setAdapter(adapter);

        actionMenu = rootView.findViewById(R.id.btnBurnerFab);
        FloatingActionButton addButton = rootView.findViewById(R.id.btnBurnerAdd);
        FloatingActionButton clearButton = rootView.findViewById(R.id.btnBurnerClear);
        FloatingActionButton startButton = rootView.findViewById(R.id.btnBurnerStart);
        actionButtons.add(addButton);
        actionButtons.add(clearButton);
        actionButtons.add(startButton);
        // All four buttons are in actionButtons before setupFocusHandling runs.
        actionButtons.add(actionMenu.getMenuButton());
        setupFocusHandling();

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseMenu();
                // The "BurnerFragment" tag opens the picker in the mode that adds tracks to
                // BurnTrackList and then posts the Boolean event handled below.
                FileSelectFragment.newInstance("BurnerFragment")
                        .show(getActivity().getSupportFragmentManager(), "FileSelectDlg");
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseMenu();
                // Clearing is ignored while burning; the burn thread works on its own copy either
                // way.
                if (burning) return;
                BurnTrackList.getInstance(getActivity()).clear();
                updateContent();
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseMenu();
                onStartClick();
            }
        });

        updateContent();
        if (isTv) collapseMenu();
    }

    /** The picker posts true once it has added the checked tracks to the burn list. */
    @Subscribe
    public void onTracksAdded(Boolean added) {
        // rootView is null until onCreateView, and updateContent also returns early until the
        // adapter exists.
        if (rootView != null) updateContent();
    }

    @Override
    public void updateContent() {
        if (adapter == null) return;
        // The list is refilled from a copy, so later changes to BurnTrackList show only on the
        // next call.
        tracks.clear();
        tracks.addAll(BurnTrackList.getInstance(getActivity()).getTracks());
        adapter.notifyDataSetChanged();

        long seconds = 0;
        for (BurnItem item : tracks) seconds += item.seconds;
        // E.g. tracks of 200 s and 245 s give 445 s, shown as 7:25 against 80:00.
        totalView.setText(getString(R.string.audiocd_burner_total, tracks.size(), time(seconds), time(DISC_SECONDS)));
        emptyView.setVisibility(tracks.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setDiscMode(DiscMode mode) {
        // Only clears initialized; the disc type used for burning is read in onStartClick.
        initialized = false;
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    private static String time(long seconds) {
        // Minutes are not wrapped at 60: 4800 s gives 80:00, and 65 s gives 1:05.
        return seconds / 60 + ":" + String.format("%02d", seconds % 60);
    }

    private void onStartClick() {
        // Returns without a message while burning, with no tracks, or with no drive service.
        if (burning || tracks.isEmpty() || getCommandService() == null) return;
        if (getContainerActivity().getDiscType() != DiscMode.BURNER) {
            Toast.makeText(getActivity(), R.string.audiocd_burner_insert_blank, Toast.LENGTH_LONG).show();
            return;
        }
        long seconds = 0;
        for (BurnItem item : tracks) seconds += item.seconds;
        // Compares the metadata seconds; exact sector counts are known only after burn decodes the
        // files.
        if (seconds > DISC_SECONDS) {
            Toast.makeText(getActivity(), R.string.audiocd_burner_too_long, Toast.LENGTH_LONG).show();
            return;
        }

        progressDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.audiocd_burner_title)
                .setMessage("")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        progressDialog.show();
        // AlertDialog creates its buttons in show, so getButton comes after it; OK stays disabled
        // until the done or error message.
        progressDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

        // The HLDS service started here is stopped by the final handler message.
        burning = true;
        getContainerActivity().setLocked(true);
        startHldsService();

        final CommandService drive = getCommandService();
        final Context context = getActivity().getApplicationContext();
        // A snapshot for the thread, but the BurnItem objects are shared, and burn writes each
        // one's sectors field.
        final ArrayList<BurnItem> list = new ArrayList<>(tracks);
        final File dir = new File(context.getCacheDir(), "audiocd");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Null means success; otherwise the returned step name or track title fills the
                // failure text.
                String error = burn(context, drive, list, dir);
                if (error == null) {
                    messageHandler.obtainMessage(MSG_DONE, context.getString(R.string.audiocd_burner_done)).sendToTarget();
                } else {
                    messageHandler.obtainMessage(MSG_ERROR, context.getString(R.string.audiocd_burner_failed, error)).sendToTarget();
                }
            }
        }).start();
    }

    /** Decodes the tracks and writes them disc-at-once; returns null, or what failed. */
    private String burn(Context context, CommandService drive, List<BurnItem> list, File dir) {
        // Every file is decoded before writing starts, because the cue sheet needs each track's
        // sector count.
        dir.mkdirs();
        File[] pcm = new File[list.size()];
        long total = 0;
        for (int i = 0; i < list.size(); i++) {
            progress(context.getString(R.string.audiocd_burner_decoding, i + 1, list.size()));
            // Named 1.pcm, 2.pcm and so on, one per track.
            pcm[i] = new File(dir, (i + 1) + ".pcm");
            try {
                new AudioPcmEncoder(messageHandler).encode(localPath(context, list.get(i).path, dir), pcm[i].getPath());
            } catch (IOException e) {
                HLDS.logError(e);
                return list.get(i).title;
            }
            // Rounded up to whole sectors: 10,000,000 bytes give (10,000,000 + 2351) / 2352 = 4252
            // sectors, the last one partly filled.
            list.get(i).sectors = (int) ((pcm[i].length() + SECTOR_SIZE - 1) / SECTOR_SIZE);
            // A decode with no output fails the burn with that track's title.
            if (list.get(i).sectors == 0) return list.get(i).title;
            total += list.get(i).sectors;
        }

        drive.setLock(1);
        // Each drive step returns false on failure, which stops the burn with the step's name as
        // the error text.
        if (!drive.sendModeCommand(5, (byte) 0, (byte) 0, (byte) 0)) return "MODE SELECT";
        if (!drive.sendCueSheet(cueSheet(list))) return "SEND CUE SHEET";
        if (!drive.writePregap()) return "pregap";

        // LBA 0 is MSF 00:02:00, the index 1 of track 1 in the cue sheet, so data starts right
        // after the 150-sector pregap.
        long lba = 0;
        int percent = -1;
        // Reused for each full 20-sector write; a shorter last chunk gets an array of its exact
        // size.
        byte[] buffer = new byte[SECTORS_PER_WRITE * SECTOR_SIZE];
        for (int i = 0; i < list.size(); i++) {
            try (InputStream in = new FileInputStream(pcm[i])) {
                for (int left = list.get(i).sectors; left > 0; ) {
                    int count = Math.min(left, SECTORS_PER_WRITE);
                    byte[] data = count == SECTORS_PER_WRITE ? buffer : new byte[count * SECTOR_SIZE];
                    int got = 0;
                    // Reads until the chunk is full or read returns -1 at the end of the file.
                    for (int n; got < data.length && (n = in.read(data, got, data.length - got)) > 0; ) got += n;
                    // the last sector of a track is padded with silence
                    java.util.Arrays.fill(data, got, data.length, (byte) 0);
                    // Tracks follow one another with no gap, and lba keeps counting across files.
                    if (!drive.writeData(lba, data, count)) return "WRITE " + lba;
                    lba += count;
                    left -= count;
                    // The integer percent of all sectors; a message is sent only when it changes,
                    // e.g. a total of 300,000 and an lba of 3,000 give 1.
                    if (lba * 100 / total != percent) {
                        percent = (int) (lba * 100 / total);
                        progress(context.getString(R.string.audiocd_burner_writing, percent));
                    }
                }
            } catch (IOException e) {
                HLDS.logError(e);
                return list.get(i).title;
            }
            // Each track's PCM file is deleted once it has been written.
            pcm[i].delete();
        }
        // SYNCHRONIZE CACHE: the drive writes the lead-out and closes the disc
        if (!drive.synchronizeCache()) return "SYNCHRONIZE CACHE";
        // Null tells the caller the burn succeeded.
        return null;
    }

    private void progress(String text) {
        messageHandler.obtainMessage(MSG_PROGRESS, text).sendToTarget();
    }

    /** A document URI is copied into dir first, as the decoder opens file paths only. */
    private static String localPath(Context context, String path, File dir) throws IOException {
        // Only strings starting with content: are copied; anything else is passed on as a file
        // path.
        if (!path.startsWith("content:")) return path;
        // One copy file is reused for every track; each encode finishes before the next copy
        // overwrites it.
        File copy = new File(dir, "source");
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(path));
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[65536];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return copy.getPath();
    }

    /**
     * The SAO cue sheet: lead-in, track 1's 2-second pregap (index 0), index 1 of every track and
     * the lead-out, as 8-byte entries CTL/ADR, TNO, INDEX (BCD), data form, SCMS, MIN, SEC, FRAME.
     * All tracks are CD-DA (CTL 0, ADR 1, data form 0).
     */
    static byte[] cueSheet(List<BurnItem> list) {
        // Lead-in, track 1 pregap, one entry per track and lead-out: two tracks need 5 entries, 40
        // bytes.
        byte[] cue = new byte[8 * (list.size() + 3)];
        // The lead-in entry: track 0 at 00:00:00.
        cueEntry(cue, 0, 0x00, 0x00, 0x01, 0);
        // Track 1 index 0, the pregap, from 00:00:00.
        cueEntry(cue, 1, 0x01, 0x00, 0x00, 0);
        // Index 1 of track 1 begins after the 150-frame (2-second) pregap, at 00:02:00.
        long frames = 150;
        for (int i = 0; i < list.size(); i++) {
            cueEntry(cue, i + 2, bcd(i + 1), 0x01, 0x00, frames);
            // Each following track begins where the previous track's sectors end.
            frames += list.get(i).sectors;
        }
        // Lead-out, track AA, after the last track: one track of 4252 sectors puts it at frame
        // 4402, which is 00:58:52.
        cueEntry(cue, list.size() + 2, 0xAA, 0x01, 0x01, frames);
        return cue;
    }

    private static void cueEntry(byte[] cue, int index, int track, int trackIndex, int dataForm, long frames) {
        int p = index * 8;
        // CTL 0 and ADR 1 share one byte; byte 4 (SCMS) stays 0 from the new array.
        cue[p] = 0x01;
        cue[p + 1] = (byte) track;
        cue[p + 2] = (byte) trackIndex;
        cue[p + 3] = (byte) dataForm;
        // Frames to MSF at 75 frames per second and 4500 per minute: 4402 gives 0, 58, 52.
        cue[p + 5] = (byte) (frames / 4500);
        cue[p + 6] = (byte) (frames / 75 % 60);
        cue[p + 7] = (byte) (frames % 75);
    }

    private static int bcd(int value) {
        // Two decimal digits as BCD for 0 to 99: 12 gives 0x12, with 1 in the high nibble and 2 in
        // the low.
        return value / 10 << 4 | value % 10;
    }
}
