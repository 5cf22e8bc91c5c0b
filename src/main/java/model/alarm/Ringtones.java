/*
 * Lazily loads a list of ringtone names and paths from a JSON asset, once per process, and answers
 * lookups by name against it. The singleton and the list are both created with double-checked
 * locking. Every public lookup calls ensureRingtonesSet first, so the asset name passed on the
 * first call decides the content and later names are ignored.
 */
package model.alarm;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.valbenix.radioapp.util.FileUtil;

public class Ringtones {
	
	private static final String TAG = Ringtones.class.getSimpleName();
	private static Ringtones instance = null;
	private List<RingtoneVO> ringtones = null;
	
	private Ringtones() {		
	}
	
	public static Ringtones getInstance() {
		
		if (instance == null) {
			synchronized (Ringtones.class) {
				if (instance == null) {
					instance = new Ringtones();
				}
			}			
		}
		
		return instance;
	}	
	
	public List<RingtoneVO> getRingtones(Context ctx, String ringtonesInfoJsonAssetFileName) {
		ensureRingtonesSet(ctx, ringtonesInfoJsonAssetFileName);
		return ringtones;
	}
	
	private void ensureRingtonesSet(Context ctx, String ringtonesInfoJsonAssetFileName) {
		if (ringtones == null) {
			synchronized (this) {
				if (ringtones == null) {
					ringtones = loadRingtoneInfoFromAssets(ctx, ringtonesInfoJsonAssetFileName);
				}
			}			
		}
	}
	
	/**
	 * Expects a JSON array of objects with "name" and "path" strings. An IO or JSON error is only
	 * logged, and whatever was parsed before it, possibly nothing, is returned and cached, so the
	 * load is not retried.
	 */
	private List<RingtoneVO> loadRingtoneInfoFromAssets(Context ctx, String ringtonesInfoJsonAssetFileName) {
		Log.i(TAG, "Loading channel info from assets");
		List<RingtoneVO> ringtones = new ArrayList<RingtoneVO>();
		try {
			String json = new String(FileUtil.readFileFromAssets(ctx, ringtonesInfoJsonAssetFileName));
			JSONArray ret = new JSONArray(json);
			
	        for (int i = 0; i < ret.length(); i++) {
	        	JSONObject joRingtone = ret.getJSONObject(i);
	        	String name = joRingtone.getString("name");
	        	String path = joRingtone.getString("path");
	        	
	        	RingtoneVO ringtone = new RingtoneVO(name, path);
	        	ringtones.add(ringtone);
	        }

		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
		return ringtones;
	}
	
	/**
	 * A null name or no match yields null; when names repeat, the first one in file order wins.
	 */
	public RingtoneVO getRingtoneByName(Context ctx, String ringtonesInfoJsonAssetFileName, String name) {
		ensureRingtonesSet(ctx, ringtonesInfoJsonAssetFileName);
		if (name != null) {
			for (RingtoneVO ringtoneVO : ringtones) {
				if (name.equals(ringtoneVO.getName())) {
					return ringtoneVO;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns 0 both for the first ringtone and for a null or unknown name, so a miss falls back
	 * to the first position.
	 */
	public int getRingtoneIndexByName(Context ctx, String ringtonesInfoJsonAssetFileName, String name) {
		ensureRingtonesSet(ctx, ringtonesInfoJsonAssetFileName);
		if (name != null) {
			int idx = 0;
			for (RingtoneVO ringtoneVO : ringtones) {
				if (name.equals(ringtoneVO.getName())) {
					return idx;
				}
				idx++;
			}
		}
		return 0;
	}	
}
