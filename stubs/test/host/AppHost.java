/*
 * Stand-in for the phone the app runs on: under Robolectric it plugs the stand-in drive
 * (standin.StandInDrive) with the disc named by -Ddisc, launches ContainerActivity, runs the main
 * looper through the splash and the disc check, prints the texts on screen and writes
 * target/app-screen.png. Run: mvn test -Dtest=AppHost -Ddisc=<image|WAV folder|blank-cdr|blank-dvdr|rw|rw-cd|none|nodrive>
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import kr.co.obbelix.disclink.platinum.activity.ContainerActivity;
import kr.co.obbelix.disclink.platinum.service.AudioService;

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
        runFor(12000);
        for (String text : screenTexts(controller.get())) System.out.println(text);
        File png = savePng(controller.get(), new File("target/app-screen.png"));
        System.out.println("screen: " + png.getAbsolutePath());
    }

    /**
     * Gives the phone a shared storage folder, lets AudioService bind as on a device, plugs the stand-in drive with the disc (null: no drive) and
     * starts ContainerActivity.
     */
    public static ActivityController<ContainerActivity> launch(String disc) {
        Application app = RuntimeEnvironment.getApplication();
        try {
            ShadowEnvironment.addExternalDir(Files.createTempDirectory("sdcard").toString());
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Intent intent = new Intent(app, AudioService.class);
        IBinder binder = Robolectric.buildService(AudioService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, AudioService.class), binder);
        if (disc != null) {
            System.setProperty(StandInDrive.DISC_PROPERTY, disc);
            StandInDrive.plug(app);
        }
        return Robolectric.buildActivity(ContainerActivity.class).setup();
    }

    /** Runs the main looper for ms of clock time, giving the app's worker threads real time between steps. */
    public static void runFor(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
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
