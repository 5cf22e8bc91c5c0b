/*
 * Tile content with an astroTrend integer, 0 by default, and one image that starts as an empty
 * ScaledImageVO rather than null. toString reports only the trend value.
 */
package de.valbenix.radioapp.model.tiles;

import de.valbenix.radioapp.model.ScaledImageVO;

public class HoroscopeContentVO implements IContentVO {

    private int astroTrend = 0;


    public int getAstroTrend() {
        return astroTrend;
    }


    public void setAstroTrend(int astroTrend) {
        this.astroTrend = astroTrend;
    }


    @Override
    public String toString() {
        return "HoroscopContentVO [astroTrend=" + astroTrend + "]";
    }


    public ScaledImageVO getImage() {
        return image;
    }


    public void setImage(ScaledImageVO image) {
        this.image = image;
    }

    private ScaledImageVO image = new ScaledImageVO();

}
