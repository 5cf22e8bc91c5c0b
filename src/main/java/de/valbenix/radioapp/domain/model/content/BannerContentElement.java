/*
 * A content element that adds one advertisement category string to the base element; the string
 * stays null until setAdvertisementCategory is called.
 */
package de.valbenix.radioapp.domain.model.content;

import de.valbenix.radioapp.domain.model.content.base.ContentElement;

public class BannerContentElement extends ContentElement {

    private String advertisementCategory;

    public BannerContentElement() {
    }


    public String getAdvertisementCategory() {
        return advertisementCategory;
    }

    public void setAdvertisementCategory(String advertisementCategory) {
        this.advertisementCategory = advertisementCategory;
    }

}
