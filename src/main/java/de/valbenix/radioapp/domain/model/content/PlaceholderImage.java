/*
 * Maps an image size and a content kind to a drawable resource id for placeholder images. Three
 * convenience methods fix the kind at 0, 1 or 2 and delegate to the two-argument method, which
 * holds all the branching.
 */
package de.valbenix.radioapp.domain.model.content;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.domain.model.content.base.ContentType;
import de.valbenix.radioapp.model.ScaledImageVO;

public class PlaceholderImage {

    public static int getPlaceHolderResource(ScaledImageVO.ImageSize imageSize) {
        return getPlaceHolderResource(imageSize, 0);
    }

    public static int getAudioPlaceHolderResource(ScaledImageVO.ImageSize imageSize) {
        return getPlaceHolderResource(imageSize, 1);
    }

    public static int getTeaserPlaceHolderResource(ScaledImageVO.ImageSize imageSize) {
        return getPlaceHolderResource(imageSize, 2);
    }

    // contentType: 0 = image, 1 = audio, 2 = teaser
    public static int getPlaceHolderResource(ScaledImageVO.ImageSize imageSize, @ContentType int contentType) {
        switch (imageSize){
            case SMALL:
                // Audio gets the same still image at both small and medium size; every other kind
                // gets that size's placeholder.
                return contentType == 1 ? R.drawable.standbild_audio : R.drawable.placeholder_small;
            case MEDIUM:
                return contentType == 1 ? R.drawable.standbild_audio : R.drawable.placeholder_medium;
            case BIG:
                if (contentType == 1) {
                    return R.drawable.standbild_audio_land;
                }
                // BIG is the only size that treats teasers apart: kind 2 gets the content-teaser
                // placeholder, audio gets the landscape still, and every other kind gets the big
                // placeholder.
                return contentType == 2 ? R.drawable.placeholder_content_teaser_big : R.drawable.placeholder_big;

            // The teaser sizes ignore contentType, so even audio gets the teaser placeholder here.
            case TEASER_SMALL:
                return R.drawable.placeholder_teaser_small;
            case TEASER_BIG:
                return R.drawable.placeholder_teaser_big;
            // A size without its own case is handled exactly like SMALL.
            default:
                return contentType == 1 ? R.drawable.standbild_audio : R.drawable.placeholder_small;
        }
    }
}
