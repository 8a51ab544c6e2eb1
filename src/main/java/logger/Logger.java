package logger;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * File logger. While enabled with a config that logs to file, each line goes to the newest
 * "log_*.txt" file in the config's directory; a file that has reached the max size is closed and a
 * new one started, and only the newest {@code retention} files are kept.
 */
public class Logger {

    private static final String PREFIX = "log_";
    private static final String SUFFIX = ".txt";

    private static LogConfig config;
    private static boolean enabled;
    private static File current;

    public static synchronized void setConfig(LogConfig logConfig) {
        config = logConfig;
        // Clearing the file makes the next write look up the newest file in the new config's
        // directory.
        current = null;
    }

    public static synchronized void setEnabled(boolean onOff) {
        enabled = onOff;
    }

    /** Lines from log(tag, message) have level Log.DEBUG. */
    public static void log(String tag, String message) {
        log(Log.DEBUG, tag, message);
    }

    public static synchronized void log(int level, String tag, String message) {
        // Nothing is written until setEnabled(true) and a config with logToFile are both in place.
        if (!enabled || config == null || !config.logToFile || level < config.minLevel) {
            return;
        }
        // Locale.US keeps the digits ASCII whatever the device locale.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // Opened in append mode and closed after every line, so nothing stays buffered between
        // calls.
        try (Writer out = new FileWriter(currentFile(), true)) {
            out.write(time + " " + tag + ": " + message + "\n");
        } catch (IOException e) {
            Log.w("Logger", "log file not written", e);
        }
    }

    private static File currentFile() {
        // If the file was deleted from outside, the newest remaining one is taken again.
        if (current == null || !current.exists()) {
            File[] files = logFiles();
            current = files.length > 0 ? files[files.length - 1] : null;
        }
        if (current == null || current.length() >= config.maxSize) {
            config.directory.mkdirs();
            // The zero-padded fields make name order match time order, which the sort in logFiles
            // relies on.
            String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
            current = new File(config.directory, PREFIX + stamp + SUFFIX);
            // Example: retention 3 with 4 old files deletes the 2 oldest, leaving 2 old files plus
            // the new one.
            File[] files = logFiles();
            // The new file is not created yet: keep retention - 1 of the old ones
            for (int i = 0; i < files.length - Math.max(config.retention - 1, 0); i++) {
                files[i].delete();
            }
        }
        return current;
    }

    /** Log files of the directory, oldest first (names hold the creation time). */
    private static File[] logFiles() {
        File[] files = config.directory.listFiles(
                (dir, name) -> name.startsWith(PREFIX) && name.endsWith(SUFFIX));
        if (files == null) {
            return new File[0];
        }
        // File ordering compares path names, and these differ only in the stamp.
        Arrays.sort(files);
        return files;
    }
}
