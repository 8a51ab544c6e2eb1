package app.disc3;

import static host.AppHost.bind;
import static host.AppHost.findFragment;
import static host.AppHost.launch;
import static host.AppHost.phoneStorage;
import static host.AppHost.runFor;
import static host.AppHost.runUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StorageVolumeBuilder;

import app.callback.DocumentFileUtils;
import app.callback.FileUtils;
import app.model.BurnerPathEvent;
import app.server.DiscExplorer;
import app.viewer.ViewerAdapter;
import bus.BusProvider;
import drive.atapi.CommandService;
import filesystem.Device;
import kr.co.obbelix.disclink.platinum.R;
import kr.co.obbelix.disclink.platinum.activity.ContainerActivity;
import kr.co.obbelix.disclink.platinum.service.DiscLinkServerService;
import region.RegionCodeManager;
import region.RegionResult;
import standin.StandInDrive;

/** The Explorer tab in ContainerActivity over the stand-in drive: data discs, device storage, opening, copying, deleting, DVD. */
@RunWith(RobolectricTestRunner.class)
public class ExplorerFragmentTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private ActivityController<ContainerActivity> controller;
    private ContainerActivity activity;
    private DiscLinkServerService server;
    private ExplorerFragment explorer;
    /**
     * Set by discImage and compared with what the app streams or copies out.
     */
    private byte[] song, clip, readme;
    /**
     * 0 leaves big.bin out of the image; cancelStopsDiscCopy sets it before calling discImage.
     */
    private int bigSize;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("PREFERENCES_FILE", Context.MODE_PRIVATE).edit().putBoolean("ONBOARD_DONE", true).commit();
        // Lets the app read media and storage without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE);
        server = bind(DiscLinkServerService.class);
    }

    @After
    public void tearDown() throws InterruptedException {
        server.stopStreamServer(true);
        if (controller != null) controller.pause().stop().destroy();
        StandInDrive.unplug(app);
        runFor(500);
    }

    // --- helpers

    private static byte[] write(File file, int size, long seed) throws IOException {
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        new Random(seed).nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        return bytes;
    }

    /**
     * A real 32 x 24 PNG with one red pixel; the height of 24 is what showsThumbnailsOfDiscImages
     * looks for.
     */
    private static void png(File file) throws IOException {
        file.getParentFile().mkdirs();
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(32, 24, java.awt.image.BufferedImage.TYPE_INT_RGB);
        image.setRGB(3, 4, 0xff0000);
        javax.imageio.ImageIO.write(image, "png", file);
    }

    /** A data disc: Music/song.mp3, Video/clip.mp4, Pictures/a.png + b.png, readme.txt (plus VIDEO_TS for a DVD). */
    private File discImage(boolean dvd, String... options) throws Exception {
        // A new temporary folder per call holds the source tree; the image always goes to disc.iso
        // at the folder root.
        File src = tmp.newFolder();
        song = write(new File(src, "Music/song.mp3"), 70000, 1);
        clip = write(new File(src, "Video/clip.mp4"), 5000, 2);
        readme = write(new File(src, "readme.txt"), 3000, 3);
        png(new File(src, "Pictures/a.png"));
        png(new File(src, "Pictures/b.png"));
        // Only a DVD image gets VIDEO_TS/VIDEO_TS.IFO, which
        // dvdVideoDiscSetsRegionOnceThenStreamsWholeDisc depends on.
        if (dvd) write(new File(src, "VIDEO_TS/VIDEO_TS.IFO"), 2048, 6);
        if (bigSize > 0) write(new File(src, "big.bin"), bigSize, 11);
        File image = new File(tmp.getRoot(), "disc.iso");
        List<String> cmd = new ArrayList<>(Arrays.asList("genisoimage", "-quiet", "-V", "DATA DISC", "-o", image.getPath()));
        // Options go after the output path and before the source, e.g. "-J", "-r" or "-udf".
        cmd.addAll(Arrays.asList(options));
        cmd.add(src.getPath());
        // The test fails unless genisoimage runs and exits with 0.
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
        return image;
    }

    private void start(String disc) throws InterruptedException {
        controller = launch(disc);
        activity = controller.get();
        // The fragment is looked up again on each poll until it and its listView exist, for up to
        // 20 s.
        assertTrue(runUntil(() -> (explorer = findFragment(activity.getSupportFragmentManager(), ExplorerFragment.class)) != null && explorer.listView != null, 20000));
    }

    private void startWithDisc(File image) throws InterruptedException {
        start(image.getPath());
        // Ready once the disc adapter is in place and at least one tree level is loaded.
        assertTrue(runUntil(() -> explorer.listView.getAdapter() instanceof ExplorerFragment.DiscListAdapter
                && explorer.treeStack.size() > 0, 30000));
    }

    private List<String> discNames() {
        List<String> names = new ArrayList<>();
        // The children of the deepest tree level, the list shown now, including a ".." row when
        // present.
        for (Device child : explorer.treeStack.get(explorer.treeStack.size() - 1).children) names.add(child.getName());
        return names;
    }

    private List<String> storageNames() {
        List<String> names = new ArrayList<>();
        for (app.model.MediaItem item : explorer.storageItems) names.add(item.name);
        return names;
    }

    private static void click(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
    }

    private static void longClick(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // Calls the long-click listener directly, the way the tests check rows for copying or
        // deleting.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
    }

    private void openDisc(String name) throws InterruptedException {
        // The row index is the child's index in the current tree level.
        click(explorer.listView, discNames().indexOf(name));
        runFor(300);
    }

    private void openStorage(String name) throws InterruptedException {
        click(explorer.listView, storageNames().indexOf(name));
        runFor(300);
    }

    /** The files this process has open. */
    private static List<String> openFiles() throws IOException {
        List<String> files = new ArrayList<>();
        // Linux only: each entry in /proc/self/fd links to the path it has open.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                files.add(Files.readSymbolicLink(fd.toPath()).toString());
            } catch (IOException closed) {
            }
        }
        return files;
    }

    private static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads the whole response into memory for a byte-for-byte comparison.
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /** A player app that takes ACTION_VIEW of the given scheme and type. */
    private void installViewer(String packageName, String scheme, String type) throws Exception {
        ComponentName component = new ComponentName(packageName, packageName + ".StartActivity");
        // The component is registered first, then its ACTION_VIEW filter with the default
        // category, scheme and type, so a matching view intent resolves to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        filter.addDataType(type);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** Picks the first app in the explorer's app chooser. */
    private void chooseFirstApp() throws InterruptedException {
        assertTrue(runUntil(() -> explorer.appChooserDialog != null && explorer.appChooserDialog.isShowing(), 5000));
        // A short wait so the chooser's list is filled before its first row is clicked.
        runFor(300);
        ListView apps = explorer.appChooserDialog.findViewById(R.id.dialog_listView_applications);
        click(apps, 0);
    }

    /** The next activity the app started whose data begins with the prefix (earlier ones are skipped). */
    private Intent started(String prefix) throws InterruptedException {
        Intent[] found = new Intent[1];
        assertTrue(prefix, runUntil(() -> {
            // Drains the queue of started activities; intents that do not match are taken off and
            // lost, so a later call cannot see them.
            for (Intent next; found[0] == null && (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (next.getData() != null && next.getData().toString().startsWith(prefix)) found[0] = next;
            }
            return found[0] != null;
        }, 10000));
        return found[0];
    }

    // --- jobs

    @Test
    public void browsesIsoDiscFoldersAndCategories() throws Exception {
        // Joliet and Rock Ridge names keep the mixed-case file names.
        startWithDisc(discImage(false, "-J", "-r"));
        assertTrue(discNames().containsAll(Arrays.asList("..", "Music", "Video", "Pictures", "readme.txt")));
        openDisc("Music");
        assertEquals(Arrays.asList("..", "song.mp3"), discNames());
        openDisc("..");
        assertTrue(discNames().contains("Pictures"));

        explorer.videoIcon.performClick();
        // A category shows only matching files from the whole disc, flat and without a ".." row.
        assertEquals(Arrays.asList("clip.mp4"), discNames());
        explorer.musicIcon.performClick();
        assertEquals(Arrays.asList("song.mp3"), discNames());
        explorer.imageIcon.performClick();
        assertEquals(Arrays.asList("a.png", "b.png"), discNames());
        explorer.documentIcon.performClick();
        assertEquals(Arrays.asList("readme.txt"), discNames());
        explorer.allFilesIcon.performClick();
        // All files goes back to the folder tree.
        assertTrue(discNames().contains("Music"));
    }

    @Test
    public void browsesUdfDiscAndGoesBack() throws Exception {
        startWithDisc(discImage(false, "-udf"));
        openDisc("Video");
        assertEquals(Arrays.asList("..", "clip.mp4"), discNames());
        // Back pops the opened folder and shows the root again.
        explorer.backListener.onBackPressed();
        assertTrue(discNames().containsAll(Arrays.asList("Music", "Video", "readme.txt")));
    }

    @Test
    public void browsesDeviceStorageFoldersAndDocuments() throws Exception {
        // The phone's storage with its documents before the app starts (it gathers the document list then).
        File root = phoneStorage();
        write(new File(root, "Docs/notes.txt"), 100, 7);
        write(new File(root, "Docs/Old/plan.pdf"), 100, 8);
        write(new File(root, "Music/song.mp3"), 100, 9);
        write(new File(root, "DCIM/photo.jpg"), 100, 10);
        start("none");
        // A storage plugged in: the list waits for it without holding the UI thread.
        long began = System.currentTimeMillis();
        // Has to return within a second; the later steps then wait for the list.
        explorer.onStorageInserted(null);
        assertTrue(System.currentTimeMillis() - began < 1000);
        // The first storage entry is opened as the root.
        openStorage(explorer.storageItems.get(0).name);
        assertTrue(storageNames().containsAll(Arrays.asList("..", "Docs")));
        openStorage("Docs");
        // The folder is listed before the file, after "..".
        assertEquals(Arrays.asList("..", "Old", "notes.txt"), storageNames());
        openStorage("Old");
        assertEquals(Arrays.asList("..", "plan.pdf"), storageNames());

        explorer.documentIcon.performClick();
        // The document category also takes in files from nested folders such as Docs/Old.
        assertTrue(runUntil(() -> storageNames().containsAll(Arrays.asList("notes.txt", "plan.pdf")), 5000));
        // music and images come from the phone's media store
        explorer.musicIcon.performClick();
        assertTrue(runUntil(() -> storageNames().equals(Arrays.asList("..", "song.mp3")), 5000));
        explorer.imageIcon.performClick();
        assertTrue(runUntil(() -> storageNames().equals(Arrays.asList("..", "photo.jpg")), 5000));
    }

    @Test
    public void playsDiscMusicInAppThroughLocalServer() throws Exception {
        startWithDisc(discImage(false, "-J", "-r"));
        openDisc("Music");
        // The Device is taken before opening so its stream URL can be built after playback starts.
        Device item = explorer.treeStack.get(explorer.treeStack.size() - 1).children.get(discNames().indexOf("song.mp3"));
        openDisc("song.mp3");
        // Opening the song switches to tab 1.
        assertTrue(runUntil(() -> activity.getCurrentTab() == 1, 5000));
        String url = explorer.buildStreamUrl(item);
        assertTrue(url.startsWith("http://127.0.0.1:8081/DiscLink/"));
        // The bytes served by the local server must equal the file written into the image.
        assertArrayEquals(song, fetch(url));
    }

    @Test
    public void streamsDiscVideoToChosenPlayer() throws Exception {
        // A player registered for http video, so the chooser has one app to offer.
        installViewer("org.videolan.vlc", "http", "video/*");
        startWithDisc(discImage(false, "-J", "-r"));
        openDisc("Video");
        openDisc("clip.mp4");
        chooseFirstApp();
        Intent intent = started("http://127.0.0.1:8081/DiscLink/");
        assertEquals("org.videolan.vlc", intent.getComponent().getPackageName());
        String url = intent.getData().toString();
        // The URL ends with the file's path on the disc.
        assertTrue(url, url.startsWith("http://127.0.0.1:8081/DiscLink/") && url.endsWith("/Video/clip.mp4"));
        assertArrayEquals(clip, fetch(url));
    }

    @Test
    public void viewsDiscImagesWithSwipeRotateAndSlideShow() throws Exception {
        startWithDisc(discImage(false, "-J", "-r"));
        openDisc("Pictures");
        // b.png is the second of the two pictures, so the viewer opens on page 1.
        openDisc("b.png");
        runFor(500);
        Fragment viewer = activity.getSupportFragmentManager().findFragmentByTag("ImageFileViewer");
        assertNotNull(viewer);
        ViewPager pager = viewer.getView().findViewById(R.id.imageViewPager);
        ViewerAdapter adapter = (ViewerAdapter) pager.getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        viewer.getView().findViewById(R.id.btnScreenRotation).performClick();
        // One press of the rotate button gives a base rotation of 90 degrees.
        assertEquals(90f, adapter.baseRotation(), 0f);
        viewer.getView().findViewById(R.id.btnSlideShow).performClick();
        // The slide show must turn from page 0 to page 1 within 8 s; the next click stops it.
        assertTrue(runUntil(() -> pager.getCurrentItem() == 1, 8000));
        viewer.getView().findViewById(R.id.btnSlideShow).performClick();
        // Started again within the stopped show's 3 s wait: one page turn each 3 s, not one per start.
        int[] turns = {0};
        // Counts each page turn from now on.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                turns[0]++;
            }
        });
        viewer.getView().findViewById(R.id.btnSlideShow).performClick();
        long end = System.currentTimeMillis() + 4500;
        // Used only as a 4.5 s wait; the large timeout never applies and the result is not
        // checked.
        runUntil(() -> System.currentTimeMillis() > end, 100000);
        // Two turns in 4.5 s; a second running timer would add more.
        assertEquals(2, turns[0]);
    }

    @Test
    public void copiesOtherDiscFileOutForViewerApp() throws Exception {
        // A content-scheme text viewer, so the file is handed over by content URI.
        installViewer("org.example.textviewer", "content", "text/plain");
        startWithDisc(discImage(false, "-J", "-r"));
        openDisc("readme.txt");
        chooseFirstApp();
        Intent intent = started("content://");
        assertEquals("org.example.textviewer", intent.getComponent().getPackageName());
        // The viewer app must be given read permission on the URI.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The file is first copied into the document cache, and that copy must match readme.
        assertArrayEquals(readme, Files.readAllBytes(new File(explorer.getDocumentCachePath(), "readme.txt").toPath()));
    }

    @Test
    public void copiesSelectedDiscItemsToChosenFolder() throws Exception {
        startWithDisc(discImage(false, "-J", "-r"));
        File target = new File(Environment.getExternalStorageDirectory(), "Copies");
        target.mkdirs();
        // Long clicks check a folder and a file together for a single copy.
        longClick(explorer.listView, discNames().indexOf("Music"));
        longClick(explorer.listView, discNames().indexOf("readme.txt"));
        explorer.copyFab.performClick();
        runFor(500);
        FileSelectFragment picker = (FileSelectFragment) activity.getSupportFragmentManager().findFragmentByTag("FileSelectDlg");
        ListView folders = picker.getView().findViewById(R.id.myExplorerListView);
        // Row 0 of the picker is opened as the storage root, then the Copies row is clicked.
        click(folders, 0);
        runFor(200);
        for (int i = 0; i < picker.items.size(); i++) {
            if (picker.items.get(i).name.equals("Copies")) click(folders, i);
        }
        runFor(200);
        picker.getView().findViewById(R.id.btnExplorerOK).performClick();

        // Waits up to 20 s for the copy dialog to report completion.
        assertTrue(runUntil(() -> explorer.copyDialog != null && explorer.copyDialog.isShowing() && explorer.copyDialog.headerView.getText().toString()
                .equals(app.getString(R.string.explorer_file_copy_completed)), 20000));
        // The copied folder keeps its structure under the target.
        assertArrayEquals(song, Files.readAllBytes(new File(target, "Music/song.mp3").toPath()));
        assertArrayEquals(readme, Files.readAllBytes(new File(target, "readme.txt").toPath()));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(1234));
        // After completion the action button closes the dialog.
        explorer.copyDialog.actionButton.performClick();
        assertFalse(explorer.copyDialog.isShowing());
    }

    @Test
    public void copiesCheckedStorageItemsToChosenFolder() throws Exception {
        start("none");
        File root = Environment.getExternalStorageDirectory();
        // Written after launch; the folder is read when it is opened below.
        byte[] one = write(new File(root, "Src/one.txt"), 5000, 12);
        byte[] two = write(new File(root, "Src/Sub/two.txt"), 7000, 13);
        File target = new File(root, "Backup");
        openStorage(explorer.storageItems.get(0).name);
        openStorage("Src");
        longClick(explorer.listView, storageNames().indexOf("one.txt"));
        longClick(explorer.listView, storageNames().indexOf("Sub"));
        // Posting the path event starts the copy to that folder directly, without the picker; the
        // trailing slash is part of the path.
        BusProvider.getInstance().post(new BurnerPathEvent(target.getPath() + "/"));
        String completed = app.getString(R.string.explorer_file_copy_completed);
        assertTrue(runUntil(() -> explorer.copyDialog != null && explorer.copyDialog.isShowing()
                && explorer.copyDialog.headerView.getText().toString().equals(completed), 10000));
        assertArrayEquals(one, Files.readAllBytes(new File(target, "one.txt").toPath()));
        assertArrayEquals(two, Files.readAllBytes(new File(target, "Sub/two.txt").toPath()));
        List<String> open = openFiles();
        // Neither the source nor the copy of two.txt may still be open once the copy has finished.
        assertFalse(open.contains(new File(target, "Sub/two.txt").getCanonicalPath()) || open.contains(new File(root, "Src/Sub/two.txt").getCanonicalPath()));

        // Again, to a folder where a folder takes one.txt's place: the copy fails and says so.
        File taken = new File(root, "Taken");
        // mkdirs makes Taken/one.txt a folder, so writing the file one.txt there must fail.
        new File(taken, "one.txt").mkdirs();
        BusProvider.getInstance().post(new BurnerPathEvent(taken.getPath() + "/"));
        String failed = app.getString(R.string.unknown_error_occured);
        // The same dialog's header switches to the general error text.
        assertTrue(runUntil(() -> explorer.copyDialog.headerView.getText().toString().equals(failed), 10000));
    }

    @Test
    public void storageHelpersCloseWhatTheyOpenAndNameAGoneItemEmpty() throws Exception {
        File file = tmp.newFile("free.bin");
        DocumentFileUtils.getFreeSpace(DocumentFile.fromFile(file));
        // The file must not be left open after its free space is read.
        assertFalse(openFiles().contains(file.getCanonicalPath()));

        Uri uri = Uri.parse("content://com.android.providers.downloads.documents/document/7");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(MediaStore.MediaColumns.DISPLAY_NAME));
        cursor.setResults(new Object[][] {{"photo.jpg"}});
        // The shadow content resolver returns this cursor for that URI.
        shadowOf(app.getContentResolver()).setCursor(uri, cursor);
        assertEquals("photo.jpg", FileUtils.getDisplayName(uri));
        // The helper must close the cursor it queried.
        assertTrue(cursor.getCloseWasCalled());
        // the item deleted: no row, or no cursor at all
        cursor.setResults(new Object[0][]);
        // With no row, or no cursor for an unknown authority, the name is an empty string.
        assertEquals("", FileUtils.getDisplayName(uri));
        assertEquals("", FileUtils.getDisplayName(Uri.parse("content://gone/7")));

        // a storage being ejected has no directory
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("usb", tmp.getRoot(),
                "USB drive", Process.myUserHandle(), Environment.MEDIA_UNMOUNTED).build());
        // An unmounted volume has no directory, so the id given is not taken as a USB volume.
        assertFalse(DocumentFileUtils.isUsbVolume(app, "ABCD-1234"));
    }

    @Test
    public void cancelStopsDiscCopy() throws Exception {
        // 32 << 20 = 33,554,432 bytes, far more than is copied before the cancel.
        bigSize = 32 << 20;
        startWithDisc(discImage(false, "-J", "-r"));
        File target = new File(Environment.getExternalStorageDirectory(), "Out");
        longClick(explorer.listView, discNames().indexOf("big.bin"));
        // The stand-in drive reads far faster than a real one: its reads wait (10 s at most) until the copy is cancelled.
        CountDownLatch held = new CountDownLatch(1), release = new CountDownLatch(1);
        CommandService drive = explorer.discExplorer.getDrive();
        // This thread holds the drive object's monitor until released or for 10 s, whichever comes
        // first.
        new Thread(() -> {
            synchronized (drive) {
                held.countDown();
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
        }).start();
        // The copy is started only after the monitor is taken.
        held.await();
        BusProvider.getInstance().post(new BurnerPathEvent(target.getPath() + "/"));
        String cancel = app.getString(R.string.common_cancel);
        // The action button reads Cancel while the copy is still running.
        assertTrue(runUntil(() -> explorer.copyDialog != null && explorer.copyDialog.isShowing()
                && explorer.copyDialog.actionButton.getText().toString().equals(cancel), 10000));
        explorer.copyDialog.actionButton.performClick();
        // Released only after the cancel click, so the copy cannot finish first.
        release.countDown();
        assertFalse(explorer.copyDialog.isShowing());
        // Cancelling also clears DiscExplorer's active flag.
        assertFalse(DiscExplorer.active);
        runFor(2000);
        // After 2 s more the output is still shorter than the source, so the copy stopped.
        assertTrue(new File(target, "big.bin").length() < bigSize);
    }

    @Test
    public void deletesCheckedStorageItemsButNeverTheParentRow() throws Exception {
        start("none");
        File root = Environment.getExternalStorageDirectory();
        File old = new File(root, "Trash/old.txt");
        write(old, 10, 9);
        File keep = new File(root, "Trash/keep.txt");
        write(keep, 10, 10);
        openStorage(explorer.storageItems.get(0).name);
        openStorage("Trash");
        // Row 0 is the ".." row; a long click must not check it.
        longClick(explorer.listView, 0);
        assertFalse(explorer.storageItems.get(0).checked);
        longClick(explorer.listView, storageNames().indexOf("old.txt"));
        explorer.deleteFab.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the file is gone and the list shows only ".." and keep.txt.
        assertTrue(runUntil(() -> !old.exists() && storageNames().equals(Arrays.asList("..", "keep.txt")), 5000));
        assertTrue(keep.exists());
    }

    @Test
    public void dvdVideoDiscSetsRegionOnceThenStreamsWholeDisc() throws Exception {
        // A player for any http type, so it can take the whole-disc stream.
        installViewer("org.videolan.vlc", "http", "*/*");
        startWithDisc(discImage(true, "-J", "-r", "-udf"));
        // The drive's own player app is asked for first (here: its Play Store page).
        started("market://details?id=");

        // An inner class of ExplorerFragment, so it is made on the fragment instance and shown
        // directly.
        ExplorerFragment.DvdPlayDialog play = explorer.new DvdPlayDialog(activity);
        play.show();
        play.findViewById(R.id.btnYes).performClick();
        // Yes opens the region dialog, which is then the latest dialog.
        Dialog regions = ShadowDialog.getLatestDialog();
        ListView list = regions.findViewById(R.id.listViewRegionSelect);
        click(list, 1);
        regions.findViewById(R.id.btnRegionOK).performClick();
        // Read back through a new CommandService, so the value comes from the drive and not the
        // dialog.
        RegionResult region = new RegionCodeManager(new CommandService(app), app).readRegion();
        // Row 1 gives ~(1 << 1) & 0xff = 0xFD, i.e. every bit but bit 1 set, and leaves 4 changes.
        assertEquals(~(1 << 1) & 0xff, region.driveRegion);
        assertEquals(4, region.remainingChanges);

        chooseFirstApp();
        String url = started("http://127.0.0.1:8081/DiscLink/").getData().toString();
        // The whole disc is streamed as one .iso URL.
        assertTrue(url, url.startsWith("http://127.0.0.1:8081/DiscLink/") && url.endsWith(".iso"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsThumbnailsOfDiscImages() throws Exception {
        startWithDisc(discImage(false, "-J", "-r"));
        openDisc("Pictures");
        int row = discNames().indexOf("a.png");
        assertTrue(runUntil(() -> {
            // getChildAt counts from the first visible row, and is null while that row is not laid
            // out.
            View child = explorer.listView.getChildAt(row - explorer.listView.getFirstVisiblePosition());
            // the picture itself (32 x 24), not the file-type placeholder, which is a PNG too
            Object icon = child == null ? null : ((ImageView) child.findViewById(R.id.icon_explorer_item)).getDrawable();
            // The placeholder is a PNG too, so the check is on the bitmap's height of 24 and not
            // on the drawable's type alone.
            return icon instanceof BitmapDrawable && ((BitmapDrawable) icon).getBitmap().getHeight() == 24;
        }, 10000));
    }
}
