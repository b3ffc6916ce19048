/*
 * Checks that the file provider hands out content URIs for new image files in the shared pictures
 * directory, maps those URIs back to files, and moves a cached file there. External storage is
 * first pointed at the parent of the pictures directory, so every path the provider builds lands
 * under the simulated storage.
 */
package com.zenmebex.android.data.providers;

import static org.junit.Assert.*;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileProviderTest {
    @Test
    public void imageFilesInPictures() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The provider resolves files against external storage, so the shadow root must be set
        // before any URI is requested.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        Uri uri = FileProvider.getUriForImageFile(context);
        assertEquals("content", uri.getScheme());
        assertEquals("com.CJB.gd.events.fileprovider", uri.getAuthority());
        // A successful delete proves the file behind the new URI already exists on disk. The next
        // assertion shows that lookup fails with FileNotFoundException once the file is gone.
        assertTrue(FileProvider.getImageFileForUri(uri).delete());
        assertThrows(FileNotFoundException.class, () -> FileProvider.getImageFileForUri(uri));

        File temp = File.createTempFile("shot", ".png", context.getCacheDir());
        Files.write(temp.toPath(), new byte[]{1, 2, 3});
        // The move must delete the cached source, keep the file's extension and copy the bytes
        // unchanged, as the assertions below check.
        Uri moved = FileProvider.moveFileToPictures(context, Uri.fromFile(temp));
        assertFalse(temp.exists());
        assertEquals("com.CJB.gd.events.fileprovider", moved.getAuthority());
        File file = FileProvider.getImageFileForUri(moved);
        assertTrue(file.getName().endsWith(".png"));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(file.toPath()));
    }
}
