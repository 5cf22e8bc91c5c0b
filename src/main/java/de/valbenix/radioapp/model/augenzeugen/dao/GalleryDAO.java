/*
 * Wraps gallery parsing in the DAO interface. loadFromJSON passes the context, the JSON object and
 * the image folder fixed at construction to GalleryVODeserializer and returns its result
 * unchanged.
 */
package de.valbenix.radioapp.model.augenzeugen.dao;

import android.content.Context;

import de.valbenix.radioapp.api.deserializer.GalleryVODeserializer;
import de.valbenix.radioapp.model.augenzeugen.GalleryVO;
import de.valbenix.radioapp.model.dao.BaseDAO;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryDAO extends BaseDAO<GalleryVO> {

	private String imageFolder;
	
	public GalleryDAO(Context applicationContext, String imageFolder) {
		super(applicationContext);
		this.imageFolder = imageFolder;
	}
	
	@Override
	@Deprecated
	public GalleryVO loadFromJSON(JSONObject jsonObject) throws JSONException {
		return GalleryVODeserializer.loadFromJSON(getContext(), jsonObject, this.imageFolder);
	}

}
