/*
 * Implements Dagger's MembersInjector for ApiModule by holding one Provider per dependency. When
 * injectMembers runs, it pulls values from those providers and calls the module's
 * @Inject-annotated provide methods with them. The static inject* helpers make the same calls one
 * method at a time, for callers that already hold the arguments. The providers come from whoever
 * calls the constructor or create, and this class only reads them.
 */
package de.valbenix.radioapp.api.injection;

import android.app.Application;

import com.google.gson.Gson;

import dagger.MembersInjector;

import de.valbenix.radioapp.api.services.AugenzeugenService;
import de.valbenix.radioapp.api.services.NewsService;
import de.valbenix.radioapp.api.services.StyleService;
import de.valbenix.radioapp.api.services.TopicsService;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApiModule_MembersInjector implements MembersInjector<ApiModule> {
  private final Provider<Application> applicationProvider;

  // Supplies the second argument of provideOkHttpClient, which is the client that module method
  // hands to CacheByHashInterceptor.
  private final Provider<OkHttpClient> uncachedClientProvider;

  private final Provider<Gson> gsonProvider;

  // Supplies the client passed into provideRetrofit. It is separate from uncachedClientProvider,
  // so the two OkHttpClient arguments can come from different bindings.
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<String> baseUrlProvider;

  // Queried once for each of the four service methods, so injectMembers requests four Retrofit
  // values in a row.
  private final Provider<Retrofit> retrofitProvider;

  // Only stores the providers; no value is requested until injectMembers runs.
  public ApiModule_MembersInjector(Provider<Application> applicationProvider,
      Provider<OkHttpClient> uncachedClientProvider, Provider<Gson> gsonProvider,
      Provider<OkHttpClient> okHttpClientProvider, Provider<String> baseUrlProvider,
      Provider<Retrofit> retrofitProvider) {
    this.applicationProvider = applicationProvider;
    this.uncachedClientProvider = uncachedClientProvider;
    this.gsonProvider = gsonProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.baseUrlProvider = baseUrlProvider;
    this.retrofitProvider = retrofitProvider;
  }

  public static MembersInjector<ApiModule> create(Provider<Application> applicationProvider,
      Provider<OkHttpClient> uncachedClientProvider, Provider<Gson> gsonProvider,
      Provider<OkHttpClient> okHttpClientProvider, Provider<String> baseUrlProvider,
      Provider<Retrofit> retrofitProvider) {
    return new ApiModule_MembersInjector(
        applicationProvider,
        uncachedClientProvider,
        gsonProvider,
        okHttpClientProvider,
        baseUrlProvider,
        retrofitProvider);
  }

  // Calls the provide methods in declaration order and fetches a value from a provider for every
  // argument. The Application is requested five times in total, once for each call that takes it.
  // Each call builds new objects, for example a new Cache and OkHttpClient, and this method keeps
  // none of the results. provideDiscussController has no @Inject and is not called here.
  @Override
  public void injectMembers(ApiModule instance) {
    instance.provideOkHttpClient(this.applicationProvider.get(), this.uncachedClientProvider.get());
    instance.provideDefaultOkHttpClient(this.applicationProvider.get());
    instance.provideBaseUrl(this.applicationProvider.get());
    instance.provideGson(this.applicationProvider.get());
    instance.provideRetrofit(
        this.applicationProvider.get(),
        this.gsonProvider.get(),
        this.okHttpClientProvider.get(),
        this.baseUrlProvider.get());
    instance.provideTopicsService(this.retrofitProvider.get());
    instance.provideNewsService(this.retrofitProvider.get());
    instance.provideStyleService(this.retrofitProvider.get());
    instance.provideAugenzeugenService(this.retrofitProvider.get());
  }

  // The static helpers return the module method's result directly, without the null check that the
  // factories' proxy methods apply.
  public static OkHttpClient injectProvideOkHttpClient(ApiModule instance,
      Application application, OkHttpClient httpClient) {
    return instance.provideOkHttpClient(application, httpClient);
  }

  public static OkHttpClient injectProvideDefaultOkHttpClient(ApiModule instance,
      Application application) {
    return instance.provideDefaultOkHttpClient(application);
  }

  public static String injectProvideBaseUrl(ApiModule instance, Application application) {
    return instance.provideBaseUrl(application);
  }

  public static Gson injectProvideGson(ApiModule instance, Application application) {
    return instance.provideGson(application);
  }

  public static Retrofit injectProvideRetrofit(ApiModule instance, Application application,
      Gson gson, OkHttpClient httpClient, String baseUrl) {
    return instance.provideRetrofit(application, gson, httpClient, baseUrl);
  }

  public static TopicsService injectProvideTopicsService(ApiModule instance, Retrofit retrofit) {
    return instance.provideTopicsService(retrofit);
  }

  public static NewsService injectProvideNewsService(ApiModule instance, Retrofit retrofit) {
    return instance.provideNewsService(retrofit);
  }

  public static StyleService injectProvideStyleService(ApiModule instance, Retrofit retrofit) {
    return instance.provideStyleService(retrofit);
  }

  public static AugenzeugenService injectProvideAugenzeugenService(ApiModule instance,
      Retrofit retrofit) {
    return instance.provideAugenzeugenService(retrofit);
  }
}
