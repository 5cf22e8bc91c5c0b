package de.valbenix.radioapp.model;

/**
 * Callback for code that waits until content has finished loading.
 */
public interface IContentStatusListener {

    /**
     * called when loading of content is done.
     */
    void onContentLoaded();

}
