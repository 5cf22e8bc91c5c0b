/*
 * Base for activities that build their ActivityComponent from the application's AppComponent in
 * onCreate and expose it to fragments through ActivityComponentProvider. Subclasses implement
 * inject(AppComponent) to create the component and inject themselves. onActivityInjected then
 * runs, and only after both does the framework onCreate run.
 */
package de.valbenix.radioapp.internal.base;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import de.valbenix.radioapp.internal.dagger.component.ActivityComponent;
import de.valbenix.radioapp.internal.dagger.component.AppComponent;
import de.valbenix.radioapp.internal.dagger.provider.ActivityComponentProvider;
import de.valbenix.radioapp.internal.dagger.provider.AppComponentProvider;

public abstract class BaseActivity extends AppCompatActivity implements ActivityComponentProvider {

    /**
     * Stays null when the application does not implement AppComponentProvider, and
     * getActivityComponent then returns null.
     */
    private ActivityComponent activityComponent;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate because fragments restored during it attach there and read
        // getActivityComponent, so the component must already exist.
        inject();
        onActivityInjected();
        super.onCreate(savedInstanceState);
    }

    private void inject() {
        Application application = getApplication();
        if (application instanceof AppComponentProvider) {
            activityComponent = inject(((AppComponentProvider) application).getAppComponent());
        }
    }

    @Override
    public ActivityComponent getActivityComponent() {
        return activityComponent;
    }

    public abstract ActivityComponent inject(AppComponent component);

    protected void onActivityInjected() {
    }
}
