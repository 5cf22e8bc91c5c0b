/*
 * Reads a JSON object whose keys are image ids and whose values are picture objects, and flattens
 * it into the response's itemList. Each key is written into its element's imageId, so the id is
 * kept even though it sits outside the value object; for example, {"p1": {...}} yields one element
 * with imageId "p1".
 */
package de.valbenix.radioapp.api.deserializer;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import de.valbenix.radioapp.api.response.StaggeredGalleryMetaDataResponse;
import de.valbenix.radioapp.domain.model.content.staggered_gallery.StaggeredPictureContentElement;

import java.lang.reflect.Type;
import java.util.Map;

public class StaggeredGalleryMetaDataResponseDeserializer implements JsonDeserializer<StaggeredGalleryMetaDataResponse> {

    private Gson gson = new Gson();

    @Override
    public StaggeredGalleryMetaDataResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        StaggeredGalleryMetaDataResponse response = new StaggeredGalleryMetaDataResponse();
        // The anonymous TypeToken subclass keeps the generic map type at runtime, so Gson builds
        // StaggeredPictureContentElement values instead of plain maps.
        Type mapType = new TypeToken<Map<String, StaggeredPictureContentElement>>(){}.getType();
        Map<String, StaggeredPictureContentElement> map = gson.fromJson(json, mapType);
        for (Map.Entry<String, StaggeredPictureContentElement> entry : map.entrySet()) {

            String photoKey = entry.getKey();
            StaggeredPictureContentElement contentElement = entry.getValue();
            contentElement.imageId = photoKey;
            response.itemList.add(contentElement);

        }
        return response;

    }
}
