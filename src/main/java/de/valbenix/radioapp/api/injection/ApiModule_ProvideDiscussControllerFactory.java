/*
 * Dagger Factory for IDiscussController: get() hands the provided Application to
 * ApiModule.provideDiscussController, which constructs a DiscussController. A null result is
 * turned into a NullPointerException with the fixed message, and the static proxy applies the same
 * rule.
 */
package de.valbenix.radioapp.api.injection;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.valbenix.radioapp.controller.interfaces.IDiscussController;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApiModule_ProvideDiscussControllerFactory implements Factory<IDiscussController> {
  private final ApiModule module;

  private final Provider<Application> applicationProvider;

  public ApiModule_ProvideDiscussControllerFactory(ApiModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  // Each call constructs a new DiscussController. The single shared instance promised by the
  // module's @Singleton depends on the component caching this factory's result.
  @Override
  public IDiscussController get() {
    return Preconditions.checkNotNull(
        module.provideDiscussController(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  // Only keeps the module and provider; nothing is built until get().
  public static ApiModule_ProvideDiscussControllerFactory create(ApiModule module,
      Provider<Application> applicationProvider) {
    return new ApiModule_ProvideDiscussControllerFactory(module, applicationProvider);
  }

  /** Proxies {@link ApiModule#provideDiscussController(Application)}. */
  public static IDiscussController proxyProvideDiscussController(ApiModule instance,
      Application application) {
    return Preconditions.checkNotNull(
        instance.provideDiscussController(application),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
