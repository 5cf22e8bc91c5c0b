/*
 * Describes one news teaser: numeric id, category, layout number, headline, a scaled image and
 * teaser text. Each field starts with a default of zero, empty text or a fresh ScaledImageVO. An
 * item built from partial JSON therefore has no null fields unless a setter passes null.
 */
package de.valbenix.radioapp.model.news;

import com.google.gson.annotations.SerializedName;

import de.valbenix.radioapp.model.ScaledImageVO;

public class NewsItemVO {

    private int id = 0;
    private String category = "";
    private int layout = 0;
    private String headline = "";
    /**
     * Gson maps the JSON key images onto this single field; NewsItemDAO reads the same key by
     * hand.
     */
    @SerializedName("images")
    private ScaledImageVO image = new ScaledImageVO();
    private String teasertext = "";

    public NewsItemVO() {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public ScaledImageVO getImage() {
        return image;
    }

    public void setImage(ScaledImageVO image) {
        this.image = image;
    }

    public String getTeasertext() {
        return teasertext;
    }

    public void setTeasertext(String teasertext) {
        this.teasertext = teasertext;
    }


}
