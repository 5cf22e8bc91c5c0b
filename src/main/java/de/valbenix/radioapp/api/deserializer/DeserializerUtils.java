package de.valbenix.radioapp.api.deserializer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class DeserializerUtils {

	/**
	 * Returns null, if the tag is not in the jsonObject or holds the null value.
	 */
	public static String getOptionalString(JsonObject jsonObject, String tag) {
		if(jsonObject.has(tag)) {
			JsonElement jsonValue = jsonObject.get(tag);
			if(!jsonValue.isJsonNull()) {
				// Numbers and booleans come back as their text; an object or array value throws.
				return jsonValue.getAsString();
			}
		}
		return null;
	}
}
