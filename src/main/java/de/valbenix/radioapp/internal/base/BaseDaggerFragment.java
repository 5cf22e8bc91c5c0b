/*
 * Base for support fragments that inject themselves from the host activity's ActivityComponent
 * when attached. In onAttach, a host implementing ActivityComponentProvider hands its component to
 * injectFragment, and onFragmentInjected then runs; any other host skips both.
 */
package de.valbenix.radioapp.internal.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import de.valbenix.radioapp.internal.dagger.component.ActivityComponent;
import de.valbenix.radioapp.internal.dagger.provider.ActivityComponentProvider;

public abstract class BaseDaggerFragment extends Fragment {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        onAttachedContext(activity);
    }

    private void onAttachedContext(Context context) {
        if (context != null && context instanceof ActivityComponentProvider) {
            // The component can be null if the host never built one, and it reaches injectFragment
            // without a check.
            injectFragment((((ActivityComponentProvider) context).getActivityComponent()));
            onFragmentInjected();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected abstract void injectFragment(ActivityComponent component);

    protected void onFragmentInjected() {
    }
}
