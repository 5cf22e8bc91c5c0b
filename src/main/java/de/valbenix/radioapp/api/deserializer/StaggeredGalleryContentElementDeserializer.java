/*
 * Turns one staggered-gallery JSON object into a StaggeredGalleryContentElement. The top-level id,
 * headline and trackingName are copied as strings when present. A nested object under the key
 * StaggeredGalleryContentElement.TYPE supplies the metadata section and the picture list. Those
 * nested parts are mapped by a plain Gson instance, so adapters registered on the calling context
 * are not applied to them.
 */
package de.valbenix.radioapp.api.deserializer;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import de.valbenix.radioapp.domain.model.content.staggered_gallery.StaggeredGalleryContentElement;
import de.valbenix.radioapp.domain.model.content.staggered_gallery.StaggeredGalleryMetaDataSectionModel;
import de.valbenix.radioapp.domain.model.content.staggered_gallery.StaggeredPictureContentElement;

import java.lang.reflect.Type;

/**
 * GSON deserializer for {@link StaggeredGalleryContentElement} API responses.
 */
public class StaggeredGalleryContentElementDeserializer implements JsonDeserializer<StaggeredGalleryContentElement> {

    /**
     * Own Gson with default settings, reused for every call; the context parameter of deserialize
     * is never used.
     */
    private Gson gson = new Gson();

    @Override
    public StaggeredGalleryContentElement deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        StaggeredGalleryContentElement model = new StaggeredGalleryContentElement();
        JsonObject jsonObject = json.getAsJsonObject();



        // Each top-level key is optional; a missing key leaves that model field as the constructor
        // set it.
        if (jsonObject.has("id")) {
            model.identifier = jsonObject.get("id").getAsString();
        }

        if (jsonObject.has("headline")) {
            model.headline = jsonObject.get("headline").getAsString();
        }

        if (jsonObject.has("trackingName")) {
            model.googleAnalyticsTrackingLabel = jsonObject.get("trackingName").getAsString();
        }


        // Metadata and pictures are read only when nested under the type key; the same keys at the
        // top level are ignored.
        if (jsonObject.has(StaggeredGalleryContentElement.TYPE)) {

            JsonObject typeJsonObject = jsonObject.get(StaggeredGalleryContentElement.TYPE).getAsJsonObject();

            if (typeJsonObject.has("metadata")) {
                JsonObject metaDataJsonObject = typeJsonObject.get("metadata").getAsJsonObject();
                model.metaDataSectionModel = gson.fromJson(metaDataJsonObject, StaggeredGalleryMetaDataSectionModel.class);
            }

            if (typeJsonObject.has("pictures")) {

                JsonArray picturesJsonObject = typeJsonObject.get("pictures").getAsJsonArray();

                // Pictures are appended in array order; an empty array leaves the list as the
                // constructor created it.
                for (JsonElement pictureJsonElement : picturesJsonObject) {
                    StaggeredPictureContentElement pictureContentElement = gson.fromJson(pictureJsonElement, StaggeredPictureContentElement.class);
                    model.staggeredPictureContentElements.add(pictureContentElement);
                }
            }
        }

        return model;
    }
}
