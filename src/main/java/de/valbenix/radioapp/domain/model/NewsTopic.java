package de.valbenix.radioapp.domain.model;

import com.google.gson.annotations.SerializedName;

import de.valbenix.radioapp.domain.model.content.Image;

/**
 * Teaser of a news or topic article as delivered by the additional news and topics requests.
 * Gson maps the JSON key "images" onto image.
 */
public class NewsTopic {

    private int id;

    private String category;

    private int layout;

    @SerializedName("images")
    private Image image;

    private String headline;

    private String teasertext;

    public int getId() {
        return id;
    }

    public String getCategory() {
        return category;
    }

    public int getLayout() {
        return layout;
    }

    public Image getImage() {
        return image;
    }

    public String getHeadline() {
        return headline;
    }

    public String getTeasertext() {
        return teasertext;
    }
}
