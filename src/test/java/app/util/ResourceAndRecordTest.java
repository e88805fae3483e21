/*
 * Checks that an XdfArchive reads a named resource from a folder on the file path, and that saving
 * a record store again replaces its bytes instead of adding to them.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ResourceAndRecordTest {

    @BeforeClass
    public static void host() {
        if (org.microemu.device.DeviceFactory.getDevice() == null) {
            org.microemu.app.Headless.main(new String[] {"--resizableDevice", "240", "320"});
        }
    }

    @Test
    public void archiveInFileModeFindsAResourceUnderItsFolder() {
        ResourceLoader loader = new XdfArchive("/xdftest").getResource("sample.lst");
        assertArrayEquals(new byte[] {'a', 'b', 'c'}, loader.getData());
    }

    @Test
    public void recordIsSavedThenOverwrittenAndLoaded() {
        // Clearing every store first means the first load finds nothing and returns null.
        MIDletBridge.getRecordStoreManager().deleteStores();
        assertNull(Utils.loadRecord("testStore"));
        Utils.saveRecord("testStore", new byte[] {1, 2, 3});
        // The second save replaces the first, so only its two bytes load back.
        Utils.saveRecord("testStore", new byte[] {4, 5});
        assertArrayEquals(new byte[] {4, 5}, Utils.loadRecord("testStore"));
    }
}
