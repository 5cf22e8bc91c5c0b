package de.valbenix.radioapp.model.news.wetter;

import de.valbenix.radioapp.model.ScaledImageVO;

/**
 * One weather region: its id, the city it is named after, the number of the forecast region it
 * belongs to (the id of a forecast city), its centre and radius in metres, and its teaser images.
 */
public class WeatherRegionVO {

    private int id;
    private String city = "";
    private int region;
    private double lat;
    private double lng;
    private int radius;
    private ScaledImageVO image;

    public void setId(int id) {
        this.id = id;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getRegion() {
        return region;
    }

    public void setRegion(int region) {
        this.region = region;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public ScaledImageVO getImage() {
        return image;
    }

    public void setImage(ScaledImageVO image) {
        this.image = image;
    }

    @Override
    public String toString() {
        return "WeatherRegionVO [id=" + id + ", city=" + city + ", region=" + region + ", lat=" + lat + ", lng=" + lng
                + ", radius=" + radius + ", image=" + image + "]";
    }
}
