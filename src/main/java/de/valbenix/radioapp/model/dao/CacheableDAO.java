/*
 * Caches a downloaded JSON object keyed by a content hash rather than by time. loadJSONObject asks
 * the server for a hash of the current data and compares it with the hash CacheConfiguration
 * remembers for getCacheElementName(). Only when they differ does it download the full JSON and
 * store it in the cache folder; offline, it reads the stored file instead. It also sets three
 * flags describing how the last load went, which callers read through the getters after getData.
 * The static readCacheFile and writeCacheFile helpers work on files directly in the app's files
 * directory.
 */
package de.valbenix.radioapp.model.dao;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;

import de.ellefen.jsonloader.JSONLoader;
import de.valbenix.radioapp.configuration.CacheConfiguration;
import de.valbenix.radioapp.util.FileLoader;
import de.valbenix.radioapp.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CacheableDAO<TData> extends DownloadableDAO<TData> {

    private static final String TAG = CacheableDAO.class.getSimpleName();
    protected static final String CACHE_FOLDER = "cache";
    /**
     * These three flags are reset at the start of every loadJSONObject call, so they describe only
     * the most recent load.
     */
    private boolean isLoadedFromCacheBecauseOffline;
    private boolean isDownloadSuccessful;
    private boolean isCachedElementStillValid;

    /**
     * Fixed at construction. When it is false, no hash is requested and only the cached file is
     * used.
     */
    private boolean isOnline = true;
    /**
     * Holds the hash from the server or the one passed in via setHash. Once it is non-empty,
     * downloadHash reuses it instead of requesting again.
     */
    private String hash;

    public CacheableDAO(Context context, Boolean isTablet, boolean isOnline) {
        super(context, isTablet);
        this.isOnline = isOnline;
    }

    /**
     * Writes json.toString() to a file named filename directly under getFilesDir() and returns
     * false on an IOException. The writer is also closed in finally, so a failing write does not
     * leave the stream open.
     */
    public static boolean writeCacheFile(Context context, String filename, JSONObject json) {
        boolean result = true;
        File path = context.getFilesDir();
        File file = new File(path, filename);
        BufferedWriter output = null;
        try {
            FileWriter fw = new FileWriter(file);
            output = new BufferedWriter(fw);
            output.write(json.toString());
            output.close();
        } catch (IOException e) {
            result = false;
            e.printStackTrace();
        } finally {
            closeQuietly(output);
        }
        return result;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.e(TAG, "closeQuietly", e);
            }
        }
    }

    /**
     * Reads the whole file line by line, joining lines with newline characters, and parses the
     * text as a JSONObject. A read error or text that is not a JSON object yields null.
     */
    public static JSONObject readCacheFile(Context context, String filename) {
        JSONObject json = null;

        String content = "";
        File path = context.getFilesDir();
        File file = new File(path, filename);

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line = "";

            while ((line = reader.readLine()) != null) {
                content += line + "\n";
            }
            reader.close();
        } catch (IOException e) {
            Log.e(TAG, "readCacheFile", e);
            content = null;
        } finally {
            closeQuietly(reader);
        }

        try {
            if (content != null) {
                json = new JSONObject(content);
            }
        } catch (JSONException e) {
            Log.e(TAG, "readCacheFile", e);
            json = null;
        }

        return json;
    }

    /**
     * Example: an element name of stations gives the file name stations.json.
     */
    protected String getCacheFileName() {
        return getCacheElementName() + ".json";
    }

    /**
     * The query parameter getHash=true is appended after any existing parameters of the download
     * URL. A null download URL is parsed as an empty string, so the result is then only that
     * query.
     */
    public String getHashUrl() throws MalformedURLException {
        String hashUrl = null;
        String requestUrl = getDownloadUrl();
        Uri uri = Uri.parse(requestUrl == null ? "" : requestUrl);
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("getHash", "true");
        hashUrl = builder.toString();
        return hashUrl;
    }

    public abstract String getCacheElementName();

    /**
     * Download Datasets as JSON from the Internet or fetch the latest version from the Cache. The data will be
     * converted via loadFromJSON(JSONObject).
     *
     * @return The Dataset or null if no Dataset could be downloaded.
     */
    @Nullable
    public TData getData() {
        TData data = null;
        // Parsing goes through DownloadableDAO.getData(JSONObject), which also returns null when a
        // containing element name is set but missing from the object.
        JSONObject json = loadJSONObject();

        if (json != null) {
            try {
                data = super.getData(json);
            } catch (JSONException e) {
                android.util.Log.e(TAG, "getData", e);
            }
        }

        return data;
    }

    public boolean isLoadedFromCacheBecauseOffline() {
        return isLoadedFromCacheBecauseOffline;
    }

    public boolean isDownloadSuccessful() {
        return isDownloadSuccessful;
    }

    public boolean isCachedElementStillValid() {
        return isCachedElementStillValid;
    }

    @Nullable
    protected JSONObject loadJSONObject() {
        isLoadedFromCacheBecauseOffline = false;
        isDownloadSuccessful = false;
        isCachedElementStillValid = false;
        if (getDownloadUrl() == null)
            return null;
        boolean checkForCaching = getIsOnline();
        String hash = "";

        // downloadHash may return null. Because equalsIgnoreCase(null) is false, a missing hash
        // counts as a mismatch and triggers a download. Offline, the stored hash is compared
        // against the empty string instead.
        if (checkForCaching)
            hash = downloadHash();

        CacheConfiguration config = new CacheConfiguration();
        isCachedElementStillValid = config.getCachedHash(getCacheElementName()).equalsIgnoreCase(hash);
        JSONObject json;

        if (checkForCaching && !isCachedElementStillValid) {
            String url = getDownloadUrl();
            JSONLoader finder = new de.ellefen.jsonloader.JSONLoader();
            json = finder.getJSONObjectFromURL(url);
            isDownloadSuccessful = FileLoader.saveJSONInStorage(getApplicationContext(), CACHE_FOLDER, getCacheFileName(), json);
            // The new hash is stored only after the file was saved, so hash and file on disk stay
            // consistent. A failed save keeps the old hash and the next call tries again.
            if (isDownloadSuccessful) {
                config.setCachedHash(getCacheElementName(), hash);
                config.store();
            }
        } else {
            json = FileLoader.loadJSONFromInternalStorage(getApplicationContext(), CACHE_FOLDER, getCacheFileName());
            // Reading from the cache counts as a successful download only when the hash check
            // passed and the file could be read. The offline flag is set only when this branch ran
            // without a hash request and found a file.
            isDownloadSuccessful = isCachedElementStillValid && json != null;
            isLoadedFromCacheBecauseOffline = !checkForCaching && json != null;
        }

        Log.i(getClass().getSimpleName(), "isDownloadSuccessful = " + isDownloadSuccessful + " / isCachedElementStillValid = " + isCachedElementStillValid + " / isLoadedFromCacheBecauseOffline = " + isLoadedFromCacheBecauseOffline);
        return json;
    }

    @Nullable
    protected String downloadHash() {
        if (this.hash != null && !this.hash.equalsIgnoreCase("")) {
            Log.d("Requests", "using passed hash: " + this.hash + ". no need to download.");
            return this.hash;
        }

        if (getDownloadUrl() == null) {
            return null;
        }

        try {
            String hash = client.requestString(getHashUrl());
            if (hash != null) {
                this.hash = hash.replace("\"", "");
            }
        } catch (MalformedURLException e) {
            Log.e(TAG, "readCacheFile", e);
        }

        return this.hash;
    }

    public boolean getIsOnline() {
        return isOnline;
    }

    public String getHash() {
        return hash;
    }

    /**
     * A non-empty hash set here makes downloadHash skip the network request.
     */
    public void setHash(String hash) {
        this.hash = hash;
    }
}
