/*
 * Builds a GalleryVO from gallery JSON in two ways: deserialize reads Gson trees, and loadFromJSON
 * reads org.json objects, loading images through ScaledImageDAO for a channel. Both accept the
 * image either nested under "image" or as flat "small", "medium" or "big" keys on the gallery
 * object itself.
 */
package de.valbenix.radioapp.api.deserializer;

import android.content.Context;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import de.valbenix.radioapp.model.augenzeugen.GalleryVO;
import de.valbenix.radioapp.model.dao.ScaledImageDAO;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryVODeserializer implements JsonDeserializer<GalleryVO> {

	@Override
	public GalleryVO deserialize(JsonElement jsonGallery, Type arg1, JsonDeserializationContext arg2) throws JsonParseException {
		JsonObject galleryJsonObject = jsonGallery.getAsJsonObject();
		GalleryVO gallery = new GalleryVO();
		// Missing or JSON-null text fields are set to null here, whereas loadFromJSON sets them to
		// "".
		gallery.setTitle(DeserializerUtils.getOptionalString(galleryJsonObject, TITLE));
		gallery.setVisibleDate(DeserializerUtils.getOptionalString(galleryJsonObject, VISIBLE_DATE));
		gallery.setCopyright(DeserializerUtils.getOptionalString(galleryJsonObject, COPYRIGHT));
		gallery.setDescription(DeserializerUtils.getOptionalString(galleryJsonObject, DESCRIPTION));
		if(galleryJsonObject.has(IMAGE)) {
			gallery.setImage(ImageVODeserializer.loadFromJson(galleryJsonObject.get(IMAGE).getAsJsonObject()));
		}
		// Checked after the nested image, so when both forms are present the flat keys win.
		if(galleryJsonObject.has(SMALL) || galleryJsonObject.has(MEDIUM) || galleryJsonObject.has(BIG)) {
			gallery.setImage(ImageVODeserializer.loadFromJson(galleryJsonObject));
		}
		return gallery;
	}

	private static final String TITLE = "title";
	private static final String VISIBLE_DATE = "visibleDate";
	private static final String COPYRIGHT = "copyright";
	private static final String DESCRIPTION = "description";
	private static final String IMAGE = "image";
    private static final String SMALL = "small";
    private static final String MEDIUM = "medium";
    private static final String BIG = "big";

	public static GalleryVO loadFromJSON(Context context,JSONObject jsonGallery,String channelId) throws JSONException {
		GalleryVO gallery = new GalleryVO();
		if(jsonGallery.has(IMAGE)) {
			// A new ScaledImageDAO is created for each image form, bound to the given channel id.
			gallery.setImage(new ScaledImageDAO(context,channelId).loadFromJSON(jsonGallery.getJSONObject(IMAGE)));
		}
		
		// As in deserialize, flat keys are applied second and replace a nested image.
		if(jsonGallery.has(SMALL) || jsonGallery.has(MEDIUM) || jsonGallery.has(BIG)) {
			gallery.setImage(new ScaledImageDAO(context,channelId).loadFromJSON(jsonGallery));
		}
		gallery.setTitle(jsonGallery.optString(TITLE,""));
		gallery.setVisibleDate(jsonGallery.optString(VISIBLE_DATE,""));
		gallery.setCopyright(jsonGallery.optString(COPYRIGHT,""));
		gallery.setDescription(jsonGallery.optString(DESCRIPTION,""));
		return gallery;
	}
}
