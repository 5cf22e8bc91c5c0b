package de.valbenix.radioapp.domain.model.content.staggered_gallery;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import de.valbenix.radioapp.domain.model.content.Image;
import de.valbenix.radioapp.domain.model.content.SocialMediaContentModel;
import de.valbenix.radioapp.domain.model.content.base.ContentElement;

import java.util.concurrent.atomic.AtomicBoolean;

public class StaggeredPictureContentElement extends ContentElement {
    public static final String FIELD_IMAGE = "image";
    public static final String FIELD_SOCIAL = "social";
    public static final String FIELD_IMAGE_KEY = "imageid";
    public static final String FIELD_ASPECT_RATIO = "ratio";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_DESCRIPTION = "description";
    public static final String FIELD_VISIBLE_DATE = "visibleDate";
    public static final String FIELD_COPYRIGHT = "copyright";

    @SerializedName(FIELD_IMAGE_KEY)
    public String imageId;

    @SerializedName(FIELD_TITLE)
    public String title;

    @SerializedName(FIELD_VISIBLE_DATE)
    public String visibleDate;

    @SerializedName(FIELD_COPYRIGHT)
    public String copyright;

    @SerializedName(FIELD_DESCRIPTION)
    public String description;

    /**
     * The ratio is kept as the raw JSON string; no parsing happens here.
     */
    @SerializedName(FIELD_ASPECT_RATIO)
    public String aspectedRatio;

    /**
     * An AtomicBoolean, so the flag can be flipped and read across threads without locking; it is
     * outside equals and hashCode.
     */
    @Expose
    public AtomicBoolean transitionState = new AtomicBoolean(false);

    /**
     * Image and social data start as empty objects, so they are non-null unless JSON sets them to
     * null.
     */
    @SerializedName(FIELD_IMAGE)
    public Image image = new Image();

    @SerializedName(FIELD_SOCIAL)
    public SocialMediaContentModel socialMediaContentModel = new SocialMediaContentModel();

    /**
     * Returns imageId directly, with none of the base class's UUID fallback, so the result is null
     * when the JSON had no "imageid".
     */
    @Override
    public String getUniqueID() {
        return imageId;
    }

    /**
     * Compares the eight picture fields null-safely; base fields such as headline, identifier and
     * type, and transitionState, play no part.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        StaggeredPictureContentElement that = (StaggeredPictureContentElement) o;

        if (imageId != null ? !imageId.equals(that.imageId) : that.imageId != null) {
            return false;
        }
        if (title != null ? !title.equals(that.title) : that.title != null) {
            return false;
        }
        if (visibleDate != null ? !visibleDate.equals(that.visibleDate) : that.visibleDate != null) {
            return false;
        }
        if (copyright != null ? !copyright.equals(that.copyright) : that.copyright != null) {
            return false;
        }
        if (description != null ? !description.equals(that.description) : that.description != null) {
            return false;
        }
        if (image != null ? !image.equals(that.image) : that.image != null) {
            return false;
        }
        if (aspectedRatio != null ? !aspectedRatio.equals(that.aspectedRatio) : that.aspectedRatio
                != null) {
            return false;
        }
        return socialMediaContentModel != null
                ? socialMediaContentModel.equals(that.socialMediaContentModel)
                : that.socialMediaContentModel == null;
    }

    @Override
    public int hashCode() {
        // Combines the same eight fields as equals with the 31 multiplier, counting null as 0,
        // which keeps hashCode consistent with equals.
        int result = imageId != null ? imageId.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (visibleDate != null ? visibleDate.hashCode() : 0);
        result = 31 * result + (copyright != null ? copyright.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (image != null ? image.hashCode() : 0);
        result = 31 * result + (aspectedRatio != null ? aspectedRatio.hashCode() : 0);

        result = 31 * result + (socialMediaContentModel != null ? socialMediaContentModel.hashCode() : 0);

        return result;
    }

    /**
     * True when image is null or its smallUrl is null, meaning no small image URL is present to
     * show.
     */
    public boolean isPlaceholder() {
        return image == null || image.smallUrl == null;
    }

}
