/*
 * Mutable holder for the IFragmentBuildOptions values: name, argument bundle and SmartLink.
 * Setters or same-package code fill them in, and the interface getters return them unchanged, so
 * any field never set comes back as null.
 */
package de.valbenix.radioapp;

import android.os.Bundle;

import de.valbenix.radioapp.util.SmartLink;

public class FragmentBuildOptions implements IFragmentController.IFragmentBuildOptions {

    String name;
    Bundle arguments;
    SmartLink smartLink;

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Bundle getArguments() {
        return arguments;
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    @Override
    public SmartLink getSmartLink() {
        return smartLink;
    }

    public void setSmartLink(SmartLink smartLink) {
        this.smartLink = smartLink;
    }
}
