package de.valbenix.radioapp.model.tiles;

/**
 * Tells whether the breaking-news ticker is to be shown on the start page.
 */
public class NewsTickerContentVO implements IContentVO {

    private boolean active = false;


    public boolean isActive() {
        return active;
    }


    public void setActive(boolean active) {
        this.active = active;
    }
}
