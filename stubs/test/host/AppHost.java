/*
 * Stand-in for the phone the app runs on: under Robolectric it plugs the stand-in drive
 * (standin.StandInDrive) with the disc named by -Ddisc, launches ContainerActivity, runs the main
 * looper through the splash and the disc check, prints the texts on screen and writes
 * target/app-screen.png. Run: mvn test -Dtest=AppHost -Dmaven.test.redirectTestOutputToFile=false -Ddisc=<image|WAV folder|blank-cdr|blank-dvdr|rw|rw-cd|none|nodrive>
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import kr.co.obbelix.disclink.platinum.activity.ContainerActivity;
import kr.co.obbelix.disclink.platinum.service.AudioFilePlayService;
import kr.co.obbelix.disclink.platinum.service.AudioService;
import kr.co.obbelix.disclink.platinum.service.DiscLinkServerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import standin.StandInDrive;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

    /** Launches the app as a user who finished onboarding, with the drive and disc of -Ddisc (default: none). */
    @Test
    public void run() throws Exception {
        String disc = System.getProperty("disc", "none");
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("PREFERENCES_FILE", Context.MODE_PRIVATE).edit().putBoolean("ONBOARD_DONE", true).commit();
        ActivityController<ContainerActivity> controller = launch(disc.equals("nodrive") ? null : disc);
        ContainerActivity activity = controller.get();
        // the splash, then the disc check until it has found the disc (an empty tray never does)
        runFor(6000);
        runUntil(() -> activity.discReady, 30000);
        runFor(1000);
        drawFrames(activity, 45);
        System.out.println("disc: " + disc + ", disc mode: " + activity.getDiscType() + ", tab: " + activity.getCurrentTab());
        for (String text : screenTexts(controller.get())) System.out.println(text);
        File png = savePng(controller.get(), new File("target/app-screen.png"));
        System.out.println("screen: " + png.getAbsolutePath());
    }

    /** The phone's shared storage folder, its primary volume where a phone has it, made on the first call in a test. */
    public static File phoneStorage() {
        StorageManager storage = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        if (storage.getStorageVolumes().isEmpty()) {
            try {
                // The folder only ends in storage/emulated/0 and sits under a temp folder; on a
                // phone that path starts at the root.
                File shared = Files.createTempDirectory("phone").resolve("storage/emulated/0").toFile();
                shared.mkdirs();
                ShadowEnvironment.setExternalStorageDirectory(shared.toPath());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", Environment.getExternalStorageDirectory(),
                    "Internal storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        }
        return Environment.getExternalStorageDirectory();
    }

    /**
     * Gives the phone its shared storage folder and its media store, lets the app's services bind as on a device, plugs
     * the stand-in drive with the disc (null: no drive) and starts ContainerActivity.
     */
    public static ActivityController<ContainerActivity> launch(String disc) {
        Application app = RuntimeEnvironment.getApplication();
        phoneStorage();
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaHost.install();
        Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
        bind(AudioService.class);
        bind(AudioFilePlayService.class);
        bind(DiscLinkServerService.class);
        if (disc != null) {
            System.setProperty(StandInDrive.DISC_PROPERTY, disc);
            StandInDrive.plug(app);
            System.clearProperty(StandInDrive.DISC_PROPERTY);
        }
        return Robolectric.buildActivity(ContainerActivity.class).setup();
    }

    /** The app's service of this type, created once per test and handed to whoever binds it, as on a device. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T bind(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        if (servicesApp != app) {
            services.clear();
            servicesApp = app;
        }
        return (T) services.computeIfAbsent(type, t -> {
            Intent intent = new Intent(app, t);
            Service service = Robolectric.buildService((Class<T>) t, intent).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, t), service.onBind(intent));
            return service;
        });
    }

    /** The first fragment of the type in the manager or, depth first, in the child managers of its added fragments. */
    public static <T> T findFragment(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
            T inner = fragment.isAdded() ? findFragment(fragment.getChildFragmentManager(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    private static final Map<Class<?>, Service> services = new HashMap<>();
    private static Application servicesApp;

    /** Runs the main looper for ms of clock time, giving the app's worker threads real time between steps. */
    public static void runFor(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            // Only 20 ms of real time pass for every 100 ms of looper time, so worker threads get
            // a fifth of the time they would have on a phone.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Runs the main looper until done holds or maxMs of clock time have passed; returns done. */
    public static boolean runUntil(BooleanSupplier done, long maxMs) throws InterruptedException {
        for (long t = 0; t < maxMs && !done.getAsBoolean(); t += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return done.getAsBoolean();
    }

    /** Draws the screen count times, 16 ms apart, as the display does: scrolls and animations move on. */
    public static void drawFrames(Activity activity, int count) {
        View root = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < count; i++) {
            root.draw(new Canvas(frame));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Texts of the text views on screen in the activity and of the dialogs on top of it. */
    public static List<String> screenTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Draws the activity and the dialogs showing over it (centred) into a PNG. */
    public static File savePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            View d = dialog.getWindow().getDecorView();
            canvas.drawColor(0x80000000);
            canvas.save();
            // Every dialog is drawn centred, whatever its window gravity, unlike Android, which
            // places a dialog window by its layout params.
            canvas.translate((bitmap.getWidth() - d.getWidth()) / 2f, (bitmap.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
