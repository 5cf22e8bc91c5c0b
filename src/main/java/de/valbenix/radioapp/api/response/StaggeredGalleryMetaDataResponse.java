/*
 * Result holding a list of content elements, built by
 * StaggeredGalleryMetaDataResponseDeserializer; the list starts empty, so it is not null unless
 * reassigned.
 */
package de.valbenix.radioapp.api.response;

import com.google.gson.annotations.JsonAdapter;

import de.valbenix.radioapp.api.deserializer.StaggeredGalleryMetaDataResponseDeserializer;
import de.valbenix.radioapp.domain.model.content.base.ContentElement;

import java.util.ArrayList;
import java.util.List;

@JsonAdapter(StaggeredGalleryMetaDataResponseDeserializer.class)
public class StaggeredGalleryMetaDataResponse {
    public List<ContentElement> itemList = new ArrayList<>();
}
