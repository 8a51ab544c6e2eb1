/*
 * Switches HLDS file logging on, checks that one log line lands in the single file of the log
 * directory, then switches it off and checks that the choice is stored and that later lines write
 * no file.
 */
package kr.co.obbelix.disclink.platinum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HLDSLogTest {

    @Test
    public void logGoesToFileOnlyWhileSwitchedOn() throws Exception {
        HLDS.setLogToFile(true);
        HLDS.log("Test", "first line");
        File[] files = HLDS.getLogDirectory().listFiles();
        assertEquals(1, files.length);
        assertTrue(new String(Files.readAllBytes(files[0].toPath())).contains("Test: first line"));

        HLDS.setLogToFile(false);
        // The default true makes this fail unless LOG2FILE was actually written as false.
        assertFalse(HLDS.getAppContext().getSharedPreferences("PREFERENCES_FILE", 0).getBoolean("LOG2FILE", true));
        HLDS.log("Test", "second line");
        // getLogDirectory recreates the (deleted) directory empty
        assertEquals(0, HLDS.getLogDirectory().listFiles().length);
    }
}
