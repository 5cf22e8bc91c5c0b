/*
 * Carries three Uri sizes (big, medium, small) and a caption for one extra picture. The caption
 * starts as empty text, but all three Uris stay null until their setters run, so callers must
 * check each size before using it.
 */
package de.valbenix.radioapp.model.news;

import android.net.Uri;

public class AdditionalPicturesVO {

    private Uri big, medium, small;
    private String caption;

    public AdditionalPicturesVO() {
        caption = "";
    }

    public Uri getSmall() {
        return small;
    }

    public void setSmall(Uri small) {
        this.small = small;
    }

    public Uri getMedium() {
        return medium;
    }

    public void setMedium(Uri medium) {
        this.medium = medium;
    }

    public Uri getBig() {
        return big;
    }

    public void setBig(Uri big) {
        this.big = big;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

}
