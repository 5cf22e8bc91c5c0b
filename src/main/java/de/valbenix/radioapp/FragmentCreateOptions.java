package de.valbenix.radioapp;

import android.support.v4.app.Fragment;

/**
 * Mutable settings bag for createFragment. Boolean fields default to false and the reference
 * fields to null until a setter runs.
 */
public class FragmentCreateOptions implements IFragmentController.IFragmentCreateOptions {
    Fragment fragment;
    String fragmentName;
    boolean doNotOpenAgainIfAlreadyActive;
    boolean addToBackStack;
    String backstackTag;

    boolean showConfigMenu;
    boolean isAnimation;
    /**
     * Null means no layout id was given.
     */
    Integer layoutId = null;

    /**
     * Returns the name of the associated fragment
     *
     * @return the fragment name
     */
    @Override
    public String getFragmentName() {
        return fragmentName;
    }

    /**
     * openFragment never sets a name, so fragments opened there report null.
     */
    public void setFragmentName(String fragmentName) {
        this.fragmentName = fragmentName;
    }

    /**
     * Should the controller not open the fragment again if it's already open
     *
     * @return if fragment should not be opened again if it's already opened
     */
    @Override
    public boolean isDoNotOpenAgainIfAlreadyActive() {
        return doNotOpenAgainIfAlreadyActive;
    }

    /**
     * False opens the fragment even when the same one is already active; openFragment sets true,
     * the tile screen false.
     */
    public void setDoNotOpenAgainIfAlreadyActive(boolean doNotOpenAgainIfAlreadyActive) {
        this.doNotOpenAgainIfAlreadyActive = doNotOpenAgainIfAlreadyActive;
    }

    /**
     * Returns the Fragment that has to be brought to the front (shown)
     *
     * @return the Fragment that has to be brought to the front (shown)
     */
    @Override
    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Should the fragment be added to the backstack
     *
     * @return add fragment to backstack
     */
    @Override
    public boolean isAddToBackStack() {
        return addToBackStack;
    }

    /**
     * Defaults to false, so fragments stay off the back stack unless this is set.
     */
    public void setAddToBackStack(boolean addToBackStack) {
        this.addToBackStack = addToBackStack;
    }

    /**
     * Return a backstacktag
     */
    @Override
    public String getBackstackTag() {
        return backstackTag;
    }

    /**
     * Set the backstack tag
     *
     * @param backstackTag to be set
     */
    @Override
    public void setBackstackTag(String backstackTag) {
        this.backstackTag = backstackTag;
    }

    /**
     * Should the config menu (with open/close) options be shown/accessible
     *
     * @return config menu enabled
     */
    @Override
    public boolean isShowConfigMenu() {
        return showConfigMenu;
    }

    public void setShowConfigMenu(boolean showConfigMenu) {
        this.showConfigMenu = showConfigMenu;
    }

    /**
     * Should the fragment be added with an animation
     *
     * @return add with animation
     */
    @Override
    public boolean isAnimation() {
        return isAnimation;
    }

    public void setAnimation(boolean animation) {
        isAnimation = animation;
    }


    @Override
    public Integer getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(Integer layoutId) {
        this.layoutId = layoutId;
    }
}
