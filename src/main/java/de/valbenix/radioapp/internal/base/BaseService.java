/*
 * Base for Services that, after the framework onCreate, get the AppComponent from the application
 * and let the subclass turn it into a ServiceComponent, which is kept for getServiceComponent.
 */
package de.valbenix.radioapp.internal.base;

import android.app.Application;
import android.app.Service;

import de.valbenix.radioapp.internal.dagger.component.AppComponent;
import de.valbenix.radioapp.internal.dagger.component.ServiceComponent;
import de.valbenix.radioapp.internal.dagger.provider.AppComponentProvider;

public abstract class BaseService extends Service {

    private ServiceComponent serviceComponent;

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

    /**
     * Returns null before onCreate, or when the application is not an AppComponentProvider.
     */
    public ServiceComponent getServiceComponent() {
        return serviceComponent;
    }

    protected abstract ServiceComponent inject(AppComponent appComponent);
}
