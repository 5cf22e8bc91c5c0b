/*
 * Contract for a view that manages a breadcrumb trail: items are added singly, by path, by level
 * or as a list. The trail can be cleared, shown or hidden with an optional animation listener, and
 * made clickable.
 */
package de.valbenix.radioapp.fragments;

import android.view.animation.Animation;

import de.valbenix.radioapp.model.breadcrumb.BreadCrumbItemVO;

import java.util.List;

public interface IMenuBreadcrumbView {


    void clearBreadCrumb();

    void hideBreadCrumb();
    void hideBreadCrumb(Animation.AnimationListener listener);

    void showBreadCrumb();
    void showBreadCrumb(Animation.AnimationListener listener);

    void addItemToBreadCrumb(BreadCrumbItemVO item);

    void addItemToBreadCrumb(String path);
    void addItemToBreadCrumb(int level);

    void addBreadCrumbList(List<BreadCrumbItemVO> list);

    void makeAllBreadcrumbsClickable();
}
