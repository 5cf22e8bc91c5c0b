/*
 * Base for IntentServices that build a ServiceComponent from the application's AppComponent after
 * the framework onCreate has run, and keep it for getServiceComponent. Subclasses implement
 * inject(AppComponent) to create the component. If the application is not an AppComponentProvider,
 * the component stays null.
 */
package de.valbenix.radioapp.internal.base;

import android.app.Application;
import android.app.IntentService;

import de.valbenix.radioapp.internal.dagger.component.AppComponent;
import de.valbenix.radioapp.internal.dagger.component.ServiceComponent;
import de.valbenix.radioapp.internal.dagger.provider.AppComponentProvider;

public abstract class BaseIntentService extends IntentService {

    private ServiceComponent serviceComponent;

    public BaseIntentService(String name) {
        // The name goes to IntentService, which uses it for its worker thread.
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        inject();
    }

    private void inject() {
        Application application = getApplication();
        if (application instanceof AppComponentProvider) {
            serviceComponent = inject(((AppComponentProvider) application).getAppComponent());
        }
    }

    public ServiceComponent getServiceComponent() {
        return serviceComponent;
    }

    protected abstract ServiceComponent inject(AppComponent appComponent);
}
