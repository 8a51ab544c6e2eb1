/*
 * Tests ContainerActivity's data backup tab end to end under Robolectric, with a StandInDrive
 * holding the disc named at launch. setUp marks onboarding done, sets the battery to 100% and
 * binds the server and audio services. Each test writes files into external storage, launches,
 * adds them through the FileSelectFragment picker and checks the list, its counts and the dialogs
 * the tab raises. The burn tests answer the title and start dialogs, wait for the cleanup layout,
 * then insert the same disc again and look for the names in the Explorer tab's tree. tearDown
 * stops the stream server, destroys the activity, unplugs the drive and then waits 500 ms.
 */
package app.disc3;

import static host.AppHost.bind;
import static host.AppHost.findFragment;
import static host.AppHost.launch;
import static host.AppHost.phoneStorage;
import static host.AppHost.runFor;
import static host.AppHost.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.BatteryManager;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.disc2.DiscMonitorThread;
import app.model.BackupEntry;
import filesystem.Device;
import kr.co.obbelix.disclink.platinum.R;
import kr.co.obbelix.disclink.platinum.activity.ContainerActivity;
import kr.co.obbelix.disclink.platinum.service.AudioFilePlayService;
import kr.co.obbelix.disclink.platinum.service.DiscLinkServerService;
import standin.StandInDrive;

/** The Data Backup tab in ContainerActivity over the stand-in drive: the list, its refusals, burning blank discs, erasing. */
@RunWith(RobolectricTestRunner.class)
public class BurnerDataBackupFragmentTest {
    /**
     * Used only by erasesRewritableDisc, for the genisoimage source folder and the image; JUnit
     * deletes it after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The free space the tab reports for the blank DVDs used here, asserted as the right side of
     * the capacity text. refusesWhatCannotBeBurned splits it: DVD_FREE / 2 shows as 50 on the bar,
     * and a second file of DVD_FREE / 2 + 1,048,576 pushes the list exactly 1 MiB over.
     */
    private static final long DVD_FREE = 2295104L * 2048;

    private Application app;
    private ActivityController<ContainerActivity> controller;
    private ContainerActivity activity;
    /**
     * Assigned inside the runUntil predicate in start(), because the fragment may not exist yet
     * when waiting begins.
     */
    private BurnerDataBackupFragment backup;
    /**
     * Taken after launch, so it is the drive that launch(disc) set up; used to insert discs and to
     * read back the burned disc's state.
     */
    private StandInDrive drive;
    /**
     * Kept only so tearDown can stop the stream server it runs.
     */
    private DiscLinkServerService server;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // the phone's shared storage where a phone has it, under /storage (the picker tells USB volumes by their path)
        phoneStorage();
        // commit() writes synchronously, so the flag is already stored when launch() starts the
        // activity and onboarding is skipped.
        app.getSharedPreferences("PREFERENCES_FILE", Context.MODE_PRIVATE).edit().putBoolean("ONBOARD_DONE", true).commit();
        // Full battery by default, so no battery warning comes before the create dialog;
        // burnsBlankCdRAfterLowBatteryWarning lowers it to 20.
        battery(100);
        server = bind(DiscLinkServerService.class);
        // Bound for the app to find, but not kept, since no test uses it directly.
        bind(AudioFilePlayService.class);
    }

    @After
    public void tearDown() throws InterruptedException {
        server.stopStreamServer(true);
        // controller stays null if a test failed before launch, so the lifecycle calls are skipped
        // then.
        if (controller != null) controller.pause().stop().destroy();
        // Unplugged after the activity is destroyed, so the app is not still using the drive when
        // it goes.
        StandInDrive.unplug(app);
        runFor(500);
    }

    // --- helpers


    private void battery(int percent) {
        // Sets the capacity that BatteryManager reports through BATTERY_PROPERTY_CAPACITY.
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, percent);
    }

    /**
     * Writes size bytes of a fixed pattern, creating parent folders. Each byte is (i * 31 + size)
     * cut to 8 bits, so for size 1000 the first byte is 1000 mod 256 = 232 and the next is 1031
     * mod 256 = 7.
     */
    private static File write(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) bytes[i] = (byte) (i * 31 + size);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** A file of the given length that takes no disk space. */
    private static File sparse(File file, long length) throws IOException {
        file.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            // setLength extends the file without writing data. It takes a long, so it reaches
            // sizes such as DVD_FREE / 2 (2,350,186,496 bytes) that write(), with its int size,
            // cannot.
            f.setLength(length);
        }
        return file;
    }

    /** Launches the app with the drive holding disc (see StandInDrive.Disc.parse) and waits for the backup tab's views. */
    private void start(String disc) throws InterruptedException {
        controller = launch(disc);
        activity = controller.get();
        drive = StandInDrive.current();
        // Waits up to 20 s for the fragment and for its listView, which exists only once the views
        // are made.
        assertTrue(runUntil(() -> (backup = findFragment(activity.getSupportFragmentManager(), BurnerDataBackupFragment.class)) != null && backup.listView != null, 20000));
    }

    /** Starts with a blank disc and waits until the app has found it and shows the backup tab. */
    private void startBlank(String disc) throws InterruptedException {
        start(disc);
        // Tab index 3 together with the initialized flag; a blank disc may take up to 60 s to be
        // found.
        assertTrue(runUntil(() -> activity.getDiscType() == DiscMode.BURNER && activity.getCurrentTab() == 3 && backup.initialized, 60000));
    }

    private static void click(ListView list, int position) {
        // Builds the row from the adapter with no view to reuse, then sends the click with the
        // position also used as the row id.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
    }

    private void press(int id) throws InterruptedException {
        backup.rootView.findViewById(id).performClick();
        // Gives the click's follow-up work 200 ms to run before the caller checks the result.
        runFor(200);
    }

    /** Opens the picker with +, goes from the device storage into folder, checks the named files and folders and presses OK. */
    private void pick(String folder, String... names) throws InterruptedException {
        press(R.id.btnBackupAdd);
        FileSelectFragment picker = (FileSelectFragment) activity.getSupportFragmentManager().findFragmentByTag("FileSelectDlg");
        assertNotNull(picker);
        ListView list = picker.rootView.findViewById(R.id.myExplorerListView);
        // The picker opens on a list of storages; its row named like external storage's folder is
        // opened first.
        click(list, rowOf(picker, storage().getName()));
        // The folder path is walked one segment at a time, so "Backup/Other" opens Backup, then
        // Other.
        for (String dir : folder.split("/")) click(list, rowOf(picker, dir));
        for (String name : names) {
            int row = rowOf(picker, name);
            // A click on a folder row would open it, so folders are checked by a long click and
            // files by a plain click.
            if (new File(picker.items.get(row).path).isDirectory()) {
                list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
            } else {
                click(list, row);
            }
        }
        // OK hands the checked items to the backup tab; the 300 ms wait lets the tab update its
        // list and dialogs.
        picker.rootView.findViewById(R.id.btnExplorerOK).performClick();
        runFor(300);
    }

    /**
     * Returns the first row whose name matches, or fails the test with an AssertionError naming
     * the missing item.
     */
    private static int rowOf(FileSelectFragment picker, String name) {
        for (int i = 0; i < picker.items.size(); i++) {
            if (name.equals(picker.items.get(i).name)) return i;
        }
        throw new AssertionError(name + " not in the picker");
    }

    /**
     * Names in the order backupList holds them, which is the order the move and delete assertions
     * check.
     */
    private List<String> listNames() {
        List<String> names = new ArrayList<>();
        for (BackupEntry entry : backup.backupList) names.add(entry.getName());
        return names;
    }

    private void select(String name) {
        // The name must be in the list; the row is found by its index in backupList.
        click(backup.listView, listNames().indexOf(name));
    }

    private String text(int id) {
        return ((TextView) backup.rootView.findViewById(id)).getText().toString();
    }

    /** Answers the title and start dialogs and waits for the burn to end; returns whether it completed. */
    private boolean burn(String title) throws InterruptedException {
        // The create dialog must already be showing, so callers press Start before calling this.
        assertTrue(backup.createDialog.isShowing());
        ((EditText) backup.createDialog.findViewById(R.id.editBackupTitle)).setText(title);
        backup.createDialog.findViewById(R.id.btnBackupCreateDialogOK).performClick();
        assertTrue(backup.startDialog.isShowing());
        backup.startDialog.findViewById(R.id.btnYes).performClick();
        // Waits up to 120 s; false means the cleanup layout never appeared and callers assert on
        // it.
        return runUntil(() -> backup.progressDialog != null && backup.progressDialog.cleanupLayout.getVisibility() == View.VISIBLE, 120000);
    }

    /** The burn's last dialog and notification, then the disc read back in the Explorer tab after it is put in again. */
    private void checkBurnedAndReadBack(List<String> names) throws InterruptedException {
        // A completed burn reports a nonzero total and has written exactly that many bytes.
        assertTrue(backup.totalSize > 0);
        assertEquals(backup.totalSize, backup.writtenSize);
        assertEquals(app.getString(R.string.burner_progress_100), backup.progressDialog.percentText.getText().toString());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(runUntil(() -> {
            // Polls for up to 5 s for notification 1234 and compares its title with
            // dialog_backup_done.
            Notification n = shadowOf(notifications).getNotification(1234);
            return n != null && app.getString(R.string.dialog_backup_done).equals(n.extras.getString(Notification.EXTRA_TITLE));
        }, 5000));
        // The disc object must be closed as complete after the burn.
        assertTrue(drive.disc().isComplete());

        backup.progressDialog.findViewById(R.id.btnBurnerCleanupOK).performClick();
        // The cleanup OK button empties the backup list.
        assertTrue(backup.backupList.isEmpty());
        // Putting the same disc back makes the app read it again as a data disc.
        drive.insert(drive.disc());
        // A one-element array because the lambda below can only assign through an effectively
        // final holder.
        ExplorerFragment[] explorer = new ExplorerFragment[1];
        assertTrue(runUntil(() -> {
            // The ExplorerFragment sits as a page in a child fragment manager, so every top
            // fragment's children are searched; the last match wins.
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                for (Fragment page : f.getChildFragmentManager().getFragments()) {
                    if (page instanceof ExplorerFragment) explorer[0] = (ExplorerFragment) page;
                }
            }
            // Not yet ready while no Explorer page exists or it has no tree level.
            if (explorer[0] == null || explorer[0].treeStack.isEmpty()) return false;
            List<String> onDisc = new ArrayList<>();
            for (Device d : explorer[0].treeStack.get(explorer[0].treeStack.size() - 1).children) onDisc.add(d.getName());
            // containsAll ignores order and extra entries such as the parent row.
            return onDisc.containsAll(names);
        }, 60000));
    }

    // --- jobs

    @Test
    public void buildsListThroughPickerAndEditsIt() throws Exception {
        // Picked sizes: Photos holds 3000 + 4000 bytes, a.txt 1000 and b.txt 2000, for 10000
        // bytes; Other/a.txt (500 bytes) is kept for the duplicate case.
        File dir = new File(storage(), "Backup");
        write(new File(dir, "Photos/x.png"), 3000);
        write(new File(dir, "Photos/y.png"), 4000);
        write(new File(dir, "a.txt"), 1000);
        write(new File(dir, "b.txt"), 2000);
        write(new File(dir, "Other/a.txt"), 500);
        startBlank("blank-dvdr");
        assertEquals(View.VISIBLE, backup.introLayout.getVisibility());

        pick("Backup", "Photos", "a.txt", "b.txt");
        assertEquals(Arrays.asList("Photos", "a.txt", "b.txt"), listNames());
        assertEquals(View.VISIBLE, backup.listView.getVisibility());
        assertEquals(View.INVISIBLE, backup.introLayout.getVisibility());
        // The Photos folder counts once as a folder, and its 2 files plus a.txt and b.txt make 4
        // files.
        assertEquals("1 folder 4 files", text(R.id.tvBackupInfoCount));
        assertEquals(DiscMonitorThread.formatSize(10000) + "/" + DiscMonitorThread.formatSize(DVD_FREE), text(R.id.tvBackupCapaInfo));

        // the same name again: asked about, "replace" keeps the new one
        pick("Backup/Other", "a.txt");
        // Adding a second item named a.txt raises the duplicate dialog instead of adding it
        // straight away.
        assertTrue(backup.duplicateDialog.isShowing());
        assertEquals("a.txt", backup.duplicateDialog.newName.getText().toString());
        backup.duplicateDialog.replaceLayout.performClick();
        assertFalse(backup.duplicateDialog.isShowing());
        // After replace, the old a.txt is gone and the new one is appended at the end.
        assertEquals(Arrays.asList("Photos", "b.txt", "a.txt"), listNames());
        assertTrue(backup.backupList.get(2).getPath().endsWith("Other/a.txt"));

        select("a.txt");
        // The selected a.txt moves up past b.txt, and Move Down then swaps it back.
        press(R.id.btnBackupMoveUp);
        assertEquals(Arrays.asList("Photos", "a.txt", "b.txt"), listNames());
        press(R.id.btnBackupMoveDown);
        assertEquals(Arrays.asList("Photos", "b.txt", "a.txt"), listNames());
        // Delete removes only the selected row, which is still a.txt.
        press(R.id.btnBackupDelete);
        assertEquals(Arrays.asList("Photos", "b.txt"), listNames());

        press(R.id.btnBackupDeleteAll);
        assertTrue(backup.backupList.isEmpty());
        // With the list empty, the intro layout shows again.
        assertEquals(View.VISIBLE, backup.introLayout.getVisibility());
    }

    @Test
    public void refusesWhatCannotBeBurned() throws Exception {
        sparse(new File(storage(), "Big/half.bin"), DVD_FREE / 2);
        sparse(new File(storage(), "Big/more.bin"), DVD_FREE / 2 + (1 << 20));
        File many = new File(storage(), "Many/files");
        many.mkdirs();
        // 1001 empty files in one folder, enough for the file-count refusal.
        for (int i = 0; i < 1001; i++) new File(many, i + ".txt").createNewFile();

        // No disc at launch, so Start must ask for a blank disc.
        start("none");
        press(R.id.btnBackupStart);
        assertTrue(backup.errorDialog.isShowing());
        assertEquals(app.getString(R.string.backup_insert_blank_disc), backup.errorDialog.errorText.getText().toString());
        backup.errorDialog.dismiss();

        drive.insert(StandInDrive.Disc.blank(0x1B));
        // Unlike startBlank, this does not also wait for tab 3.
        assertTrue(runUntil(() -> activity.getDiscType() == DiscMode.BURNER && backup.initialized, 60000));
        press(R.id.btnBackupStart);
        // With a blank disc but an empty list, Start asks for files first.
        assertEquals(app.getString(R.string.backup_add_file_required), backup.errorDialog.errorText.getText().toString());
        backup.errorDialog.dismiss();

        // the capacity bar against the blank DVD's free space, then a list too large for it
        pick("Big", "half.bin");
        assertEquals(50, ((ProgressBar) backup.rootView.findViewById(R.id.backup_pgbDiscCapa)).getProgress());
        pick("Big", "more.bin");
        assertTrue(backup.insufficientSpaceDialog.isShowing());
        backup.insufficientSpaceDialog.dismiss();
        press(R.id.btnBackupStart);
        // Start with the oversized list shows the same refusal and never reaches the create
        // dialog.
        assertTrue(backup.insufficientSpaceDialog.isShowing());
        assertFalse(backup.createDialog.isShowing());
        backup.insufficientSpaceDialog.dismiss();

        press(R.id.btnBackupDeleteAll);
        pick("Many", "files");
        press(R.id.btnBackupStart);
        // The folder with 1001 files is refused by count, and the create dialog stays closed.
        assertTrue(backup.fileNumberErrorDialog.isShowing());
        assertFalse(backup.createDialog.isShowing());
        backup.fileNumberErrorDialog.dismiss();

        // a write-once disc cannot be erased
        press(R.id.btnErase);
        assertTrue(backup.eraseConfirmDialog.isShowing());
        // Only the confirm dialog appears; no erase begins.
        assertFalse(backup.eraseProgressDialog.isShowing());
    }

    @Test
    public void burnsBlankDvdPlusRAndReadsItBack() throws Exception {
        // 5000 + 70000 + 40000 bytes, with data.bin inside a sub folder that is picked as a whole.
        write(new File(storage(), "Docs/notes.txt"), 5000);
        write(new File(storage(), "Docs/sub/data.bin"), 70000);
        write(new File(storage(), "Docs/song.mp3"), 40000);
        startBlank("blank-dvdr");
        pick("Docs", "notes.txt", "sub", "song.mp3");
        press(R.id.btnBackupStart);
        assertTrue(burn("MYBACKUP"));
        checkBurnedAndReadBack(Arrays.asList("notes.txt", "sub", "song.mp3"));
    }

    @Test
    public void burnsBlankCdRAfterLowBatteryWarning() throws Exception {
        // At 20% the tab shows a battery warning before the create dialog.
        battery(20);
        write(new File(storage(), "Docs/notes.txt"), 5000);
        write(new File(storage(), "Docs/photo.png"), 9000);
        startBlank("blank-cdr");
        pick("Docs", "notes.txt", "photo.png");
        press(R.id.btnBackupStart);
        assertTrue(backup.batteryWarningDialog.isShowing());
        assertFalse(backup.createDialog.isShowing());
        // Yes carries on to the create dialog, which burn() asserts is showing.
        backup.batteryWarningDialog.findViewById(R.id.btnYes).performClick();
        assertTrue(burn("CD"));
        // The blank-cdr disc reports profile 0x09 after the burn.
        assertEquals(0x09, drive.disc().getProfile());
        checkBurnedAndReadBack(Arrays.asList("notes.txt", "photo.png"));
    }

    @Test
    public void erasesRewritableDisc() throws Exception {
        File src = tmp.newFolder("src");
        write(new File(src, "old.txt"), 3000);
        File image = new File(tmp.getRoot(), "old.iso");
        // genisoimage must be on the PATH and exit with 0; -J and -r add Joliet and Rock Ridge
        // names.
        assertEquals(0, new ProcessBuilder("genisoimage", "-quiet", "-J", "-r", "-o", image.getPath(), src.getPath()).inheritIO().start().waitFor());
        start("none");
        // The image is put on a disc with profile 0x1A, then inserted after launch.
        StandInDrive.Disc disc = StandInDrive.Disc.image(image).on(0x1A);
        drive.insert(disc);
        // discReady is used instead of the backup tab's flags because this disc is not blank.
        assertTrue(runUntil(() -> activity.discReady, 60000));

        press(R.id.btnErase);
        // On this disc Erase goes straight to the progress dialog without the confirm step.
        assertTrue(backup.eraseProgressDialog.isShowing());
        assertTrue(runUntil(() -> backup.eraseProgressDialog.completeText.getVisibility() == View.VISIBLE, 30000));
        assertFalse(disc.isComplete());
        // After erasing, the disc is no longer complete and its lead-out is 0.
        assertEquals(0, disc.getLeadOut());
        // Once finished, the dialog's cancel button reads OK.
        assertEquals(app.getString(R.string.common_ok), backup.eraseProgressDialog.cancelButton.getText().toString());
    }

    private static File storage() {
        // The folder all tests write into, and the one the picker opens first.
        return Environment.getExternalStorageDirectory();
    }
}
