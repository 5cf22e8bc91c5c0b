/*
 * Holds three image URLs that Gson maps from the big, medium and small keys, and returns one of
 * them for a requested size.
 */
package de.valbenix.radioapp.domain.model.content;

import com.google.gson.annotations.SerializedName;

import de.valbenix.radioapp.model.ScaledImageVO;

public class Image {
    @SerializedName("big")
    public String bigUrl;

    @SerializedName("medium")
    public String mediumUrl;

    @SerializedName("small")
    public String smallUrl;

    public String getUrl(ScaledImageVO.ImageSize imageSize) {

        // Any size other than SMALL or BIG, including the teaser sizes, falls back to the medium
        // URL; a null size throws at the switch.
        switch (imageSize){
            case SMALL:
                return smallUrl;

            case BIG:
                return bigUrl;

            case MEDIUM:
            default:
                return mediumUrl;
        }
    }
}
