/*
 * Static helpers for raw file work on Android: copying between streams and files, writing and
 * reading whole byte arrays, creating parent folders, deleting files or folder trees, and turning
 * content URIs into paths. Every copyFile overload ends in the stream-to-stream version, which
 * takes ownership of both streams and closes them, so callers must not reuse streams they pass in.
 * Internal-storage paths are built by appending a relative name to the context's files directory.
 * Deleting, renaming, saving and folder creation report failure as false, while the copy and read
 * methods let IOException propagate.
 */
package de.valbenix.radioapp.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public final class  FileUtil            {

    private static final String TAG = FileUtil.class.getSimpleName();



    /**
     * Copies in 1024-byte chunks until read returns -1, then closes both streams even if the copy
     * failed; the nested finally still closes output when closing input throws.
     */
    public static void copyFile(InputStream input, OutputStream output) throws IOException  {
        byte[] buf = new byte[1024];
        int len;
        try {
            while ((len = input.read(buf)) > 0) {
                output.write(buf, 0, len);
            }
        } finally {
            try {
                input.close();
            } finally {
                output.close();
            }
        }
    }

    public static void copyFile(File input, File output) throws IOException  {
        copyFile(new FileInputStream(input), output);
    }

    /**
     * If the destination cannot be opened, for instance because its parent folder is missing, the
     * input is closed before the exception is rethrown; once opened, the stream overload closes
     * both.
     */
    public static void copyFile(InputStream input, File output) throws IOException  {
        OutputStream outputStream;
        try {
            outputStream = new FileOutputStream(output);
        } catch (IOException e) {
            closeStreamSafely(input);
            throw e;
        }
        copyFile(input, outputStream);
    }

    public static void copyFile(File input, OutputStream output) throws IOException  {
        copyFile(new FileInputStream(input), output);
    }

    /**
     * Returns null only when the destination folder cannot be created; otherwise a missing asset
     * throws IOException, and an existing file of the same name is replaced. Example: folder "db"
     * and name "data.db" give <filesDir>/db/data.db.
     */
    public static File copyFileFromAssetsToInternalStorage(Context context, String fileNameToCopyFromAssets, String destinationFolderOnInternalStorage, String fileNameOnInternalStorage) throws IOException {
        File destinationFolder = new File(context.getFilesDir().toString()+ "/" + destinationFolderOnInternalStorage);


        if (!destinationFolder.exists()) {
            if(!destinationFolder.mkdirs()){
                Log.e(TAG, "copyFileFromAssetsFolderToInternalStorgaeFolder(): Failed to create the following directory stucture: " + destinationFolder);
                return null;
            }
        }

        InputStream sourceStream = context.getResources().getAssets().open(fileNameToCopyFromAssets);
        File destinationFile = new File(destinationFolder.toString() + "/" + fileNameOnInternalStorage);

        Log.i(TAG, "Copying file from <ASSETS>/" + fileNameToCopyFromAssets + " to " + destinationFolder.toString());

        copyFile(sourceStream, destinationFile);

        return destinationFile;
    }

    /**
     * Both names are relative to the files directory; false comes straight from File.renameTo and
     * carries no reason.
     */
    public static boolean renameFromAndToInternalStorageFolder(Context context, String oldName, String newName){
        File sourceFile = new File(context.getFilesDir().toString() + "/" + oldName);

        File newFile = new File(context.getFilesDir().toString() + "/" + newName);

       return  sourceFile.renameTo(newFile);

    }




    /**
     * Any failure gives false rather than an exception, including a missing parent folder when
     * createFolders is false; the finally closes the stream even when the write fails.
     */
    public static boolean saveDataToFile(byte bytes[], File destinationFile, boolean createFolders) {

        try {

            if(createFolders){
                if (!ensureParentFolderExists(destinationFile)) {
                    return false;
                }
            }

            FileOutputStream os = new FileOutputStream(destinationFile);
            try {
                os.write(bytes);
                os.flush();
            } finally {
                os.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A path with no parent component, such as a bare file name, counts as satisfied; otherwise
     * mkdirs also creates any missing ancestors.
     */
    public static boolean ensureParentFolderExists(File file) {

        File parentFolder = file.getParentFile();
        if (parentFolder == null){
            return true;
        } else if (parentFolder.exists()){
            return true;
        } else {
            return parentFolder.mkdirs();
        }

    }

    public static boolean ensureParentFolderExists(String path) {
        return ensureParentFolderExists(new File(path));
    }

    public static boolean isExternalStoragePresent(){
        String externalStorageState = Environment.getExternalStorageState();

        return Environment.MEDIA_MOUNTED.equals(externalStorageState);
    }

    /**
     * Boxes each byte into a list because the total length is unknown, then copies it into an
     * exact-size array; an empty stream yields an empty array, and the stream is closed
     * afterwards.
     */
    public static byte[] readFile(InputStream inputStream) throws IOException {
        byte chunk[] = new byte[1024];
        // We can't know the file length, thus we'll use a dynamic structure
        ArrayList<Byte> fullFile = new ArrayList<Byte>();

        int chunkSize=0;
        while((chunkSize = inputStream.read(chunk)) > 0){
            for (int i = 0;  i<chunkSize; i++){
                fullFile.add(chunk[i]);
            }
        }

        inputStream.close();
        byte fullFileBytes[] = new byte[fullFile.size()];

        int i=0;
        for (Byte b: fullFile){
            fullFileBytes[i++] = b;
        }

        fullFile.clear();

        return fullFileBytes;
    }

    public static byte[] readFileFromAssets(Context context, String fileNameToCopyFromAssets) throws IOException {
        InputStream inputStream = context.getResources().getAssets().open(fileNameToCopyFromAssets);
        return readFile(inputStream);
    }

    /**
     * Returns true when the file is already absent, so true means the file is no longer there.
     */
    public static boolean deleteFileIfExistsFromInternalStorage(Context context, String fileNameToDeleteOnInternalStorage){
        File fileToDelete = new File(context.getFilesDir().toString() + "/" + fileNameToDeleteOnInternalStorage);

        if (fileToDelete.exists()){

            return fileToDelete.delete();
        } else {
            return true;
        }

    }

    /**
     * Deletes depth-first because File.delete fails on a non-empty directory. Results for
     * individual children are ignored, so only the final delete decides the return value; a
     * missing folder or a leftover child gives false. For a plain file listFiles returns null, the
     * loop is skipped and the file itself is deleted.
     */
    public static boolean deleteDirectory(File folder) {
        Log.d(TAG, "deleteDirectory(\"" + folder.getAbsolutePath() + "\")");
        if (folder.exists()) {
            File files[] = folder.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                } else {
                    Log.d(TAG, "deleteting file " + files[i].getAbsolutePath());
                    files[i].delete();
                }
            }
        }
        Log.d(TAG, "deleteting directory " + folder.getAbsolutePath());
        return (folder.delete());
    }


    /**
     * Any exception, such as one from a null path, becomes false.
     */
    public static boolean deleteDirectory(String path) {
        Log.d(TAG, "deleteDirectory(\"" + path + "\")");
        try {
            return deleteDirectory(new File(path));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Null is ignored and a close failure is only logged, so this can run during error handling
     * without replacing the original exception.
     */
    public static void closeStreamSafely(InputStream stream){
        if(stream != null){
            try {
                stream.close();
            } catch (IOException e) {
                Log.e(TAG,"closeStreamSafely: ",e);
            }
        }
    }

    /**
     * For a content URI, reads the MediaStore DATA column of the first row; any other scheme or
     * any failure (null cursor, no rows, missing column) falls back to the URI's string form.
     */
    public static String getRealPathFromURI(final Context context, final Uri contentUri) {
        try{
            if ("content".equals(contentUri.getScheme())) {
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = context.getContentResolver().query(contentUri, filePathColumn, null, null, null);

                try {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                    cursor.moveToFirst();

                    return cursor.getString(columnIndex);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

            }
        } catch (Exception ex) {
            Log.e(TAG, "getRealPathFromURI: ", ex);
        }

        return contentUri.toString();
    }
}
