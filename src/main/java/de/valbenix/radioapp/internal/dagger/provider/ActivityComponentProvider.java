/*
 * Lets an object hand out its ActivityComponent through one getter.
 */
package de.valbenix.radioapp.internal.dagger.provider;

import de.valbenix.radioapp.internal.dagger.component.ActivityComponent;

public interface ActivityComponentProvider {

    ActivityComponent getActivityComponent();
}
