/*
 * Adds a title and a description to ScaledImageVO, so one object carries the scaled image together
 * with its caption texts; both stay null until set.
 */
package de.valbenix.radioapp.model;

/**
 * Scaled image with a title and a description.
 */
public class ExtendedScaledImageVO extends ScaledImageVO {

    private String title;
    private String description;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
