package de.valbenix.radioapp.widgets.feedback.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Static file helpers; streams passed in are closed by the copy and read methods.
 */
public final class FileUtil {

    private static final String TAG = "FileUtil";

    /**
     * Copies the file from the src into dest.
     *
     * @param src
     * @param dest
     * @throws IOException
     */
    public static void copyFile(InputStream src, OutputStream dest) throws IOException {

        // Copies in 1 KB chunks until read returns -1 at end of stream. Both streams are closed
        // when the copy ends, also on failure, so callers must not reuse them.
        byte[] buf = new byte[1024];
        int len;
        try {
            while ((len = src.read(buf)) > 0) {
                dest.write(buf, 0, len);
            }
        } finally {
            try {
                src.close();
            } finally {
                dest.close();
            }
        }
    }

    /**
     * Copies the file from the src into dest.
     *
     * @param src
     * @param dest
     * @throws IOException
     */
    public static void copyFile(File src, File dest) throws IOException {
        FileInputStream in = new FileInputStream(src);
        FileOutputStream out;
        try {
            out = new FileOutputStream(dest);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        copyFile(in, out);
    }

    /**
     * Copies the file from the src into dest.
     *
     * @param src
     * @param dest
     * @throws IOException
     */
    public static void copyFile(InputStream src, File dest) throws IOException {
        copyFile(src, new FileOutputStream(dest));
    }

    /**
     * Copies the file from the src into dest.
     *
     * @param src
     * @param dest
     * @throws IOException
     */
    public static void copyFile(File src, OutputStream dest) throws IOException {
        copyFile(new FileInputStream(src), dest);
    }

    /**
     * Copies a file from the application assets folder into an internal file system folder.
     *
     * @param context               The calling context.
     * @param srcAssetsRelativePath The path of the source file, relative to the assets folder.
     * @param dstFolderRelativePath The relative path of the folder in the internal storage.
     * @param dstFileName           The name of the new file under the internal folder.
     * @return An handle to the resulted (saved) file, or Null if failed.
     * @throws IOException
     */
    public static File copyFileFromAssetsToInternalStorage(Context context,
                                                           String srcAssetsRelativePath,
                                                           String dstFolderRelativePath,
                                                           String dstFileName) throws IOException {

        File dstFolder = new File(context.getFilesDir().toString() + "/" + dstFolderRelativePath);

        // null is returned only when the folder cannot be created; asset or write failures throw
        // IOException.
        if (!dstFolder.exists()) {
            if (!dstFolder.mkdirs()) {
                Log.e(TAG, "copyFileFromAssetsFolderToInternalStorgaeFolder(): Failed to create "
                        + "the following directory stucture: " + dstFolder);
                return null;
            }
        }

        InputStream inputStream = context.getResources().getAssets().open(srcAssetsRelativePath);
        // An existing file of this name is overwritten.
        File dstFile = new File(dstFolder.toString() + "/" + dstFileName);

        Log.i(TAG, "Copying file from <ASSETS>/" + srcAssetsRelativePath + " to " + dstFolder.toString());
        copyFile(inputStream, dstFile);

        return dstFile;
    }

    /**
     * Deletes the file from the internal storage, if exists.
     *
     * @param context                The calling context.
     * @param fileRelativeToIntStrgFolder The file path and name relative to the internal storage folder.
     * @return true if the file was deleted or did not exist.
     */
    public static boolean deleteFileIfExistsFromInternalStorage(
            Context context,
            String fileRelativeToIntStrgFolder) {

        //encode the file path along with the name, relative to the app internal storage.
        File file = new File(context.getFilesDir().toString() + "/" + fileRelativeToIntStrgFolder);

        // A missing file counts as success, so false means only that delete failed.
        if (file.exists()) {
            return file.delete();
        }
        return true;
    }

    public static boolean renameFromAndToInternalStorageFolder(
            Context context,
            String from,
            String to) {

        // Both names are relative to getFilesDir(); false means the rename did not happen.
        return new File(context.getFilesDir().toString() + "/" + from)
                .renameTo(new File(context.getFilesDir().toString() + "/" + to));
    }

    /**
     * Overwrites location. Every failure, including an IOException from write, is reported as
     * false rather than thrown.
     */
    public static boolean saveDataToFile(byte[] data, File location, boolean alsoCreateFolderStructure) {
        try {
            if (alsoCreateFolderStructure && !ensureParentFolderExists(location)) {
                return false;
            }

            FileOutputStream fileOutputStream = new FileOutputStream(location);

            try {
                fileOutputStream.write(data);
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }
            return true;

        } catch (Exception e) {
            return false;
        }
    }

    public static boolean ensureParentFolderExists(String location) {
        return ensureParentFolderExists(new File(location));
    }

    /**
     * Create folder structure which is necessary for the existence of the file location.
     *
     * @param location
     * @return true if the parent folder exists or was created.
     */
    public static boolean ensureParentFolderExists(File location) {

        File targetFile = location;
        File targetFolder = targetFile.getParentFile();

        // A bare file name has no parent and needs no folder, so it counts as success.
        return targetFolder == null || targetFolder.exists() || targetFolder.mkdirs();
    }

    /**
     * Checks if the external storage is available to read and write.
     * Otherwise the external storage is in a state that prevents us from using it.
     *
     * @return true if it is available.
     */
    public static boolean isExternalStoragePresent() {
        // Only MEDIA_MOUNTED counts; a read-only mount is treated as unavailable.
        return Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState());
    }

    /**
     * Reads the whole stream into memory and closes it; a 3000-byte stream arrives as reads of
     * 1024, 1024 and 952 bytes.
     */
    public static byte[] readFile(InputStream inputStream) throws IOException {
        byte[] buf = new byte[1024];
        int len;
        ArrayList dataCollector = new ArrayList();

        while ((len = inputStream.read(buf)) > 0) {
            for (int i = 0; i < len; ++i) {
                dataCollector.add(buf[i]);
            }
        }

        inputStream.close();
        byte[] ret = new byte[dataCollector.size()];
        int i = 0;
        for(Object b : dataCollector) {
            ret[i++] = (Byte) b;
        }

        dataCollector.clear();
        return ret;
    }

    public static byte[] readFileFromAssets(Context context, String fileName) throws IOException {

        return readFile(context.getResources().getAssets().open(fileName));
    }

    /**
     * Depth-first: children are removed before the folder itself. Only the result of the final
     * delete is returned; results for single files are ignored.
     */
    public static boolean deleteDirectory(File file) {
        Log.d(TAG, "deleteDirectory(\"" + file.getAbsolutePath() + "\")");

        if(file.exists()) {
            File[] folders = file.listFiles();
            for(int i = 0; folders != null && i < folders.length; i++) {
                if (folders[i].isDirectory()) {
                    deleteDirectory(folders[i]);
                } else {
                    Log.d(TAG, "deleteting file " + folders[i].getAbsolutePath());
                    folders[i].delete();
                }
            }
        }

        Log.d(TAG, "deleteting directory " + file.getAbsolutePath());
        // A folder that does not exist returns false here.
        return(file.delete());
    }

    public static boolean deleteDirectory(String dirName) {
        Log.d(TAG, "deleteDirectory(\"" + dirName + "\")");
        try {
            return deleteDirectory(new File(dirName));
        } catch (Exception se) {
            se.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the path from the DATA column of the first row; on any failure, including no result,
     * the URI's string form is returned instead.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            return contentUri.toString();
        }
    }
}
