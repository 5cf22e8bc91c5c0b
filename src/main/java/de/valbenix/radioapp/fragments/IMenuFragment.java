/*
 * Combines the option view and breadcrumb contracts with menu height, breadcrumb state and
 * animated maximising.
 */
package de.valbenix.radioapp.fragments;

import android.view.animation.Animation;

public interface IMenuFragment extends IMenuOptionView, IMenuBreadcrumbView{

    int getMenuHeight();

    public boolean isBreadCrumbShown();

    void maximizeMenubar(Animation.AnimationListener listener);
}
