package logger;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void fullFileStartsANewOneAndOnlyRetentionFilesStay() throws Exception {
        File dir = Files.createTempDirectory("logs").toFile();
        // The config and the enabled flag are static and shared by later tests, so logging is
        // turned off again at the end.
        Logger.setConfig(new LogConfig.Builder(RuntimeEnvironment.getApplication())
                .setLogToFile(true).setDirectory(dir).setRetention(2).setMaxSize(10).build());
        Logger.setEnabled(true);
        for (int i = 0; i < 3; i++) {
            Logger.log("T", "line " + i);
            Thread.sleep(2);
        }
        File[] files = dir.listFiles();
        java.util.Arrays.sort(files);
        assertEquals(2, files.length);
        assertEquals(1, Files.readAllLines(files[1].toPath()).size());
        assertEquals(true, Files.readAllLines(files[1].toPath()).get(0).endsWith("T: line 2"));
        Logger.setEnabled(false);
    }
}
