/*
 * Social media content section that also carries a ScaledImageVO, so it satisfies both the image
 * and social media section interfaces.
 */
package de.valbenix.radioapp.model;

import de.valbenix.radioapp.model.socialmedia.SocialMediaVO;

public class TeaserContentSectionVO extends SocialMediaContentSectionVO implements ISectionImageVO {

    private ScaledImageVO image;

    public TeaserContentSectionVO() {
        // The image starts null, so getImage returns null until setImage is called.
        setImage(null);
    }

    public TeaserContentSectionVO(String text, String format, ScaledImageVO image,
                                  SocialMediaVO social) {
        super(text, format, social);
        setImage(image);
    }

    @Override
    public ScaledImageVO getImage() {
        return image;
    }

    @Override
    public void setImage(ScaledImageVO image) {
        this.image = image;
    }

}
