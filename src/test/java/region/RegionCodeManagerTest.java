/*
 * Plugs in StandInDrive and reads the region of a drive that was never set, which gives region -1
 * with five changes left. It then writes a region and expects it read back with one change used.
 * tearDown unplugs the drive and clears USB permissions so the next test starts from a fresh
 * drive.
 */
package region;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import drive.atapi.CommandService;
import standin.StandInDrive;
import usb.UsbPermissionManager;

/** The drive's DVD region through REPORT KEY / SEND KEY on the stand-in drive. */
@RunWith(RobolectricTestRunner.class)
public class RegionCodeManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        UsbPermissionManager.getInstance(context).clear();
        StandInDrive.unplug(context);
    }

    @Test
    public void readsUnsetRegionThenSetsItOnce() {
        StandInDrive.plug(context);
        RegionCodeManager manager = new RegionCodeManager(new CommandService(context), context);
        RegionResult unset = manager.readRegion();
        assertTrue(unset.success);
        assertEquals(-1, unset.driveRegion);
        assertEquals(5, unset.remainingChanges);
        assertFalse(manager.isRegionSet());

        // Clears bit 2 in a byte of all ones: ~4 & 0xff = 251, the value the drive must then
        // report.
        int region3 = ~(1 << 2) & 0xff;
        RegionResult set = manager.writeRegion(region3);
        assertTrue(set.success);
        assertEquals(region3, set.driveRegion);
        assertEquals(4, set.remainingChanges);
        assertTrue(manager.isRegionSet());
    }
}
