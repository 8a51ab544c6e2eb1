package logger;

import android.content.Context;

import java.io.File;

/**
 * Settings of the file logger: lowest level written, whether lines go to files, the directory of
 * the files, how many files are kept and the size at which a new file is started.
 */
public class LogConfig {

    /**
     * Lines below this level are dropped. The default 0 lies below every android.util.Log level,
     * so all lines pass.
     */
    final int minLevel;
    final boolean logToFile;
    final File directory;
    /**
     * Number of log files kept, the one being written included. Logger treats 0 or less like 1.
     */
    final int retention;
    final long maxSize;

    private LogConfig(Builder builder) {
        minLevel = builder.minLevel;
        logToFile = builder.logToFile;
        directory = builder.directory;
        retention = builder.retention;
        maxSize = builder.maxSize;
    }

    public static class Builder {
        private int minLevel = 0;
        private boolean logToFile = false;
        private File directory;
        private int retention = 1;
        /**
         * 1 MiB. Logger checks the size before each write, so a file can end slightly above this.
         */
        private long maxSize = 1024 * 1024;

        /** The directory defaults to the app's files directory. */
        public Builder(Context context) {
            directory = context.getFilesDir();
        }

        public Builder setMinLevel(int minLevel) {
            this.minLevel = minLevel;
            return this;
        }

        public Builder setLogToFile(boolean logToFile) {
            this.logToFile = logToFile;
            return this;
        }

        public Builder setDirectory(File directory) {
            this.directory = directory;
            return this;
        }

        public Builder setRetention(int retention) {
            this.retention = retention;
            return this;
        }

        public Builder setMaxSize(long maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public LogConfig build() {
            return new LogConfig(this);
        }
    }
}
