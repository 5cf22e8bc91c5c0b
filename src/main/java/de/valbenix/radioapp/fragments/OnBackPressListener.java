package de.valbenix.radioapp.fragments;

/**
 * Implemented by fragments that can consume the back button before the host activity handles it.
 */
public interface OnBackPressListener {

    /**
     * The fragment specified should process the back button and return <br/>
     * true if it will do something with it.
     * 
     * @return returns true if it will do something with the back button
     */
    boolean onBackPressed();

}
