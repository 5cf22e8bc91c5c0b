package de.valbenix.radioapp.internal.dagger;

import de.valbenix.radioapp.internal.dagger.component.AppComponent;

/**
 * Implemented by the application, so code outside the activities (e.g. the Glide module) can
 * reach the AppComponent from the application context.
 */
public interface HasApplicationComponent {

    AppComponent getApplicationComponent();
}
