/*
 * Contract for a menu bar with a replaceable option view and option icon, show and hide controls,
 * fragment attachment, minimised and maximised states, and a large back button.
 */
package de.valbenix.radioapp.fragments;

import android.support.v4.app.Fragment;
import android.view.View;

public interface IMenuOptionView {


    void replaceOptionView(View view);

    Boolean isOptionViewOpen();

    void clearOptionView();

    void hideOptionView();

    void showOptionView();

    void hideOptionIcon();

    void showOptionIcon();
    void setOptionIconVisible(Boolean visible);

    void setOptionViewVisible(Boolean visible);

    boolean isMinimized();

    void attachFragment(Fragment fragment);
    void attachFragment(Fragment fragment, boolean isDisplayFragment);

    void maximizeMenubar();
    void minimizeMenubar();

    void showBigBackButton(boolean visible);
	void hideBigBackButton();
}
