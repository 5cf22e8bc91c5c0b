package de.valbenix.radioapp.model.widgets;

/**
 * The ticker stays inactive when the feed gives no active value.
 */
public class NewstickerWidgetVO {
    private boolean active = false;

    public void setActive(boolean active) {
        this.active = active;
    }
}
