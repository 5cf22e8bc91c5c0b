/*
 * Model for a gallery of pictures with metadata and a tracking label. The JsonAdapter annotation
 * makes Gson read it through StaggeredGalleryContentElementDeserializer instead of plain field
 * reflection.
 */
package de.valbenix.radioapp.domain.model.content.staggered_gallery;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import de.valbenix.radioapp.api.deserializer.StaggeredGalleryContentElementDeserializer;
import de.valbenix.radioapp.domain.model.content.base.ContentElement;

import java.util.ArrayList;
import java.util.List;

@JsonAdapter(StaggeredGalleryContentElementDeserializer.class)
public class StaggeredGalleryContentElement extends ContentElement {
    public static String TYPE = "flowgallery";

    public static final String FIELD_METADATA = "metadata";
    public static final String FIELD_PICTURES = "pictures";
    public static final String FIELD_TRACKING_LABEL = "trackingName";

    /**
     * These fields start as an empty string, an empty metadata object and an empty list, so all
     * are non-null after construction.
     */
    @SerializedName(FIELD_TRACKING_LABEL)
    public String googleAnalyticsTrackingLabel = "";

    @SerializedName(FIELD_METADATA)
    public StaggeredGalleryMetaDataSectionModel metaDataSectionModel = new StaggeredGalleryMetaDataSectionModel();


    @SerializedName(FIELD_PICTURES)
    public List<StaggeredPictureContentElement> staggeredPictureContentElements = new ArrayList<>();


}
