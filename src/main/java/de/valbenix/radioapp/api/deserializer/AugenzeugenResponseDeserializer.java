/*
 * Turns a response's "content" array into an AugenzeugenDataResponse, choosing one content element
 * class for each array entry from the keys it carries. Entries that are not objects, or that match
 * no rule, are dropped, so the element list can be shorter than the array. The index of the
 * staggered gallery in the resulting list is stored alongside the elements.
 */
package de.valbenix.radioapp.api.deserializer;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import de.valbenix.radioapp.api.response.AugenzeugenDataResponse;
import de.valbenix.radioapp.domain.model.content.AugenzeugenActionButtonContentElement;
import de.valbenix.radioapp.domain.model.content.GalleryContentElement;
import de.valbenix.radioapp.domain.model.content.TeaserContentElement;
import de.valbenix.radioapp.domain.model.content.base.ContentElement;
import de.valbenix.radioapp.domain.model.content.staggered_gallery.StaggeredGalleryContentElement;

import java.lang.reflect.Type;

public class AugenzeugenResponseDeserializer implements
		JsonDeserializer<AugenzeugenDataResponse> {

	private final String FIELD_CONTENT = "content";
	private final String FIELD_SPECIAL_SECTION = "specialSection";
	private final String FIELD_GALLERY = "gallery";
	private final String FIELD_STAGGERED_GALLERY = "flowgallery";

	/**
	 * A plain Gson instance, so neither the passed context nor adapters registered on the calling
	 * Gson are used for the nested elements.
	 */
	private Gson gson = new Gson();

	@Override
	public AugenzeugenDataResponse deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		AugenzeugenDataResponse response = new AugenzeugenDataResponse();
		JsonObject jsonObject = json.getAsJsonObject();
		JsonArray contents = jsonObject.getAsJsonArray(FIELD_CONTENT);
		for (JsonElement contentElementJsonValue : contents) {
			if(contentElementJsonValue.isJsonObject()) {
				JsonObject contentElementJsonObject = contentElementJsonValue.getAsJsonObject();
				boolean isSpecialSection = contentElementJsonObject.has(FIELD_SPECIAL_SECTION);
                // Rules are tried in order, so an entry that passes the teaser check becomes a
                // teaser even if it also has "specialSection" or a gallery key.
                if(TeaserContentElement.validateJsonObject(contentElementJsonObject)) {
					response.contentElements.add(parseTeaserContentSection(contentElementJsonValue));
				} else if (isSpecialSection) {
					// A special section becomes an empty action button element; none of its fields
					// are read.
					response.contentElements.add(new AugenzeugenActionButtonContentElement());
				} else if(contentElementJsonObject.has(FIELD_GALLERY)){
					response.contentElements.add(parseGalleryContentElement(contentElementJsonValue));
				} else if(contentElementJsonObject.has(FIELD_STAGGERED_GALLERY)){
					ContentElement staggeredGallery = parseStaggeredGalleryContentElement(contentElementJsonValue);
					// The offset is the list size before adding, which is the index of this
					// element: with two elements already added it is 2. A later staggered gallery
					// overwrites it.
					response.staggeredGalleryOffset = response.contentElements.size();
					response.contentElements.add(staggeredGallery);
				}
            }
		}
		return response;
	}

	private ContentElement parseTeaserContentSection(JsonElement jsonElement) {
		return gson.fromJson(jsonElement, TeaserContentElement.class);
	}

	private ContentElement parseGalleryContentElement(JsonElement contentElementJsonValue) {
	    return gson.fromJson(contentElementJsonValue, GalleryContentElement.class);
    }

    private ContentElement parseStaggeredGalleryContentElement(JsonElement contentElementJsonValue) {
        return gson.fromJson(contentElementJsonValue, StaggeredGalleryContentElement.class);
    }

}
