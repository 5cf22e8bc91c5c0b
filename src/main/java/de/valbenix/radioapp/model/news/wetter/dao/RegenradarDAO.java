/*
 * Parses the rain radar JSON into a RegenradarVO. Each referenced image URL is passed to
 * FileLoader.checkoutFile for the wetter folder, and only the file name, the text after the last
 * slash, is stored in the result.
 */
package de.valbenix.radioapp.model.news.wetter.dao;

import android.content.Context;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.dao.DownloadableDAO;
import de.valbenix.radioapp.model.news.wetter.RegenradarVO;
import de.valbenix.radioapp.util.FileLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegenradarDAO extends DownloadableDAO<RegenradarVO> {
	
	private final String BACKGROUND = "background";
	private final String FRAMES = "frames";
	private final String IMAGE_FOLDER = "wetter";
	
	private String downloadURL;
	
	// -1 loads all frames
	private int amountOfFramesToDownload = -1;
	
	/**
	 * Delegates with the default frame limit of -1.
	 */
	public RegenradarDAO(Context context, boolean forTablet) {
		this(context, forTablet, -1);
	}

	/**
	 * Picks the tablet or the phone radar URL from string resources, leaving it null when the
	 * context is null, and stores the frame limit as given.
	 */
	public RegenradarDAO(Context context, boolean forTablet, int amountOfFramesToDownload) {
		super(context, forTablet);
		
		if(forTablet) {
			if(context != null) {
				this.downloadURL = context.getResources().getString(R.string.NACHRICHTEN_WETTER_REGENRADAR_TABELT_URL);
			}
		} else {
			if(context != null) {
				this.downloadURL = context.getResources().getString(R.string.NACHRICHTEN_WETTER_REGENRADAR_PHONE_URL);
			}
		}
		
		this.amountOfFramesToDownload = amountOfFramesToDownload;
	}
	
	
	@Override
	public String getDownloadUrl() {
		return this.downloadURL;
	}

	@Override
	public RegenradarVO loadFromJSON(JSONObject jsonObject) throws JSONException {
		
		RegenradarVO result = new RegenradarVO();
		
		if(jsonObject.has(BACKGROUND)) {
			// Splitting on slashes and taking the last piece gives the file name: for a value
			// a/b/bg.png that is bg.png, which becomes both the local name handed to checkoutFile
			// and the stored value. A value without a slash is used whole.
			String[] backgroundUrl = jsonObject.getString(BACKGROUND).split("/");
			FileLoader.checkoutFile(this.getContext(), jsonObject.getString(BACKGROUND), IMAGE_FOLDER, backgroundUrl[backgroundUrl.length-1]);
			result.setBackground(backgroundUrl[backgroundUrl.length-1]);
		}
		
		if(jsonObject.has(FRAMES)) {
			
			JSONArray frames = jsonObject.getJSONArray(FRAMES);
			List<String> list = new ArrayList<String>();
			for(int i=0; i < frames.length(); ++i) {
				// The loop stops once i reaches the limit, so a limit of 3 keeps frames 0 to 2 and
				// a limit of 0 keeps none. -1, or any other negative value, never matches, so
				// every frame is loaded.
				if (i == this.amountOfFramesToDownload) {
					break;
				}
				
				String[] url = frames.getString(i).split("/");
				FileLoader.checkoutFile(this.getContext(), frames.getString(i), IMAGE_FOLDER, url[url.length-1]);
				list.add(url[url.length-1]);
			}

			// The built list replaces the result's frames even when it is empty; without a frames
			// key, getFrames later creates a fresh empty list.
			result.setFrames(list);
		}
		
		return result;
	}


	@Override
	public String getContainingElementName() {
		return null;
	}
}
