/*
 * Dagger subcomponent that fills the @Inject members of two services. It draws on ServiceModule's
 * bindings, the NotificationModule bindings that module includes, and those of its parent.
 */
package de.valbenix.radioapp.internal.dagger.component;

import dagger.Subcomponent;

import de.valbenix.radioapp.internal.dagger.modules.ServiceModule;
import de.valbenix.radioapp.service.AlarmPlayingService;
import de.valbenix.radioapp.service.DefaultFirebaseMessagingService;

@Subcomponent(
        modules = {
                ServiceModule.class
        }
)
public interface ServiceComponent {
    void inject(DefaultFirebaseMessagingService defaultFirebaseMessagingService);
    void inject(AlarmPlayingService alarmPlayingService);
}
