/*
 * Checks that FileHelper, ZipUtils and ImageUtils report bad paths through their return values
 * instead of throwing. A path under a regular file cannot be a folder, so listing it gives
 * nothing. A missing input file makes zipping fail and makes EXIF reading fall back to a default.
 */
package com.norritec.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norritec.fm.FileItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MiscFileJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void failuresComeBackAsResultsNotCrashes() throws Exception {
        File a = tmp.newFile("a.txt");
        String noFolder = new File(a, "sub").getPath();      // cannot be created under a file
        // The result is an empty array, not null, so callers can read .length without a null
        // check.
        assertEquals(0, FileHelper.listFilesSorted(noFolder, "jpg").length);
        ArrayList<FileItem> items = new ArrayList<>();
        FileHelper.listFolderEntries(noFolder, "jpg", new ArrayList<String>(), items);
        assertTrue(items.isEmpty());

        String missing = new File(tmp.getRoot(), "missing.jpg").getPath();
        // Fails as a whole even though a.txt exists: one missing input is enough for false.
        assertFalse(ZipUtils.zipFiles(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Arrays.asList(a.getPath(), missing)), new File(tmp.getRoot(), "out.zip").getPath()));
        // 1 is ExifInterface.ORIENTATION_NORMAL, so an unreadable file counts as upright.
        assertEquals(1, ImageUtils.getExifOrientation(missing));
    }
}
