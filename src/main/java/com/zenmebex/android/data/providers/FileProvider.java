/*
 * Extends the support library FileProvider with static helpers for image files in the public
 * Pictures directory. New files get a "GD_" prefix, a timestamp and a random suffix from
 * File.createTempFile. Content URIs for them come from a fixed provider authority. Existing files
 * can be moved in by renaming, and a file can be found again from the last segment of its URI.
 */
package com.zenmebex.android.data.providers;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileProvider extends android.support.v4.content.FileProvider {
    public static Uri getUriForImageFile(Context context) throws IOException {
        return getUriForFile(context, getTempFileForImage());
    }
    
    /**
     * Treats the URI's path as a filesystem path. It moves the file into Pictures under a new
     * unique name that keeps the old extension, and throws FileNotFoundException when the source
     * file is missing.
     */
    public static Uri moveFileToPictures(Context context, Uri uriToFile) throws IOException {
        String pathInProvider = uriToFile.getPath();
        File sourceFile = new File(pathInProvider);
        
        if (!sourceFile.exists()) {
            throw new FileNotFoundException(pathInProvider);
        }
        
        // The extension runs from the last '.' in the file name, e.g. ".png"; a name without '.'
        // has none.
        String fileName = sourceFile.getName();
        int extensionStart = fileName.lastIndexOf('.');
        File imageFile = createPicturesTempFile(extensionStart < 0 ? "" : fileName.substring(extensionStart));
        // The URI is built before the move, from the destination file; it is returned only if the
        // rename succeeds.
        Uri destinationUri = getUriForFile(context, imageFile);
        // File.renameTo reports failure with false, for example when moving between filesystems.
        // That case becomes an IOException, and the empty destination file created by
        // createTempFile stays behind.
        if (sourceFile.renameTo(imageFile)) {
            return destinationUri;
        } else {
            throw new IOException("Could not move file into provider: " + pathInProvider);
        }
    }
    
    private static File getTempFileForImage() throws IOException {
        return createPicturesTempFile(".jpg");
    }
    
    private static Uri getUriForFile(Context context, File tempFile) {
        // The support library getUriForFile throws IllegalArgumentException unless this authority
        // is a declared provider whose configured paths contain the file.
        return getUriForFile(context, "com.CJB.gd.events.fileprovider", tempFile);
    }

    /**
     * Uses only the URI's last path segment as a file name inside the public Pictures directory,
     * and throws FileNotFoundException when no such file exists there.
     */
    public static File getImageFileForUri(Uri uri) throws FileNotFoundException {
        File photosDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File imageFile = new File(photosDir, uri.getLastPathSegment());

        if (!imageFile.exists()) {
            throw new FileNotFoundException(imageFile.getAbsolutePath());
        }
        
        return imageFile;
    }
    
    private static File createPicturesTempFile(String extension) throws IOException {
        // The timestamp has one-second resolution and uses the default locale and time zone.
        // createTempFile still keeps files made in the same second distinct by inserting random
        // characters after the prefix.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String uniqueFileName = "GD_" + timeStamp + "_";
        
        return createPicturesTempFile(uniqueFileName, extension);
    }
    
    private static File createPicturesTempFile(String filename, String extension) throws IOException {
        return File.createTempFile(filename, extension, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
    }
}
