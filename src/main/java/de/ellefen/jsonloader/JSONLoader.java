/*
 * Fetches JSON text through one process-wide JSONLoaderClient and parses it into a JSONObject or
 * JSONArray, returning null instead of throwing on any failure. init must run first: with no
 * client the get call throws NullPointerException, which the broad catch turns into a null result.
 */
package de.ellefen.jsonloader;

import android.util.Log;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONLoader {
	public static final String TAG = "JSONLoader";

	public static final String ERROR_NO_HASH_FOUND = "ERROR_NO_HASH_FOUND";


	/**
	 * Static, so every loader instance shares it and each init call replaces it.
	 */
	public static JSONLoaderClient client;


	public static void init(JSONLoaderClient client) {
		JSONLoader.client = client;
	}


	/**
	 * Gets JSONObject by URL
	 *
	 * @param url
	 */
	public JSONObject getJSONObjectFromURL(String url) {
		return this.downloadJSONObjectFromURL(url);
	}

	/**
	 * Gets JSONArray by URL
	 *
	 * @param url
	 */
	public JSONArray getJSONArrayFromURL(String url) {

		return this.downloadJSONArrayFromURL(url);

	}

	/**
	 * Downloads json data through the client
	 *
	 * @param url
	 * @return the parsed object, or null on any error
	 */
	private JSONObject downloadJSONObjectFromURL(String url) {

		// A null url returns null without calling the client; the array variant has no such check
		// and passes null on.
		if (url == null) return null;

		try {

			String json = this.client.get(url);


			// Text that is not a JSON object, for example "[1]", throws JSONException here and
			// ends in a null result.
			return new JSONObject(json);

		} catch (IOException e) {
			Log.e(TAG, "IOException > " + e);
		} catch (JSONException e) {
			Log.e(TAG, "JSONException > " + e);
		} catch (Exception e) {
			Log.e(TAG, "Unknown Exception > " + e);
		}

		return null;
	}

	private JSONArray downloadJSONArrayFromURL(String url) {

		try {
			String json = this.client.get(url);

			return new JSONArray(json);

		} catch (IOException e) {
			// The array variant prints stack traces instead of logging under TAG, but likewise
			// returns null.
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
