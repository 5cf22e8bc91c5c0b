/*
 * Turns a social-media JSON object into a SocialMediaVO, either through Gson's deserializer hook
 * or through the static org.json helper. Both paths apply the same rules: count is stored only
 * when it is at least 2, headline is copied, and the four share URLs are read from an optional
 * nested "urls" object. Missing URL keys become empty strings in both paths, so callers see the
 * same values whichever parser produced the object.
 */
package de.valbenix.radioapp.model.socialmedia;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class SocialMediaVODeserializer implements JsonDeserializer<SocialMediaVO> {

	@Override
	public SocialMediaVO deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
		final JsonObject jObject = json.getAsJsonObject();
		SocialMediaVO vo = new SocialMediaVO();
		// A missing "count" maps to -1 so the threshold check below treats it like any too-small
		// value; e.g. count 1 or no count leaves the VO's count untouched.
		int i = jObject.has("count") ? jObject.get("count").getAsInt() : -1;
		if (i >= 2) {
			vo.setCount(i);
		}
		// Unlike loadFromJson, headline is read without a fallback here, so the key must be
		// present for getAsString to be reachable.
		vo.setHeadline(jObject.get("headline").getAsString());
		// The instanceof test covers an absent key, a JSON null and a non-object value at once; in
		// every such case all URL setters are skipped.
		JsonObject urls = jObject.get("urls") instanceof JsonObject ? (JsonObject) jObject.get("urls") : null;
		if (urls != null) {
			vo.setCommonUrl(optString(urls, "common"));
			vo.setFacebookUrl(optString(urls, "facebook"));
			vo.setTwitterUrl(optString(urls, "twitter"));
			vo.setWhatsappUrl(optString(urls, "whatsapp"));
		}
		return vo;
	}

	/**
	 * Returns an empty string for an absent key or an explicit JSON null, matching org.json's
	 * optString default so both parsing paths agree.
	 */
	private static String optString(final JsonObject object, final String key) {
		JsonElement element = object.get(key);
		return element != null && !element.isJsonNull() ? element.getAsString() : "";
	}

	/**
	 * Make json object to social media vo
	 */
	public static SocialMediaVO loadFromJson(JSONObject object) {
		if (object == null) {
			return null;
		}
		SocialMediaVO vo = new SocialMediaVO();

		// Same -1 sentinel as the Gson path, so a missing count never passes the >= 2 test.
		int i = object.optInt("count", -1);
		if (i >= 2) {
			vo.setCount(i);
		}
		vo.setHeadline(object.optString("headline"));
		JSONObject urls = object.optJSONObject("urls");
		if (urls != null) {
			vo.setCommonUrl(urls.optString("common"));
			vo.setFacebookUrl(urls.optString("facebook"));
			vo.setTwitterUrl(urls.optString("twitter"));
			vo.setWhatsappUrl(urls.optString("whatsapp"));
		}
		return vo;
	}

}
