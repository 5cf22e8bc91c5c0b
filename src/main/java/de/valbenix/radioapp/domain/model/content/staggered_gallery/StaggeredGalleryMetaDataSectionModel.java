/*
 * Holds a gallery's "imagesUri" URL and a tracking label.
 */
package de.valbenix.radioapp.domain.model.content.staggered_gallery;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StaggeredGalleryMetaDataSectionModel {

    public static final String FIELD_IMAGEURL = "imagesUri";


    @SerializedName(FIELD_IMAGEURL)
    public String metaDataUrl;

    /**
     * Skipped both ways only when Gson is built to require Expose.
     */
    @Expose(serialize = false, deserialize = false)
    public String trackingLabel = "";
}
