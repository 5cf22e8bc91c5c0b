/*
 * Fills the injectable fields of an ArticleFragment from seven providers kept since construction.
 * injectMembers asks each provider for a value at call time, in a fixed order, and passes it to a
 * static setter for one field. Those setters can also be called alone to set a single field.
 * create is a static factory that does the same as the constructor.
 */
package de.valbenix.radioapp.article;

import com.google.gson.Gson;

import dagger.MembersInjector;

import de.gd.pagination.interfaces.RepositoryProvider;
import de.valbenix.radioapp.api.services.NewsService;
import de.valbenix.radioapp.api.services.StyleService;
import de.valbenix.radioapp.api.services.TopicsService;
import de.valbenix.radioapp.controller.interfaces.IMediaPlayerController;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class ArticleFragment_MembersInjector implements MembersInjector<ArticleFragment> {
  /**
   * Providers are stored instead of their values, so each injectMembers call asks them again;
   * whether that yields a new instance depends on the provider.
   */
  private final Provider<TopicsService> topicsServiceProvider;

  private final Provider<NewsService> newsServiceProvider;

  private final Provider<StyleService> styleServiceProvider;

  private final Provider<IMediaPlayerController> mediaPlayerControllerProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<RepositoryProvider> repositoryProvider;

  /**
   * Stores the providers without calling them; nothing is obtained until injectMembers runs.
   */
  public ArticleFragment_MembersInjector(
      Provider<TopicsService> topicsServiceProvider,
      Provider<NewsService> newsServiceProvider,
      Provider<StyleService> styleServiceProvider,
      Provider<IMediaPlayerController> mediaPlayerControllerProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider,
      Provider<RepositoryProvider> repositoryProvider) {
    this.topicsServiceProvider = topicsServiceProvider;
    this.newsServiceProvider = newsServiceProvider;
    this.styleServiceProvider = styleServiceProvider;
    this.mediaPlayerControllerProvider = mediaPlayerControllerProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonProvider = gsonProvider;
    this.repositoryProvider = repositoryProvider;
  }

  /**
   * Returns the same injector the constructor would build, typed as the MembersInjector interface.
   */
  public static MembersInjector<ArticleFragment> create(
      Provider<TopicsService> topicsServiceProvider,
      Provider<NewsService> newsServiceProvider,
      Provider<StyleService> styleServiceProvider,
      Provider<IMediaPlayerController> mediaPlayerControllerProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider,
      Provider<RepositoryProvider> repositoryProvider) {
    return new ArticleFragment_MembersInjector(
        topicsServiceProvider,
        newsServiceProvider,
        styleServiceProvider,
        mediaPlayerControllerProvider,
        okHttpClientProvider,
        gsonProvider,
        repositoryProvider);
  }

  /**
   * Each call replaces any values the fields held before.
   */
  @Override
  public void injectMembers(ArticleFragment instance) {
    // Order is topics, news, style, media player, HTTP client, Gson, repository; a provider that
    // throws stops the sequence and leaves the later fields unset.
    injectTopicsService(instance, topicsServiceProvider.get());
    injectNewsService(instance, newsServiceProvider.get());
    injectStyleService(instance, styleServiceProvider.get());
    injectMediaPlayerController(instance, mediaPlayerControllerProvider.get());
    injectOkHttpClient(instance, okHttpClientProvider.get());
    injectGson(instance, gsonProvider.get());
    injectRepositoryProvider(instance, repositoryProvider.get());
  }

  /**
   * Assigns the field directly, so the field must be visible from this package; being static, it
   * can set one field with any value without a provider.
   */
  public static void injectTopicsService(ArticleFragment instance, TopicsService topicsService) {
    instance.topicsService = topicsService;
  }

  public static void injectNewsService(ArticleFragment instance, NewsService newsService) {
    instance.newsService = newsService;
  }

  public static void injectStyleService(ArticleFragment instance, StyleService styleService) {
    instance.styleService = styleService;
  }

  public static void injectMediaPlayerController(
      ArticleFragment instance, IMediaPlayerController mediaPlayerController) {
    instance.mediaPlayerController = mediaPlayerController;
  }

  public static void injectOkHttpClient(ArticleFragment instance, OkHttpClient okHttpClient) {
    instance.okHttpClient = okHttpClient;
  }

  public static void injectGson(ArticleFragment instance, Gson gson) {
    instance.gson = gson;
  }

  public static void injectRepositoryProvider(
      ArticleFragment instance, RepositoryProvider repositoryProvider) {
    instance.repositoryProvider = repositoryProvider;
  }
}
