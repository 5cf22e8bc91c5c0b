/*
 * Builds File handles for photos and videos in two ways. createImageFile and createMovieFile share
 * one private helper that names the file by the current timestamp inside a public external storage
 * directory. The prepareTemp methods name the file by a random UUID inside the app's own external
 * files directory. None of these methods writes the file to disk; callers get a path to fill.
 */
package de.valbenix.radioapp.domain.factory;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class MediaFileFactory {
    /**
     * These values pick the prefix and extension in the private helper; any other value gives a
     * bare timestamp name with no prefix and no extension.
     */
    public static final int MOVIE_FILE = 1;
    public static final int IMAGE_FILE = 2;

    public File createImageFile(String storageDir) throws IOException {
        return createImageOrMovieFile(IMAGE_FILE, storageDir);
    }

    public File createMovieFile(String storageDir) throws IOException {
        return createImageOrMovieFile(MOVIE_FILE, storageDir);
    }
    /**
     * The random UUID name keeps repeated calls apart, whereas two timestamp names created within
     * the same second are identical.
     */
    public File prepareTempImageFile(Context context, String storageDir) {
        File file = new File(context.getExternalFilesDir(storageDir), UUID.randomUUID().toString() + ".jpg");
        file.setWritable(true);
        return file;
    }

    public File prepareTempVideoFile(Context context, String storageDir) {
        File file = new File(context.getExternalFilesDir(storageDir), UUID.randomUUID().toString() + ".mp4");
        file.setWritable(true);
        return file;
    }
    /**
     * Creates a timestamped file in the public external storage directory.
     */
    private File createImageOrMovieFile(int what, String storageDirectory) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String prefix = "";
        String extension = "";
        // An image gets JPEG_yyyyMMdd_HHmmss.jpg and a movie gets MPEG_yyyyMMdd_HHmmss.mp4.
        if (what == IMAGE_FILE) {
            prefix += "JPEG_";
            extension = ".jpg";
        } else if (what == MOVIE_FILE) {
            prefix += "MPEG_";
            extension = ".mp4";
        }

        String imageFileName = prefix + timeStamp + extension;

        File mediaStorageDir = Environment.getExternalStoragePublicDirectory(storageDirectory);
        // Creates the directory before the path is returned; the boolean result is not checked, so
        // a directory that already exists is not treated as an error.
        mediaStorageDir.mkdirs();

        return new File(mediaStorageDir, imageFileName);
    }

}
