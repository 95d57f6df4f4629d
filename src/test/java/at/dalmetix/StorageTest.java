/*
 * Checks two page storages through the calls a page makes with js: a value written on page main is
 * read back on page one. The test names treat resetSingletons as an app restart. The persistent
 * store keeps its value across that reset, and the variable store loses it.
 */
package at.dalmetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import org.junit.Test;

public class StorageTest extends AppTestBase {

    @Test
    public void persistentStorageKeepsValuesAcrossPagesAndRestarts() throws Exception {
        js(htmlPage(openPage("main")), "CFPersistentStorage", "writeValue", "visits", "3");

        // The value "3" must still be readable from page one after this reset.
        resetSingletons();
        Fragment other = htmlPage(openPage("one"));
        assertEquals(true, js(other, "CFPersistentStorage", "valueExists", "visits"));
        assertEquals("3", js(other, "CFPersistentStorage", "readValue", "visits"));
        // A key that was never written gives false rather than an error.
        assertEquals(false, js(other, "CFPersistentStorage", "valueExists", "other"));
    }

    @Test
    public void variableStorageIsSharedByPagesUntilTheAppEnds() throws Exception {
        js(htmlPage(openPage("main")), "CFVariableStorage", "writeValue", "cart", "2 items");
        Fragment other = htmlPage(openPage("one"));
        assertTrue((Boolean) js(other, "CFVariableStorage", "valueExists", "cart"));
        assertEquals("2 items", js(other, "CFVariableStorage", "readValue", "cart"));

        resetSingletons();
        other = htmlPage(openPage("one"));
        // After the reset the key is gone: valueExists gives false and readValue gives null, not
        // an empty string.
        assertFalse((Boolean) js(other, "CFVariableStorage", "valueExists", "cart"));
        assertNull(js(other, "CFVariableStorage", "readValue", "cart"));
    }
}
