/*
 * Launches ContainerActivity through AppHost with a disc argument: null leaves the drive
 * unplugged, none gives an empty drive, blank-cdr a blank disc, and a path an ISO image or a
 * folder of WAV tracks. Each test then advances the host clock with runFor or polls with runUntil
 * before checking views, dialogs, tabs, preferences and StandInDrive state. All tests share the
 * onboarded preference from @Before, and @After tears the activity down and unplugs the drive.
 * Tabs are checked by index: 0 explorer, 1 audio player, 3 backup, 4 audio CD burner.
 */
package kr.co.obbelix.disclink.platinum.activity;

import static host.AppHost.launch;
import static host.AppHost.runFor;
import static host.AppHost.runUntil;
import static host.AppHost.screenTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import app.disc3.DiscMode;
import kr.co.obbelix.disclink.platinum.R;
import kr.co.obbelix.disclink.platinum.audiocdplayer.RemoteControlReceiver;
import kr.co.obbelix.disclink.platinum.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInDrive;
import testdata.Wav;

/** The app's start through ContainerActivity with the stand-in drive: splash, drive session, disc check, drawer, eject, detach, exit. */
@RunWith(RobolectricTestRunner.class)
public class ContainerActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private ActivityController<ContainerActivity> controller;

    @Before
    public void onboarded() {
        app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the activity launched afterwards already sees
        // ONBOARD_DONE.
        app.getSharedPreferences("PREFERENCES_FILE", Context.MODE_PRIVATE).edit().putBoolean("ONBOARD_DONE", true).commit();
    }

    @After
    public void close() throws InterruptedException {
        // The activity is shut down before the drive is unplugged, and the product id property is
        // cleared so the next test gets the default drive.
        if (controller != null) controller.pause().stop().destroy();
        StandInDrive.unplug(app);
        System.clearProperty(StandInDrive.PRODUCT_ID_PROPERTY);
        // One more second of host time lets work queued by the unplug run before the next test
        // starts.
        runFor(1000);
    }

    private ContainerActivity start(String disc) throws InterruptedException {
        controller = launch(disc);
        // Six seconds of host time let the splash and delayed start-up work run before the test
        // looks at the activity.
        runFor(6000);
        return controller.get();
    }

    private String text(int id) {
        return app.getString(id);
    }

    @Test
    public void splashOpensOnboardingUntilDone() throws InterruptedException {
        // Clearing the preferences undoes @Before, so ONBOARD_DONE is missing and the splash must
        // start onboarding.
        app.getSharedPreferences("PREFERENCES_FILE", Context.MODE_PRIVATE).edit().clear().commit();
        ContainerActivity activity = start(null);
        ShadowActivity shadow = shadowOf(activity);
        // Onboarding is started for a result, and the splash stays visible until that result comes
        // back.
        Intent onboarding = shadow.getNextStartedActivityForResult().intent;
        assertEquals(OnBoardActivity.class.getName(), onboarding.getComponent().getClassName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutSplash).getVisibility());
        // Handing back RESULT_OK is what hides the splash a second later.
        shadow.receiveResult(onboarding, Activity.RESULT_OK, null);
        runFor(1000);
        assertEquals(View.GONE, activity.findViewById(R.id.layoutSplash).getVisibility());
    }

    @Test
    public void onboardedStartSkipsOnboarding() throws InterruptedException {
        ContainerActivity activity = start(null);
        Intent next;
        // Drains every started activity; an intent without a component counts as not onboarding.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            assertFalse(OnBoardActivity.class.getName().equals(next.getComponent() == null ? "" : next.getComponent().getClassName()));
        }
        assertEquals(View.GONE, activity.findViewById(R.id.layoutSplash).getVisibility());
    }

    @Test
    public void asksMediaAndNotificationPermissions() throws InterruptedException {
        ContainerActivity activity = start(null);
        // Only the latest permission request is checked; it must use MEDIA_PERMISSION_REQUEST and
        // include at least the two listed permissions.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Utils.MEDIA_PERMISSION_REQUEST, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.POST_NOTIFICATIONS)));
    }

    @Test
    public void noDriveShowsDisconnectedDialog() throws InterruptedException {
        ContainerActivity activity = start(null);
        assertTrue(activity.disconnectedDialog.isShowing());
        assertTrue(screenTexts(activity).contains(text(R.string.cd_connect_odd)));
    }

    @Test
    public void attachedDriveIsIdentified() throws InterruptedException {
        ContainerActivity activity = start("none");
        // audioController being set is taken as the sign that the drive session is up, by which
        // time the product id is saved in the drive preferences.
        assertTrue(runUntil(() -> activity.audioController != null, 5000));
        assertEquals("GPM2MK10", app.getSharedPreferences("drive", Context.MODE_PRIVATE).getString("productID", ""));
        assertFalse(activity.disconnectedDialog.isShowing());
    }

    @Test
    public void unknownProductShowsUnsupportedDialog() throws InterruptedException {
        // Set before launch so StandInDrive reports a product id the app does not know; @After
        // clears it.
        System.setProperty(StandInDrive.PRODUCT_ID_PROPERTY, "XX9Z0000");
        ContainerActivity activity = start("none");
        assertTrue(runUntil(() -> screenTexts(activity).contains(text(R.string.cd_unsupported_odd)), 5000));
    }

    @Test
    public void dataDiscOpensExplorer() throws Exception {
        ContainerActivity activity = start(dataImage().getPath());
        // Reading a data disc is given up to 20 seconds to set discReady.
        assertTrue(runUntil(() -> activity.discReady, 20000));
        assertEquals(DiscMode.EXPLORER, activity.getDiscType());
        assertEquals(0, activity.getCurrentTab());
    }

    @Test
    public void audioDiscOpensPlayer() throws Exception {
        ContainerActivity activity = start(audioFolder().getPath());
        assertTrue(runUntil(() -> activity.getCurrentTab() == 1, 20000));
        assertEquals(DiscMode.AUDIO_PLAY, activity.getDiscType());
    }

    @Test
    public void blankDiscOpensBackup() throws InterruptedException {
        ContainerActivity activity = start("blank-cdr");
        assertTrue(runUntil(() -> activity.getCurrentTab() == 3, 20000));
        assertEquals(DiscMode.BURNER, activity.getDiscType());
    }

    @Test
    public void drawerOpensTabsAndDialogs() throws InterruptedException {
        ContainerActivity activity = start("none");
        NavigationView nav = activity.findViewById(R.id.navigation_view);
        // performIdentifierAction fires the drawer item as a tap would, and the tab switches
        // without running the clock.
        nav.getMenu().performIdentifierAction(R.id.navigation_item_audiocd_burner, 0);
        assertEquals(4, activity.getCurrentTab());
        nav.getMenu().performIdentifierAction(R.id.navigation_item_data_backup, 0);
        assertEquals(3, activity.getCurrentTab());

        // The info dialog shows the vendor, product and firmware strings StandInDrive reports;
        // trim drops surrounding whitespace before comparing.
        nav.getMenu().performIdentifierAction(R.id.nav_sub_menu_item02, 0);
        runFor(500);
        assertEquals("STANDIN", activity.infoDialog.vendorIdView.getText().toString().trim());
        assertEquals("DVD-RW GPM2MK10", activity.infoDialog.productIdView.getText().toString().trim());
        assertEquals("1.00", activity.infoDialog.fwVersionView.getText().toString().trim());
        activity.infoDialog.dismiss();

        nav.getMenu().performIdentifierAction(R.id.nav_sub_menu_item03, 0);
        runFor(500);
        assertTrue(screenTexts(activity).stream().anyMatch(t -> t.contains(text(R.string.copyright_notice))));

        nav.getMenu().performIdentifierAction(R.id.privite_information_ctrl, 0);
        runFor(500);
        assertTrue(screenTexts(activity).contains(text(R.string.privacy_more)));
    }

    @Test
    public void aboutSwitchesFileLogging() throws InterruptedException {
        ContainerActivity activity = start(null);
        NavigationView nav = activity.findViewById(R.id.navigation_view);
        // The images drawer item opens the dialog fragment tagged About.
        nav.getMenu().performIdentifierAction(R.id.navigation_item_images, 0);
        runFor(500);
        View about = ((androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("About")).getView();
        // Seven taps on the last About row reveal the logger section and switch file logging on,
        // which the LOG2FILE preference records.
        for (int i = 0; i < 7; i++) about.findViewById(R.id.layout_about_last).performClick();
        assertEquals(View.VISIBLE, about.findViewById(R.id.layout_logger).getVisibility());
        assertTrue(app.getSharedPreferences("PREFERENCES_FILE", Context.MODE_PRIVATE).getBoolean("LOG2FILE", false));
        // One tap on the switch turns logging off, hides the section and stores false.
        about.findViewById(R.id.switchLogSave).performClick();
        assertEquals(View.GONE, about.findViewById(R.id.layout_logger).getVisibility());
        assertFalse(app.getSharedPreferences("PREFERENCES_FILE", Context.MODE_PRIVATE).getBoolean("LOG2FILE", true));
    }

    @Test
    public void ejectButtonAsksThenEjects() throws Exception {
        ContainerActivity activity = start(audioFolder().getPath());
        assertTrue(runUntil(() -> activity.discReady, 20000));
        activity.mainFragment.selectTab(4, false);
        StandInDrive.current().pressEjectButton();
        // Pressing the drive's eject button only asks first; the tray stays shut until Yes is
        // clicked.
        assertTrue(runUntil(() -> activity.ejectDialog.isShowing(), 5000));
        assertFalse(trayOpen());
        activity.ejectDialog.findViewById(R.id.btnYes).performClick();
        // Confirming clears discReady and opens the tray at once, without running the clock.
        assertFalse(activity.discReady);
        assertTrue(trayOpen());
    }

    @Test
    public void detachResetsSession() throws Exception {
        ContainerActivity activity = start(audioFolder().getPath());
        assertTrue(runUntil(() -> activity.discReady, 20000));
        StandInDrive.unplug(app);
        // Two seconds let the activity react to the detach: session, service and disc mode are
        // reset and the disconnected dialog returns.
        runFor(2000);
        assertFalse(activity.discReady);
        assertNull(activity.atapiService);
        assertEquals(DiscMode.NODISC, activity.getDiscType());
        assertTrue(activity.disconnectedDialog.isShowing());
    }

    @Test
    public void backTwiceExits() throws InterruptedException {
        ContainerActivity activity = start(null);
        activity.disconnectedDialog.dismiss();
        activity.onBackPressed(); // the Explorer at its storage root hands back handling to the activity
        assertNull(ShadowToast.getTextOfLatestToast());
        // The second press only shows the exit toast, and the activity keeps running.
        activity.onBackPressed();
        assertEquals(text(R.string.common_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A third press, right after the toast, finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private static boolean trayOpen() {
        // trayOpen is a private field of StandInDrive, so it is read by reflection.
        return ReflectionHelpers.<Boolean>getField(StandInDrive.current(), "trayOpen");
    }

    @Test
    public void mediaButtonReachesPlayers() throws InterruptedException {
        start("none");
        // A play/pause key down goes through RemoteControlReceiver the way a media button
        // broadcast would.
        new RemoteControlReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        // The intent the receiver started is delivered to the running activity as a new intent,
        // after which a keycode broadcast carrying the key must exist.
        controller.newIntent(shadowOf(app).getNextStartedActivity());
        Intent key = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "kr.co.obbelix.disclink.platinum.keycode".equals(i.getAction())).findFirst().get();
        assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, key.getIntExtra("keyCode", 0));
    }

    /** An ISO 9660 image made by genisoimage from one small file. */
    private File dataImage() throws IOException, InterruptedException {
        File src = tmp.newFolder("src");
        try (FileOutputStream out = new FileOutputStream(new File(src, "hello.txt"))) {
            out.write("hello disc".getBytes());
        }
        File image = new File(tmp.getRoot(), "data.iso");
        // genisoimage must be on the PATH; the label DATA and one small file make a minimal data
        // disc.
        Process p = new ProcessBuilder("genisoimage", "-quiet", "-V", "DATA", "-o", image.getPath(), src.getPath()).inheritIO().start();
        assertEquals(0, p.waitFor());
        return image;
    }

    /** A folder with one short WAV track (44.1 kHz 16-bit stereo). */
    private File audioFolder() throws IOException {
        File folder = tmp.newFolder("cd");
        // 300 blocks of 2352 bytes, 705600 in all, filled with 16-bit little-endian samples of a
        // sine with amplitude 8000 and a period of about 126 samples.
        ByteBuffer pcm = ByteBuffer.allocate(2352 * 300).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; pcm.hasRemaining(); i++) pcm.putShort((short) (Math.sin(i / 20.0) * 8000));
        Wav.write(new File(folder, "01.wav"), pcm.array());
        return folder;
    }
}
