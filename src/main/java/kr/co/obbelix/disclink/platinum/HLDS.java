/*
 * Application subclass that keeps its application context in a static field at start-up, so static
 * helpers across the app can show toasts, resolve colors and strings, log, and find the log folder
 * without holding a Context themselves. onCreate also registers a low-importance notification
 * channel and restores the file-logging switch from preferences. Every helper that reads
 * appContext depends on onCreate having run first, and setLogToFile both reconfigures the Logger
 * and persists the choice.
 */
package kr.co.obbelix.disclink.platinum;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import base.BaseApplication;

import logger.LogConfig;
import logger.Logger;

import app.callback.FileUtils;

import java.io.File;

public class HLDS extends BaseApplication {

    /**
     * Set once in onCreate. Until then it is null, and every static helper that reads it would
     * fail.
     */
    private static Context appContext;

    /**
     * Mirrors the LOG2FILE preference. It is loaded in onCreate and kept in step by setLogToFile.
     */
    private static boolean logToFile = false;

    /**
     * Messages are forwarded to Logger only while file logging is on; otherwise they are dropped
     * silently.
     */
    public static void log(String tag, String message) {
        if (logToFile)
            Logger.log(tag,message);
    }

    public static void logTrace(String message) {
    }

    public static void logError(Exception e) {
    }

    /** Logs the stack of the caller. */
    public static void trace() {
        log("trace", Log.getStackTraceString(new Throwable()));
    }

    /** Logs the calling method and thread. */
    public static void dumpState() {
        // Index 0 is the frame inside dumpState itself, so index 1 is the method that called it.
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        log("state", caller + " on " + Thread.currentThread().getName());
    }

    public static void clearLogs() {
    }

    public static Context getAppContext() {
        return appContext;
    }

    /** appContext is the application, that is this HLDS instance. */
    public static HLDS getInstance() {
        return (HLDS) appContext;
    }

    public static void showToast(String message) {
        Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
    }

    public static int resolveColor(int id) {
        int color = 0;
        // A failed lookup is printed and the method returns 0, which reads as a fully transparent
        // color.
        try { color = ContextCompat.getColor(appContext, id); } catch (Exception e) { e.printStackTrace(); }
        return color;
    }

    /**
     * Builds the path from external storage plus the default_directory string, then a FileLogger
     * subfolder. The folder is created on demand, and the result of mkdirs is not checked.
     */
    public static File getLogDirectory() {
        String path = Environment.getExternalStorageDirectory()
                + appContext.getString(R.string.default_directory);
        File dir = new File(path, "FileLogger");
        if( !dir.exists() ) {
            dir.mkdirs();
        }
        return dir;
    }

    public static String getString2(int resID) {
        return appContext.getResources().getString(resID);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();

        createNotificationChannel();

        // Reading the flag and passing it through setLogToFile re-applies it at every launch. With
        // the flag off, the log folder is therefore deleted each start.
        SharedPreferences prefs = appContext.getSharedPreferences("PREFERENCES_FILE", Context.MODE_PRIVATE);
        logToFile = prefs.getBoolean("LOG2FILE",false);

        setLogToFile(logToFile);
    }

    public static String CHANNEL_ID;
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CHANNEL_ID = getPackageName();
            String channelName = getApplicationInfo().loadLabel(getPackageManager()).toString();
            // The channel id is the package name. CHANNEL_ID is only assigned on API 26 and above
            // and stays null below that.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
             NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
             notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Turning logging on installs a config with minimum level 0 and a retention of 2. Files are
     * capped at 1048576 bytes (1 MiB) and written to getLogDirectory.
     */
    public static void setLogToFile(boolean onOff) {
        if (onOff) {
            LogConfig config = new LogConfig.Builder(appContext)
                    .setMinLevel(0)
                    .setLogToFile(true)
                    .setDirectory(HLDS.getLogDirectory())
                    .setRetention(2)
                    .setMaxSize(1048576L)
                    .build();
            Logger.setConfig(config);
            Logger.setEnabled(true);
        } else {
            Logger.setEnabled(false);
            // getLogDirectory recreates the folder if needed before it is deleted recursively
            // here.
            FileUtils.deleteRecursively(getLogDirectory());
        }
        // The static flag is set after the Logger change, and the value is written back with
        // apply, which commits asynchronously.
        logToFile = onOff;
        appContext.getSharedPreferences("PREFERENCES_FILE", Context.MODE_PRIVATE).edit()
                .putBoolean("LOG2FILE", onOff).apply();
    }
}
