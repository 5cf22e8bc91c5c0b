/*
 * Contract for a view that supplies a configuration view, or throws ViewNotReadyException when it
 * cannot yet, and takes close and post-change notifications.
 */
package de.valbenix.radioapp.view.interfaces;

import android.view.View;

import de.valbenix.radioapp.fragments.IMenuOptionView;

public interface ISupportsConfigurationView {
    View getConfigurationView() throws ISupportsConfigurationView.ViewNotReadyException;
    void configurationViewCloseNotification();

    boolean isOptionIconVisible();

    void setOptionView(IMenuOptionView mOptionView);

    void updateGuiAfterConfigChange();

    class ViewNotReadyException extends Exception{

    }
 }
