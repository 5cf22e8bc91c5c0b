/*
 * Fills the okHttpClient, gson and repositoryProvider fields of a ModalGalleryActivity from three
 * javax.inject Providers. The constructor or create stores the providers. Each injectMembers call
 * then takes one value from each provider and passes it to the matching static inject method,
 * which assigns the field directly. The static methods can also be called on their own to set a
 * single field.
 */
package de.valbenix.radioapp.view.modalgallery;

import com.google.gson.Gson;

import dagger.MembersInjector;

import de.gd.pagination.interfaces.RepositoryProvider;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class ModalGalleryActivity_MembersInjector implements MembersInjector<ModalGalleryActivity> {
  private final Provider<OkHttpClient> okHttpClientProvider;
  private final Provider<Gson> gsonProvider;
  private final Provider<RepositoryProvider> repositoryProvider;

  public ModalGalleryActivity_MembersInjector(Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider, Provider<RepositoryProvider> repositoryProvider) {  
      this.okHttpClientProvider = okHttpClientProvider;
      this.gsonProvider = gsonProvider;
      this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<ModalGalleryActivity> create(Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider, Provider<RepositoryProvider> repositoryProvider) {  
      return new ModalGalleryActivity_MembersInjector(okHttpClientProvider, gsonProvider, repositoryProvider);
  }

  @Override
  public void injectMembers(ModalGalleryActivity instance) {  
    // Fields are set in the order OkHttpClient, Gson, RepositoryProvider. Each get() runs on every
    // call, so whether instances are shared depends on the provider.
    injectOkHttpClient(instance, okHttpClientProvider.get());
    injectGson(instance, gsonProvider.get());
    injectRepositoryProvider(instance, repositoryProvider.get());
  }
  
  public static void injectOkHttpClient(ModalGalleryActivity instance, OkHttpClient okHttpClient) {
    instance.okHttpClient = okHttpClient;
  }
  
  public static void injectGson(ModalGalleryActivity instance, Gson gson) {
    instance.gson = gson;
  }
  
  public static void injectRepositoryProvider(ModalGalleryActivity instance, RepositoryProvider repositoryProvider) {
    instance.repositoryProvider = repositoryProvider;
  }
}
