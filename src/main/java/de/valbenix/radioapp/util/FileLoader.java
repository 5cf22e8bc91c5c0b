/*
 * Reads and writes files under the app's internal files directory, each named by a relative folder
 * path and a file name joined with "/". Downloads stream a URL into such a file, and the save and
 * load methods turn JSON and text into file contents and back. Most methods catch I/O errors,
 * print or log them, and report failure by returning false, null or an empty buffer rather than
 * throwing.
 */
package de.valbenix.radioapp.util;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FileLoader {

    public static File getFile(Context context, String path, String fileName) {
        return getFileFromStorage(context, path, fileName);
    }

    /**
     * Returns the absolute path whether or not the file exists; the empty default applies only if
     * the lookup returns null.
     */
    public static String getAbsoluteFilePath(Context context, String path, String fileName)
    {
        String absoluteFilePath = "";
        File file = getFileFromStorage(context, path, fileName);
        if(file != null)
        {
            absoluteFilePath = file.getAbsolutePath();
        }
        return absoluteFilePath;
    }

    /**
     * Downloads only when no file exists at the target path, so an existing copy is kept even if
     * outdated; forceDownloadFile always replaces it.
     */
    public static void checkoutFile(Context context, String fileURL, String fileStorePath, String fileName) {
        if(!fileIsInStorage(context, fileStorePath, fileName)) {
            downloadFileToStorage(context, fileStorePath, fileName, fileURL);
        }
    }

    public static void forceDownloadFile(Context context, String fileURL, String fileStorePath, String fileName) {
        downloadFileToStorage(context, fileStorePath, fileName, fileURL);
    }

    /**
     * Any exception while checking is printed and counts as absent, which makes checkoutFile
     * download.
     */
    private static boolean fileIsInStorage(Context context, String path, String fileName) {
        boolean exist = false;
        try {
            File file = new File(context.getFilesDir(), path + "/" + fileName);
            exist = file.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return exist;
    }

    public static File getFileFromStorage(Context context, String path, String fileName) {
        return new File(context.getFilesDir(), path + "/" + fileName);
    }

    /**
     * @return true if successful
     */
    public static boolean saveJSONInStorage(Context context, String path, String fileName, JSONObject json) {
        if (json == null) {
            return false;
        }

        return saveInStorage(context, path, fileName, json.toString());
    }

    /**
     * @return true if successful
     */
    public static boolean saveJSONArrayInStorage(Context context, String path, String fileName, JSONArray json) {
        if (json == null) {
            return false;
        }
        return saveInStorage(context, path, fileName, json.toString());
    }

    /**
     * @return true if successful
     */
    public static boolean saveInStorage(Context context, String path, String fileName, String textContent) {
        // The text is encoded with the platform default charset.
        return saveInStorage(context, path, fileName, textContent.getBytes());
    }

    /**
     * @return true if successful
     */
    public static boolean saveInStorage(Context context, String path, String fileName, byte[] data) {
        // Returns false at once if any argument is null. Otherwise it creates missing folders and
        // deletes an existing file before writing. It returns true only when both the write and
        // the close succeed.
        boolean success = false;
        if (context == null || path == null || fileName == null || data == null) {
            return success;
        }

        File directory = new File(context.getFilesDir() + "/" + path);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File file = new File(directory, fileName);
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(data);
            } finally {
                fos.close();
            }
            success = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Returns null when the file is missing, empty, unreadable or not valid JSON, because a failed
     * load gives an empty buffer.
     */
    public static JSONObject loadJSONFromInternalStorage(Context context, String path, String fileName) {
        JSONObject json = null;
        try {
            StringBuffer fileContents = loadFileFromInternalStorage(context, path, fileName);
            if (fileContents.length() > 0)
                json = new JSONObject(fileContents.toString());
        } catch (Exception e) {
            e.printStackTrace();
            json = null;
        }

        return json;
    }

    /**
     * There is no emptiness check here: an empty buffer makes the JSONArray constructor throw,
     * which is caught, so missing files also give null.
     */
    public static JSONArray loadJSONArrayFromInternalStorage(Context context, String path, String fileName) {
        JSONArray json = null;
        try {
            StringBuffer fileContents = loadFileFromInternalStorage(context, path, fileName);
            json = new JSONArray(fileContents.toString());
        } catch (Exception e) {
            e.printStackTrace();
            json = null;
        }

        return json;
    }

    /**
     * Returns null if the file cannot be opened; otherwise the caller owns the stream and must
     * close it.
     */
    public static FileInputStream getStreamFromInternalStorage(Context context, String path, String fileName) {
        FileInputStream fis = null;
        try {
            File file = new File(context.getFilesDir(), path + "/" + fileName);
            fis = new FileInputStream(file);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fis;
    }

    /**
     * Although the method declares checked exceptions, it catches and prints every exception
     * itself. A missing or unreadable file gives an empty buffer, and an error partway through
     * gives what was read so far. It reads 1024 chars at a time with the default charset.
     */
    public static StringBuffer loadFileFromInternalStorage(Context context, String path, String fileName) throws FileNotFoundException, IOException {
        int n;
        char[] buffer = new char[1024];
        BufferedReader bufferedReader;
        StringBuffer fileContents = new StringBuffer();

        try {
            File file = new File(context.getFilesDir(), path + "/" + fileName);
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));

            try {
                while ((n = bufferedReader.read(buffer)) > 0) {
                    fileContents.append(buffer, 0, n);
                }
            } finally {
                bufferedReader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileContents;
    }

    /**
     * The connect timeout is 10 s and the read timeout 5 s. An existing file is deleted only after
     * the input stream has opened. Returns the file, or null after logging the file name and
     * folder.
     */
    private static File downloadFileToStorage(Context context, String path, String fileName, String fileURL) {
        try {
            URL url = new URL(fileURL);
            URLConnection ucon = url.openConnection();
            ucon.setReadTimeout(5000);
            ucon.setConnectTimeout(10000);

            InputStream inputStream = ucon.getInputStream();
            BufferedInputStream bufferinstream = new BufferedInputStream(inputStream, 5 * 1024);
            try {
                File directory = new File(context.getFilesDir() + "/" + path);

                if (!directory.exists()) {
                    directory.mkdirs();
                }

                File file = new File(directory, fileName);
                if (file.exists()) {
                    file.delete();
                }

                file.createNewFile();

                FileOutputStream outputStream = new FileOutputStream(file);
                // complete becomes true only after every byte has been written and flushed, so any
                // earlier exception makes the finally block delete the partial file, leaving
                // nothing at the path.
                boolean complete = false;
                try {
                    byte[] data = new byte[5 * 1024];
                    int bytesRead = 0;
                    while ((bytesRead = bufferinstream.read(data)) != -1) {
                        outputStream.write(data, 0, bytesRead);
                    }

                    outputStream.flush();
                    complete = true;
                } finally {
                    outputStream.close();
                    if (!complete) {
                        file.delete();
                    }
                }

                return file;
            } finally {
                bufferinstream.close();
            }
        } catch (Exception e) {
            Log.e(FileLoader.class.getSimpleName(), "Failed to load file: " + fileName + " to folder: " + path);
        }

        return null;
    }
}
