/*
 * Checks that the storage helper creates and returns the app's root folder only when external
 * storage is mounted, and that the image cache folder is made inside that root.
 */
package cn.renrevan.hezuapp.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import cn.renrevan.hezuapp.utilities.Constants;

@RunWith(RobolectricTestRunner.class)
public class HezuStorageHelperTest {

    @Test
    public void rootAndImageCacheFoldersAreMadeAndReturnedOnlyWithMountedStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With storage removed, initStorage returns null and makes no folder.
        assertNull(HezuStorageHelper.initStorage());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With storage mounted, the returned path must exist as a folder named
        // Constants.APP_ROOT_DIR_NAME directly under external storage.
        File root = new File(HezuStorageHelper.initStorage());
        assertTrue(root.isDirectory());
        assertEquals(new File(Environment.getExternalStorageDirectory(), Constants.APP_ROOT_DIR_NAME), root);

        // initImagesCacheDir takes the root path and returns a folder that exists as a direct
        // child of it.
        File cache = new File(HezuStorageHelper.initImagesCacheDir(root.getPath()));
        assertTrue(cache.isDirectory());
        assertEquals(root, cache.getParentFile());
    }
}
