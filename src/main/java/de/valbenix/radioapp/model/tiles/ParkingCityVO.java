package de.valbenix.radioapp.model.tiles;

import de.valbenix.radioapp.model.ScaledImageVO;

/**
 * One city of the parking tile: its name, how full its car parks are in percent, its key and its
 * images.
 */
public class ParkingCityVO {

    private String name = "";
    private int percentage = 0;
    private String key = "";
    private ScaledImageVO images;


    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }


    public int getPercentage() {
        return percentage;
    }


    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }


    public String getKey() {
        return key;
    }


    public void setKey(String key) {
        this.key = key;
    }


    public ScaledImageVO getImages() {
        return images;
    }


    public void setImages(ScaledImageVO images) {
        this.images = images;
    }
}
