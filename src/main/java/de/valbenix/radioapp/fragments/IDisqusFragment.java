package de.valbenix.radioapp.fragments;

/**
 * Implemented by fragments that host disqus views.
 */
public interface IDisqusFragment {
    /** @return The layout id where the disqus views shall appear (usually the parent layout ID)*/
    int getDisqusLayoutID();

    /** initialises the disqus fragment */
    void initDisqusFragment();
}
