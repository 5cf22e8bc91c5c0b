/*
 * Lets an object hand out its AppComponent through one getter.
 */
package de.valbenix.radioapp.internal.dagger.provider;

import de.valbenix.radioapp.internal.dagger.component.AppComponent;

public interface AppComponentProvider {

    AppComponent getAppComponent();
}
