/*
 * Result of the Augenzeugen request: a content list read from the JSON key content, plus staggered
 * gallery fields that are set apart from parsing.
 */
package de.valbenix.radioapp.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import de.valbenix.radioapp.api.deserializer.AugenzeugenResponseDeserializer;
import de.valbenix.radioapp.domain.model.content.base.ContentElement;
import de.valbenix.radioapp.domain.model.content.staggered_gallery.StaggeredGalleryMetaDataSectionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson converts this type with AugenzeugenResponseDeserializer instead of its reflective field
 * mapping.
 */
@JsonAdapter(AugenzeugenResponseDeserializer.class)
public class AugenzeugenDataResponse {

    @Expose(deserialize = false, serialize = false)
    public StaggeredGalleryMetaDataSectionModel staggeredGalleryMetaDataSectionModel;
    @Expose(deserialize = false, serialize = false)
    public int staggeredGalleryOffset = 0;
    @Expose(deserialize = false, serialize = false)
    public int staggeredGallerySize = 0;
    @SerializedName("content")
    public List<ContentElement> contentElements = new ArrayList<>();
}
