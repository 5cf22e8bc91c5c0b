/*
 * Builds and holds the app's dependency graph, then pushes dependencies into objects the code does
 * not construct itself, through member injectors. Callers go through builder(), the optional
 * module setters and build(), and then call inject or add on the resulting component. The
 * constructor runs initialize once to wire cached DoubleCheck providers from the builder's
 * modules, while the private get helpers call module methods afresh each time they are used. The
 * activity and service subcomponents made by add are inner classes that read the outer component's
 * modules and providers, so they share its single instances but keep their own activity-level
 * caches.
 */
package de.valbenix.radioapp.internal.dagger.component;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebViewClient;

import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.google.gson.Gson;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import de.ralnelin.android.appstore.internal.glide.ValbeNixGlideModule;
import de.ralnelin.android.appstore.internal.glide.ValbeNixGlideModule_MembersInjector;
import de.ralnelin.audio.AudioModule;
import de.ralnelin.rms.RMSClient;
import de.gd.mediapicker.DefaultMediaPicker;
import de.gd.mediapicker.DefaultMediaPickerController;
import de.gd.pagination.injection.PaginationModule;
import de.gd.pagination.injection.PaginationModule_ProvideRepositoryProviderFactory;
import de.gd.permission.DefaultPermissionController_Factory;
import de.gd.permission.interfaces.PermissionController;
import de.valbenix.radioapp.BaseApplication;
import de.valbenix.radioapp.BaseApplication_MembersInjector;
import de.valbenix.radioapp.BaseMainActivity;
import de.valbenix.radioapp.BaseMainActivity_MembersInjector;
import de.valbenix.radioapp.ITargetHandler;
import de.valbenix.radioapp.RadioApplication;
import de.valbenix.radioapp.api.injection.ApiModule;
import de.valbenix.radioapp.api.injection.ApiModule_ProvideAugenzeugenServiceFactory;
import de.valbenix.radioapp.api.injection.ApiModule_ProvideBaseUrlFactory;
import de.valbenix.radioapp.api.injection.ApiModule_ProvideDefaultOkHttpClientFactory;
import de.valbenix.radioapp.api.injection.ApiModule_ProvideDiscussControllerFactory;
import de.valbenix.radioapp.api.injection.ApiModule_ProvideGsonFactory;
import de.valbenix.radioapp.api.injection.ApiModule_ProvideNewsServiceFactory;
import de.valbenix.radioapp.api.injection.ApiModule_ProvideOkHttpClientFactory;
import de.valbenix.radioapp.api.injection.ApiModule_ProvideRetrofitFactory;
import de.valbenix.radioapp.api.injection.ApiModule_ProvideStyleServiceFactory;
import de.valbenix.radioapp.api.injection.ApiModule_ProvideTopicsServiceFactory;
import de.valbenix.radioapp.api.services.AugenzeugenService;
import de.valbenix.radioapp.api.services.NewsService;
import de.valbenix.radioapp.api.services.StyleService;
import de.valbenix.radioapp.api.services.TopicsService;
import de.valbenix.radioapp.article.ArticleFragment;
import de.valbenix.radioapp.article.ArticleFragment_MembersInjector;
import de.valbenix.radioapp.article.RegioAdapter;
import de.valbenix.radioapp.article.RegioAdapter_MembersInjector;
import de.valbenix.radioapp.article.viewholder.AudioViewHolder;
import de.valbenix.radioapp.article.viewholder.AudioViewHolder_MembersInjector;
import de.valbenix.radioapp.article.viewholder.DisqusCommentViewHolder;
import de.valbenix.radioapp.article.viewholder.DisqusCommentViewHolder_MembersInjector;
import de.valbenix.radioapp.article.viewholder.TextAsWebViewViewHolder;
import de.valbenix.radioapp.article.viewholder.TextAsWebViewViewHolder_MembersInjector;
import de.valbenix.radioapp.article.viewholder.WebViewViewHolder;
import de.valbenix.radioapp.article.viewholder.WebViewViewHolder_MembersInjector;
import de.valbenix.radioapp.controller.DefaultLocationController;
import de.valbenix.radioapp.controller.MediaPlayerController;
import de.valbenix.radioapp.controller.MediaPlayerController_MembersInjector;
import de.valbenix.radioapp.controller.PowerManagementController;
import de.valbenix.radioapp.controller.interfaces.IDiscussController;
import de.valbenix.radioapp.controller.interfaces.IMediaPlayerController;
import de.valbenix.radioapp.fragments.WebViewFragment;
import de.valbenix.radioapp.fragments.WebViewFragment_MembersInjector;
import de.valbenix.radioapp.fragments.augenzeugen.AugenzeugenBaseFragment;
import de.valbenix.radioapp.fragments.augenzeugen.AugenzeugenBaseFragment_MembersInjector;
import de.valbenix.radioapp.fragments.augenzeugen.AugenzeugenFragment;
import de.valbenix.radioapp.fragments.augenzeugen.AugenzeugenFragment_MembersInjector;
import de.valbenix.radioapp.fragments.benachrichtigungen.EnhancedPushNotificationMockFragment;
import de.valbenix.radioapp.fragments.benachrichtigungen.EnhancedPushNotificationMockFragment_MembersInjector;
import de.valbenix.radioapp.fragments.entertainment.PodcastDetailFragment;
import de.valbenix.radioapp.fragments.entertainment.PodcastDetailFragment_MembersInjector;
import de.valbenix.radioapp.fragments.feedback.FeedbackFragment;
import de.valbenix.radioapp.fragments.feedback.FeedbackFragment_MembersInjector;
import de.valbenix.radioapp.fragments.horoskop.HoroskopFragment;
import de.valbenix.radioapp.fragments.horoskop.HoroskopFragment_MembersInjector;
import de.valbenix.radioapp.fragments.impressum.ImpressumFragment;
import de.valbenix.radioapp.fragments.impressum.ImpressumFragment_MembersInjector;
import de.valbenix.radioapp.fragments.music.HitWuenschenFragment;
import de.valbenix.radioapp.fragments.music.HitWuenschenFragment_MembersInjector;
import de.valbenix.radioapp.fragments.onair.MorningshowFragment;
import de.valbenix.radioapp.fragments.onair.MorningshowFragment_MembersInjector;
import de.valbenix.radioapp.fragments.service.ParkhausDetailFragment;
import de.valbenix.radioapp.fragments.service.ParkhausDetailFragment_MembersInjector;
import de.valbenix.radioapp.fragments.service.ParkhausFragment;
import de.valbenix.radioapp.fragments.service.ParkhausFragment_MembersInjector;
import de.valbenix.radioapp.fragments.service.SchulausfaelleFragment;
import de.valbenix.radioapp.fragments.service.SchulausfaelleFragment_MembersInjector;
import de.valbenix.radioapp.fragments.service.SpritspionFragment;
import de.valbenix.radioapp.fragments.service.SpritspionFragment_MembersInjector;
import de.valbenix.radioapp.fragments.service.WetterFragment;
import de.valbenix.radioapp.fragments.service.WetterFragment_MembersInjector;
import de.valbenix.radioapp.fragments.verkehr.BlitzerFragment;
import de.valbenix.radioapp.fragments.verkehr.BlitzerFragment_MembersInjector;
import de.valbenix.radioapp.fragments.vtipps.VTippsFragment;
import de.valbenix.radioapp.fragments.vtipps.VTippsFragment_MembersInjector;
import de.valbenix.radioapp.internal.dagger.modules.ActivityModule;
import de.valbenix.radioapp.internal.dagger.modules.ActivityModule_ProvideActivityFactory;
import de.valbenix.radioapp.internal.dagger.modules.ActivityModule_ProvideDefaultLocationControllerFactory;
import de.valbenix.radioapp.internal.dagger.modules.ActivityModule_ProvidePowerManagementControllerFactory;
import de.valbenix.radioapp.internal.dagger.modules.ActivityModule_ProvideWeakReferenceActivityFactory;
import de.valbenix.radioapp.internal.dagger.modules.ActivityModule_ProvideWeakReferenceIMainActivityFactory;
import de.valbenix.radioapp.internal.dagger.modules.AppModule;
import de.valbenix.radioapp.internal.dagger.modules.AppModule_ProvideApplicationFactory;
import de.valbenix.radioapp.internal.dagger.modules.AppModule_ProvideTargetHandlerFactory;
import de.valbenix.radioapp.internal.dagger.modules.MediaPlayerModule;
import de.valbenix.radioapp.internal.dagger.modules.MediaPlayerModule_ProvideMediaPlayerControllerFactory;
import de.valbenix.radioapp.internal.dagger.modules.ServiceModule;
import de.valbenix.radioapp.network.NetworkModule;
import de.valbenix.radioapp.network.NetworkModule_ProvideOkHttpClientFactory;
import de.valbenix.radioapp.network.NetworkModule_ProvideRMSClientFactory;
import de.valbenix.radioapp.network.NetworkModule_ProvideValbeNixClientFactory;
import de.valbenix.radioapp.network.client.ValbeNixClient;
import de.valbenix.radioapp.notification.injection.NotificationModule;
import de.valbenix.radioapp.notification.injection.NotificationModule_ProvideNotificationControllerFactory;
import de.valbenix.radioapp.notification.interfaces.PushNotificationController;
import de.valbenix.radioapp.player.AudioPlayerController;
import de.valbenix.radioapp.player.PlayerModule;
import de.valbenix.radioapp.player.PlayerModule_ProvideAudioModuleFactory;
import de.valbenix.radioapp.player.PlayerModule_ProvideAudioPlayerControllerFactory;
import de.valbenix.radioapp.service.AlarmPlayingService;
import de.valbenix.radioapp.service.AlarmPlayingService_MembersInjector;
import de.valbenix.radioapp.service.DefaultFirebaseMessagingService;
import de.valbenix.radioapp.service.DefaultFirebaseMessagingService_MembersInjector;
import de.valbenix.radioapp.view.modalgallery.ModalGalleryActivity;
import de.valbenix.radioapp.view.modalgallery.ModalGalleryActivity_MembersInjector;
import de.valbenix.radioapp.web.WebModule;
import de.valbenix.radioapp.web.WebModule_ProvideAppJavascriptInterfaceFactory;
import de.valbenix.radioapp.web.WebModule_ProvideUploadFileControllerFactory;
import de.valbenix.radioapp.web.WebModule_ProvideWebViewChromeClientFactory;
import de.valbenix.radioapp.web.WebModule_ProvideWebViewClientFactory;
import de.valbenix.radioapp.web.WebModule_ProvideWebViewClientOfWebViewFragmentFactory;
import de.valbenix.radioapp.web.WebModule_ProvideWebViewPresenterFactory;
import de.valbenix.radioapp.web.WebModule_ProvideWebViewPresenterOfWebViewFragmentFactory;
import de.valbenix.radioapp.web.WebViewPresenter;
import de.valbenix.radioapp.web.client.ValbeNixWebChromeClient;
import de.valbenix.radioapp.web.javascript.AppJavascriptInterface;
import de.valbenix.radioapp.web.javascript.AppJavascriptInterface_MembersInjector;
import de.valbenix.radioapp.web.javascript.UploadFileController;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Created only through Builder.build, so every instance has all six module references filled in
 * before initialize runs. Each separately built component has its own providers and therefore its
 * own cached singletons.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Copied from the builder in initialize and read later by getGson, getNamedString, getRetrofit
   * and the four service getters every time one of them runs.
   */
  private ApiModule apiModule;

  /**
   * Not used while wiring this component; only the getPushNotificationController helpers in the
   * two subcomponents read it.
   */
  private NotificationModule notificationModule;

  /**
   * Passed to the pagination factory's proxy on every gallery, Augenzeugen and article injection,
   * so the repository provider is not cached here.
   */
  private PaginationModule paginationModule;

  /**
   * Kept so getAudioModule can call into the player module each time the application is injected.
   */
  private PlayerModule playerModule;

  /**
   * Cached, so every helper and provider that takes the Application receives the same instance
   * from AppModule.
   */
  private Provider<Application> provideApplicationProvider;

  /**
   * One controller per app component. The application's audio module, BaseMainActivity,
   * MediaPlayerController and AlarmPlayingService all receive this same instance, so they share
   * one player.
   */
  private Provider<AudioPlayerController> provideAudioPlayerControllerProvider;

  /**
   * Cached; its only consumer here is DisqusCommentViewHolder injection, so all such holders share
   * one controller.
   */
  private Provider<IDiscussController> provideDiscussControllerProvider;

  /**
   * Cached; every RegioAdapter injected by this component gets the same handler.
   */
  private Provider<ITargetHandler> provideTargetHandlerProvider;

  /**
   * Three OkHttpClient bindings are kept apart. This one comes from NetworkModule and goes to the
   * application, Glide, the gallery and the ValbeNix and RMS clients.
   * provideOkHttpClientProvider2 comes from ApiModule, is built from this one, and only feeds
   * Retrofit. provideDefaultOkHttpClientProvider is an ApiModule client without that dependency,
   * used by the article and Augenzeugen fragments. Swapping them changes which client each caller
   * gets.
   */
  private Provider<OkHttpClient> provideOkHttpClientProvider;

  private Provider<OkHttpClient> provideOkHttpClientProvider2;

  private Provider<OkHttpClient> provideDefaultOkHttpClientProvider;

  /**
   * Built once from the cached NetworkModule client and handed to the application on injection.
   */
  private Provider<ValbeNixClient> provideValbeNixClientProvider;

  /**
   * Built once from the same NetworkModule client as the ValbeNix client.
   */
  private Provider<RMSClient> provideRMSClientProvider;

  /**
   * Private, so the only route in is Builder.build, which has already replaced every missing
   * optional module with a default.
   */
  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  /**
   * Entry point: configure modules on the returned builder, then call build().
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Not cached: each application injection asks the player module again, passing the shared
   * Application and the shared audio player controller. The first call may therefore be what
   * creates that controller.
   */
  private AudioModule getAudioModule() {
    return PlayerModule_ProvideAudioModuleFactory.proxyProvideAudioModule(playerModule, provideApplicationProvider.get(), provideAudioPlayerControllerProvider.get());
  }

  /**
   * Uncached, so getRetrofit and each gallery, article or Augenzeugen injection gets the result of
   * its own module call.
   */
  private Gson getGson() {
    return ApiModule_ProvideGsonFactory.proxyProvideGson(apiModule, provideApplicationProvider.get());
  }

  /**
   * Supplies the base URL string that getRetrofit hands to the Retrofit factory; it is read from
   * the Application on each call.
   */
  private String getNamedString() {
    return ApiModule_ProvideBaseUrlFactory.proxyProvideBaseUrl(apiModule, provideApplicationProvider.get());
  }

  /**
   * Assembled on every call from a fresh Gson and base URL, but always with the cached ApiModule
   * OkHttpClient. Each service getter calls it once, so injecting one ArticleFragment runs it
   * three times (topics, news, style), and one AugenzeugenFragment twice.
   */
  private Retrofit getRetrofit() {
    return ApiModule_ProvideRetrofitFactory.proxyProvideRetrofit(apiModule, provideApplicationProvider.get(), getGson(), provideOkHttpClientProvider2.get(), getNamedString());
  }

  /**
   * The service getters below share one pattern: they build a Retrofit through getRetrofit, then
   * ask ApiModule for the service interface on it.
   */
  private TopicsService getTopicsService() {
    return ApiModule_ProvideTopicsServiceFactory.proxyProvideTopicsService(apiModule, getRetrofit());
  }

  private NewsService getNewsService() {
    return ApiModule_ProvideNewsServiceFactory.proxyProvideNewsService(apiModule, getRetrofit());
  }

  private StyleService getStyleService() {
    return ApiModule_ProvideStyleServiceFactory.proxyProvideStyleService(apiModule, getRetrofit());
  }

  /**
   * Used only by AugenzeugenFragment injection.
   */
  private AugenzeugenService getAugenzeugenService() {
    return ApiModule_ProvideAugenzeugenServiceFactory.proxyProvideAugenzeugenService(apiModule, getRetrofit());
  }

  /**
   * Order matters: each DoubleCheck provider is created from providers assigned above it, so no
   * factory captures a still-null field. The NetworkModule client comes first because the
   * ValbeNix, RMS and ApiModule clients wrap it. The Application provider comes before everything
   * that takes it. The copied module fields (player, api, pagination, notification) are read later
   * by the uncached get... helpers.
   */
  private void initialize(final Builder builder) {
    // The network module is not stored in a field. Only the three factories on this and the next
    // two lines capture it.
    this.provideOkHttpClientProvider = DoubleCheck.provider(NetworkModule_ProvideOkHttpClientFactory.create(builder.networkModule));
    this.provideValbeNixClientProvider = DoubleCheck.provider(NetworkModule_ProvideValbeNixClientFactory.create(builder.networkModule, provideOkHttpClientProvider));
    this.provideRMSClientProvider = DoubleCheck.provider(NetworkModule_ProvideRMSClientFactory.create(builder.networkModule, provideOkHttpClientProvider));
    // Copied before the audio controller line so getAudioModule can read it later; the factory
    // below takes the builder's reference, which is the same object.
    this.playerModule = builder.playerModule;
    this.provideApplicationProvider = DoubleCheck.provider(AppModule_ProvideApplicationFactory.create(builder.appModule));
    // Captures provideApplicationProvider, which is assigned on the previous line; reordering
    // these would hand the factory a null provider.
    this.provideAudioPlayerControllerProvider = DoubleCheck.provider(PlayerModule_ProvideAudioPlayerControllerFactory.create(builder.playerModule, provideApplicationProvider));
    this.apiModule = builder.apiModule;
    this.paginationModule = builder.paginationModule;
    // Discuss and target handler providers need only the Application provider, which is already
    // set by this point.
    this.provideDiscussControllerProvider = DoubleCheck.provider(ApiModule_ProvideDiscussControllerFactory.create(builder.apiModule, provideApplicationProvider));
    this.provideTargetHandlerProvider = DoubleCheck.provider(AppModule_ProvideTargetHandlerFactory.create(builder.appModule, provideApplicationProvider));
    // Takes both the Application provider and the NetworkModule client provider, so it must follow
    // both. DoubleCheck makes every getRetrofit call reuse one client.
    this.provideOkHttpClientProvider2 = DoubleCheck.provider(ApiModule_ProvideOkHttpClientFactory.create(builder.apiModule, provideApplicationProvider, provideOkHttpClientProvider));
    // Needs only the Application provider, so no other OkHttpClient has to exist before it.
    this.provideDefaultOkHttpClientProvider = DoubleCheck.provider(ApiModule_ProvideDefaultOkHttpClientFactory.create(builder.apiModule, provideApplicationProvider));
    // Stored last because nothing in initialize reads it; only the subcomponents use it.
    this.notificationModule = builder.notificationModule;
  }

  /**
   * Each public inject delegates to a private helper that returns the same instance; that return
   * value is ignored here, as the CanIgnoreReturnValue annotation allows.
   */
  @Override
  public void inject(RadioApplication application) {
    injectRadioApplication(application);
  }

  @Override
  public void inject(ValbeNixGlideModule module) {
    injectValbeNixGlideModule(module);
  }

  @Override
  public void inject(BaseApplication application) {
    // BaseApplication gets the same four members as RadioApplication, through the same
    // BaseApplication injector.
    injectBaseApplication(application);
  }

  @Override
  public void inject(ModalGalleryActivity activity) {
    // The activity component's gallery inject calls this same helper, so the gallery gets
    // identical bindings from either component.
    injectModalGalleryActivity(activity);
  }

  @Override
  public void inject(DisqusCommentViewHolder holder) {
    injectDisqusCommentViewHolder(holder);
  }

  @Override
  public void inject(RegioAdapter adapter) {
    injectRegioAdapter(adapter);
  }

  /**
   * Each call creates a new subcomponent, so its cached activity-level providers (activity,
   * permission, upload file, media player controller) belong to that call alone. App-level
   * singletons are still shared. A null module throws NullPointerException in the subcomponent's
   * constructor.
   */
  @Override
  public ActivityComponent add(ActivityModule activityModule) {
    return new ActivityComponentImpl(activityModule);
  }

  @Override
  public ServiceComponent add(ServiceModule serviceModule) {
    // Also returns a new subcomponent on every call; a null module is rejected there.
    return new ServiceComponentImpl(serviceModule);
  }

  @CanIgnoreReturnValue
  private RadioApplication injectRadioApplication(RadioApplication instance) {
    // The ValbeNix and RMS clients injected next are built from the same cached client passed
    // here, so all three refer to one NetworkModule client.
    BaseApplication_MembersInjector.injectOkHttpClient(instance, provideOkHttpClientProvider.get());
    BaseApplication_MembersInjector.injectValbeNixClient(instance, provideValbeNixClientProvider.get());
    BaseApplication_MembersInjector.injectOkRMSClient(instance, provideRMSClientProvider.get());
    // getAudioModule is called anew for each injection, so injecting the application twice asks
    // the player module twice.
    BaseApplication_MembersInjector.injectAudioModule(instance, getAudioModule());
    return instance;
  }

  @CanIgnoreReturnValue
  private ValbeNixGlideModule injectValbeNixGlideModule(ValbeNixGlideModule instance) {
    // Glide shares the NetworkModule client, not either ApiModule client.
    ValbeNixGlideModule_MembersInjector.injectHttpClient(instance, provideOkHttpClientProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  private BaseApplication injectBaseApplication(BaseApplication instance) {
    BaseApplication_MembersInjector.injectOkHttpClient(instance, provideOkHttpClientProvider.get());
    BaseApplication_MembersInjector.injectValbeNixClient(instance, provideValbeNixClientProvider.get());
    BaseApplication_MembersInjector.injectOkRMSClient(instance, provideRMSClientProvider.get());
    BaseApplication_MembersInjector.injectAudioModule(instance, getAudioModule());
    return instance;
  }

  @CanIgnoreReturnValue
  private ModalGalleryActivity injectModalGalleryActivity(ModalGalleryActivity instance) {
    // The gallery gets the NetworkModule client, while the article and Augenzeugen fragments get
    // the ApiModule default client.
    ModalGalleryActivity_MembersInjector.injectOkHttpClient(instance, provideOkHttpClientProvider.get());
    ModalGalleryActivity_MembersInjector.injectGson(instance, getGson());
    // The repository provider comes straight from a pagination module call on each injection
    // rather than from a cached provider.
    ModalGalleryActivity_MembersInjector.injectRepositoryProvider(instance, PaginationModule_ProvideRepositoryProviderFactory.proxyProvideRepositoryProvider(paginationModule));
    return instance;
  }

  @CanIgnoreReturnValue
  private DisqusCommentViewHolder injectDisqusCommentViewHolder(DisqusCommentViewHolder instance) {
    // Cached, so every comment holder shares one discuss controller.
    DisqusCommentViewHolder_MembersInjector.injectDiscussController(instance, provideDiscussControllerProvider.get());
    return instance;
  }

  @CanIgnoreReturnValue
  private RegioAdapter injectRegioAdapter(RegioAdapter instance) {
    // The handler is cached, so all adapters point at the same instance.
    RegioAdapter_MembersInjector.injectTargetHandler(instance, provideTargetHandlerProvider.get());
    return instance;
  }

  /**
   * Collects modules before the component exists. A setter left uncalled means "use the default"
   * in build(), and the null checks keep null from being passed in as a value.
   */
  public static final class Builder {
    /**
     * Only read by initialize through the builder; the finished component never stores it.
     */
    private NetworkModule networkModule;

    private AppModule appModule;

    private PlayerModule playerModule;

    private ApiModule apiModule;

    private PaginationModule paginationModule;

    private NotificationModule notificationModule;

    private Builder() {
    }

    public Builder networkModule(NetworkModule networkModule) {
      // Preconditions.checkNotNull throws NullPointerException on null, so a module cannot be
      // cleared again; calling a setter twice keeps the last value.
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder playerModule(PlayerModule playerModule) {
      this.playerModule = Preconditions.checkNotNull(playerModule);
      return this;
    }

    public Builder apiModule(ApiModule apiModule) {
      this.apiModule = Preconditions.checkNotNull(apiModule);
      return this;
    }

    public Builder paginationModule(PaginationModule paginationModule) {
      this.paginationModule = Preconditions.checkNotNull(paginationModule);
      return this;
    }

    public Builder notificationModule(NotificationModule notificationModule) {
      this.notificationModule = Preconditions.checkNotNull(notificationModule);
      return this;
    }

    /**
     * Only AppModule is mandatory; each other module defaults to a new no-argument instance. For
     * example, builder().build() with no setters throws IllegalStateException reading
     * "de.valbenix.radioapp.internal.dagger.modules.AppModule must be set".
     */
    public AppComponent build() {
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      // AppModule is the one module with no fallback here; the check fails at build time instead
      // of leaving a null module for initialize.
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      if (playerModule == null) {
        this.playerModule = new PlayerModule();
      }
      if (apiModule == null) {
        this.apiModule = new ApiModule();
      }
      if (paginationModule == null) {
        this.paginationModule = new PaginationModule();
      }
      if (notificationModule == null) {
        this.notificationModule = new NotificationModule();
      }
      // Calling build() twice on one builder gives two components that share module objects but
      // have separate DoubleCheck providers, so each has its own singletons.
      return new DaggerAppComponent(this);
    }
  }

  /**
   * Non-static inner class: it has no providers of its own and reads the outer component's modules
   * and providers through DaggerAppComponent.this.
   */
  private final class ServiceComponentImpl implements ServiceComponent {
    private final ServiceModule serviceModule;

    private ServiceComponentImpl(ServiceModule serviceModule) {
      // Rejects a null module with NullPointerException, so add(null) fails immediately.
      this.serviceModule = Preconditions.checkNotNull(serviceModule);
    }

    /**
     * Built on each injection from the outer notification module and the shared Application, not
     * cached.
     */
    private PushNotificationController getPushNotificationController() {
      return NotificationModule_ProvideNotificationControllerFactory.proxyProvideNotificationController(DaggerAppComponent.this.notificationModule, DaggerAppComponent.this.provideApplicationProvider.get());
    }

    @Override
    public void inject(AlarmPlayingService service) {
      injectAlarmPlayingService(service);
    }

    @Override
    public void inject(DefaultFirebaseMessagingService service) {
      injectDefaultFirebaseMessagingService(service);
    }

    @CanIgnoreReturnValue
    private AlarmPlayingService injectAlarmPlayingService(AlarmPlayingService instance) {
      // The service shares the app-level player controller with the activity and the application's
      // audio module.
      AlarmPlayingService_MembersInjector.injectAudioPlayerController(instance, DaggerAppComponent.this.provideAudioPlayerControllerProvider.get());
      return instance;
    }

    @CanIgnoreReturnValue
    private DefaultFirebaseMessagingService injectDefaultFirebaseMessagingService(
        DefaultFirebaseMessagingService instance) {
      // Each messaging-service injection receives the result of its own notification module call.
      DefaultFirebaseMessagingService_MembersInjector.injectPushNotificationController(instance, getPushNotificationController());
      return instance;
    }
  }

  /**
   * Per-activity graph. Its cached providers live as long as this instance, and app-wide objects
   * come from the outer component.
   */
  private final class ActivityComponentImpl implements ActivityComponent {
    private final MediaPlayerModule mediaPlayerModule;

    private final ActivityModule activityModule;

    private final WebModule webModule;

    /**
     * Raw factory that creates a new DefaultPermissionController on each get; the component reads
     * it only through the caching wrapper below.
     */
    private DefaultPermissionController_Factory defaultPermissionControllerProvider;

    /**
     * Cached wrapper around the raw factory. BaseMainActivity and every fragment injected by the
     * same activity component get one shared permission controller.
     */
    private Provider<PermissionController> bindPermissionControllerProvider;

    /**
     * Cached per activity component; BaseMainActivity and AppJavascriptInterface injection receive
     * the same upload controller.
     */
    private Provider<UploadFileController> provideUploadFileControllerProvider;

    /**
     * Hands this component itself to the media player controller factory; set first in initialize
     * because that factory captures it.
     */
    private Provider<ActivityComponent> activityComponentProvider;

    /**
     * Cached, so ArticleFragment and AudioViewHolder injected through one activity component share
     * a controller.
     */
    private Provider<IMediaPlayerController> provideMediaPlayerControllerProvider;

    /**
     * Cached Activity from the activity module; the permission, upload, web client and media
     * picker bindings all read it.
     */
    private Provider<Activity> provideActivityProvider;

    /**
     * The media player and web modules are created here with no arguments, so each activity
     * component gets its own. The activity module is checked for null before initialize, because
     * the factories there capture it.
     */
    private ActivityComponentImpl(ActivityModule activityModule) {
      this.activityModule = Preconditions.checkNotNull(activityModule);
      this.mediaPlayerModule = new MediaPlayerModule();
      this.webModule = new WebModule();
      initialize();
    }

    /**
     * Takes the Application rather than the Activity and is not cached; each BaseMainActivity
     * injection asks the module again.
     */
    private PowerManagementController getPowerManagementController() {
      return ActivityModule_ProvidePowerManagementControllerFactory.proxyProvidePowerManagementController(activityModule, DaggerAppComponent.this.provideApplicationProvider.get());
    }

    /**
     * Not cached: BaseMainActivity and SpritspionFragment injections each get the result of a
     * separate module call.
     */
    private DefaultLocationController getDefaultLocationController() {
      return ActivityModule_ProvideDefaultLocationControllerFactory.proxyProvideDefaultLocationController(activityModule, DaggerAppComponent.this.provideApplicationProvider.get());
    }

    /**
     * Called anew for every fragment that takes a WebViewClient, each time with the same cached
     * Activity.
     */
    private WebViewClient getWebViewClient() {
      return WebModule_ProvideWebViewClientFactory.proxyProvideWebViewClient(webModule, provideActivityProvider.get());
    }

    private ValbeNixWebChromeClient getValbeNixWebChromeClient() {
      return WebModule_ProvideWebViewChromeClientFactory.proxyProvideWebViewChromeClient(webModule, provideActivityProvider.get());
    }

    /**
     * Passes the component object directly, not a provider, to the web module.
     */
    private AppJavascriptInterface getAppJavascriptInterface() {
      return WebModule_ProvideAppJavascriptInterfaceFactory.proxyProvideAppJavascriptInterface(webModule, this);
    }

    /**
     * Each call assembles a presenter from a fresh web client, chrome client and JavaScript
     * interface, so view holders do not share presenters through this component.
     */
    private WebViewPresenter getWebViewPresenter() {
      return WebModule_ProvideWebViewPresenterFactory.proxyProvideWebViewPresenter(webModule, getWebViewClient(), getValbeNixWebChromeClient(), getAppJavascriptInterface());
    }

    /**
     * Separate web module method from getWebViewClient; its only consumer is
     * getNamedWebViewPresenter.
     */
    private WebViewClient getNamedWebViewClient() {
      return WebModule_ProvideWebViewClientOfWebViewFragmentFactory.proxyProvideWebViewClientOfWebViewFragment(webModule, provideActivityProvider.get());
    }

    /**
     * Same assembly as getWebViewPresenter but with the WebViewFragment-specific client; the
     * chrome client and JavaScript interface come from the same helpers.
     */
    private WebViewPresenter getNamedWebViewPresenter() {
      return WebModule_ProvideWebViewPresenterOfWebViewFragmentFactory.proxyProvideWebViewPresenterOfWebViewFragment(webModule, getNamedWebViewClient(), getValbeNixWebChromeClient(), getAppJavascriptInterface());
    }

    /**
     * Constructed directly rather than through a module, from the cached Activity.
     */
    private DefaultMediaPicker getDefaultMediaPicker() {
      return new DefaultMediaPicker(provideActivityProvider.get());
    }

    /**
     * Each call yields a new controller wrapping a new picker, both given the same Activity
     * instance.
     */
    private DefaultMediaPickerController getDefaultMediaPickerController() {
      return new DefaultMediaPickerController(provideActivityProvider.get(), getDefaultMediaPicker());
    }

    /**
     * Same construction as the service component's helper; both read the outer notification
     * module, so results depend on that one module.
     */
    private PushNotificationController getPushNotificationController() {
      return NotificationModule_ProvideNotificationControllerFactory.proxyProvideNotificationController(DaggerAppComponent.this.notificationModule, DaggerAppComponent.this.provideApplicationProvider.get());
    }

    private void initialize() {
      // Must come before the media player line, which captures this provider.
      this.activityComponentProvider = InstanceFactory.<ActivityComponent>create(this);
      this.provideMediaPlayerControllerProvider = DoubleCheck.provider(MediaPlayerModule_ProvideMediaPlayerControllerFactory.create(mediaPlayerModule, activityComponentProvider));
      // Assigned before the permission factory and upload controller lines, since both capture it.
      this.provideActivityProvider = DoubleCheck.provider(ActivityModule_ProvideActivityFactory.create(activityModule));
      this.defaultPermissionControllerProvider = DefaultPermissionController_Factory.create(provideActivityProvider);
      // Wrapping the raw factory makes later gets return one shared DefaultPermissionController.
      this.bindPermissionControllerProvider = DoubleCheck.provider((Provider) defaultPermissionControllerProvider);
      // Captures both the activity and permission providers, so it has to follow the two lines
      // above.
      this.provideUploadFileControllerProvider = DoubleCheck.provider(WebModule_ProvideUploadFileControllerFactory.create(webModule, provideActivityProvider, bindPermissionControllerProvider));
    }

    @Override
    public void inject(AugenzeugenFragment fragment) {
      injectAugenzeugenFragment(fragment);
    }

    @Override
    public void inject(AugenzeugenBaseFragment fragment) {
      injectAugenzeugenBaseFragment(fragment);
    }

    @Override
    public void inject(PodcastDetailFragment fragment) {
      injectPodcastDetailFragment(fragment);
    }

    @Override
    public void inject(VTippsFragment fragment) {
      injectVTippsFragment(fragment);
    }

    @Override
    public void inject(FeedbackFragment fragment) {
      injectFeedbackFragment(fragment);
    }

    @Override
    public void inject(HoroskopFragment fragment) {
      injectHoroskopFragment(fragment);
    }

    @Override
    public void inject(ImpressumFragment fragment) {
      injectImpressumFragment(fragment);
    }

    @Override
    public void inject(MorningshowFragment fragment) {
      injectMorningshowFragment(fragment);
    }

    @Override
    public void inject(ParkhausDetailFragment fragment) {
      injectParkhausDetailFragment(fragment);
    }

    @Override
    public void inject(SchulausfaelleFragment fragment) {
      injectSchulausfaelleFragment(fragment);
    }

    @Override
    public void inject(SpritspionFragment fragment) {
      injectSpritspionFragment(fragment);
    }

    @Override
    public void inject(ParkhausFragment fragment) {
      injectParkhausFragment(fragment);
    }

    @Override
    public void inject(AppJavascriptInterface aji) {
      injectAppJavascriptInterface(aji);
    }

    @Override
    public void inject(TextAsWebViewViewHolder holder) {
      injectTextAsWebViewViewHolder(holder);
    }

    @Override
    public void inject(EnhancedPushNotificationMockFragment fragment) {
      injectEnhancedPushNotificationMockFragment(fragment);
    }

    @Override
    public void inject(ArticleFragment fragment) {
      injectArticleFragment(fragment);
    }

    @Override
    public void inject(HitWuenschenFragment fragment) {
      injectHitWuenschenFragment(fragment);
    }

    @Override
    public void inject(WetterFragment fragment) {
      injectWetterFragment(fragment);
    }

    @Override
    public void inject(BaseMainActivity activity) {
      injectBaseMainActivity(activity);
    }

    @Override
    public void inject(BlitzerFragment fragment) {
      injectBlitzerFragment(fragment);
    }

    /**
     * Delegates to the outer component's helper, so no activity-level binding reaches the gallery.
     */
    @Override
    public void inject(ModalGalleryActivity activity) {
      DaggerAppComponent.this.injectModalGalleryActivity(activity);
    }

    @Override
    public void inject(WebViewPresenter presenter) {
    }

    @Override
    public void inject(MediaPlayerController controller) {
      // Injects a weak activity reference and the app-level audio controller into the controller.
      injectMediaPlayerController(controller);
    }

    @Override
    public void inject(AudioViewHolder holder) {
      injectAudioViewHolder(holder);
    }

    @Override
    public void inject(WebViewViewHolder holder) {
      injectWebViewViewHolder(holder);
    }

    @Override
    public void inject(WebViewFragment fragment) {
      injectWebViewFragment(fragment);
    }

    @CanIgnoreReturnValue
    private AugenzeugenFragment injectAugenzeugenFragment(AugenzeugenFragment instance) {
      // Fills the base-fragment members first, the same two that injectAugenzeugenBaseFragment
      // sets, then the subclass's own members.
      AugenzeugenBaseFragment_MembersInjector.injectImagePickerController(instance, getDefaultMediaPickerController());
      AugenzeugenBaseFragment_MembersInjector.injectPermissionController(instance, bindPermissionControllerProvider.get());
      AugenzeugenFragment_MembersInjector.injectWebViewClient(instance, getWebViewClient());
      // The style and Augenzeugen service lines each run getRetrofit, so one injection builds two
      // Retrofit instances.
      AugenzeugenFragment_MembersInjector.injectStyleService(instance, DaggerAppComponent.this.getStyleService());
      AugenzeugenFragment_MembersInjector.injectAugenzeugenService(instance, DaggerAppComponent.this.getAugenzeugenService());
      // Uses the ApiModule default client, which is built without the NetworkModule client.
      AugenzeugenFragment_MembersInjector.injectOkHttpClient(instance, DaggerAppComponent.this.provideDefaultOkHttpClientProvider.get());
      AugenzeugenFragment_MembersInjector.injectGson(instance, DaggerAppComponent.this.getGson());
      AugenzeugenFragment_MembersInjector.injectRepositoryProvider(instance, PaginationModule_ProvideRepositoryProviderFactory.proxyProvideRepositoryProvider(paginationModule));
      return instance;
    }

    @CanIgnoreReturnValue
    private AugenzeugenBaseFragment injectAugenzeugenBaseFragment(AugenzeugenBaseFragment instance) {
      AugenzeugenBaseFragment_MembersInjector.injectImagePickerController(instance, getDefaultMediaPickerController());
      AugenzeugenBaseFragment_MembersInjector.injectPermissionController(instance, bindPermissionControllerProvider.get());
      return instance;
    }

    @CanIgnoreReturnValue
    private PodcastDetailFragment injectPodcastDetailFragment(PodcastDetailFragment instance) {
      PodcastDetailFragment_MembersInjector.injectWebViewClient(instance, getWebViewClient());
      return instance;
    }

    @CanIgnoreReturnValue
    private VTippsFragment injectVTippsFragment(VTippsFragment instance) {
      VTippsFragment_MembersInjector.injectWebViewClient(instance, getWebViewClient());
      return instance;
    }

    @CanIgnoreReturnValue
    private FeedbackFragment injectFeedbackFragment(FeedbackFragment instance) {
      // The permission controller is the cached one shared across this activity component.
      FeedbackFragment_MembersInjector.injectPermissionController(instance, bindPermissionControllerProvider.get());
      FeedbackFragment_MembersInjector.injectWebViewClient(instance, getWebViewClient());
      return instance;
    }

    @CanIgnoreReturnValue
    private HoroskopFragment injectHoroskopFragment(HoroskopFragment instance) {
      HoroskopFragment_MembersInjector.injectWebViewClient(instance, getWebViewClient());
      return instance;
    }

    @CanIgnoreReturnValue
    private ImpressumFragment injectImpressumFragment(ImpressumFragment instance) {
      ImpressumFragment_MembersInjector.injectWebViewClient(instance, getWebViewClient());
      return instance;
    }

    @CanIgnoreReturnValue
    private MorningshowFragment injectMorningshowFragment(MorningshowFragment instance) {
      MorningshowFragment_MembersInjector.injectWebViewClient(instance, getWebViewClient());
      return instance;
    }

    @CanIgnoreReturnValue
    private ParkhausDetailFragment injectParkhausDetailFragment(ParkhausDetailFragment instance) {
      ParkhausDetailFragment_MembersInjector.injectWebViewClient(instance, getWebViewClient());
      return instance;
    }

    @CanIgnoreReturnValue
    private SchulausfaelleFragment injectSchulausfaelleFragment(SchulausfaelleFragment instance) {
      SchulausfaelleFragment_MembersInjector.injectWebViewClient(instance, getWebViewClient());
      return instance;
    }

    @CanIgnoreReturnValue
    private SpritspionFragment injectSpritspionFragment(SpritspionFragment instance) {
      SpritspionFragment_MembersInjector.injectWebViewClient(instance, getWebViewClient());
      SpritspionFragment_MembersInjector.injectPermissionController(instance, bindPermissionControllerProvider.get());
      // The location controller is a fresh module result, separate from the one given to
      // BaseMainActivity.
      SpritspionFragment_MembersInjector.injectDefaultLocationController(instance, getDefaultLocationController());
      return instance;
    }

    @CanIgnoreReturnValue
    private ParkhausFragment injectParkhausFragment(ParkhausFragment instance) {
      ParkhausFragment_MembersInjector.injectWebViewClient(instance, getWebViewClient());
      return instance;
    }

    @CanIgnoreReturnValue
    private AppJavascriptInterface injectAppJavascriptInterface(AppJavascriptInterface instance) {
      // A new media picker controller per injection, unlike the upload controller, which is shared
      // with BaseMainActivity.
      AppJavascriptInterface_MembersInjector.injectMediaPickerController(instance, getDefaultMediaPickerController());
      AppJavascriptInterface_MembersInjector.injectUploadFileController(instance, provideUploadFileControllerProvider.get());
      // The weak reference comes from an activity module call on each injection.
      AppJavascriptInterface_MembersInjector.injectMainActivityWeakReference(instance, ActivityModule_ProvideWeakReferenceIMainActivityFactory.proxyProvideWeakReferenceIMainActivity(activityModule));
      return instance;
    }

    @CanIgnoreReturnValue
    private TextAsWebViewViewHolder injectTextAsWebViewViewHolder(TextAsWebViewViewHolder instance) {
      // Gets its own presenter, since getWebViewPresenter builds a new one each call.
      TextAsWebViewViewHolder_MembersInjector.injectWebViewPresenter(instance, getWebViewPresenter());
      return instance;
    }

    @CanIgnoreReturnValue
    private EnhancedPushNotificationMockFragment injectEnhancedPushNotificationMockFragment(
        EnhancedPushNotificationMockFragment instance) {
      // The notification controller is built anew on each injection.
      EnhancedPushNotificationMockFragment_MembersInjector.injectNotificationController(instance, getPushNotificationController());
      return instance;
    }

    @CanIgnoreReturnValue
    private ArticleFragment injectArticleFragment(ArticleFragment instance) {
      // The three service lines each trigger getRetrofit, all three using the same cached
      // ApiModule client.
      ArticleFragment_MembersInjector.injectTopicsService(instance, DaggerAppComponent.this.getTopicsService());
      ArticleFragment_MembersInjector.injectNewsService(instance, DaggerAppComponent.this.getNewsService());
      ArticleFragment_MembersInjector.injectStyleService(instance, DaggerAppComponent.this.getStyleService());
      // Shared with AudioViewHolder instances injected by the same activity component.
      ArticleFragment_MembersInjector.injectMediaPlayerController(instance, provideMediaPlayerControllerProvider.get());
      // Uses the ApiModule default client, which is also what AugenzeugenFragment receives.
      ArticleFragment_MembersInjector.injectOkHttpClient(instance, DaggerAppComponent.this.provideDefaultOkHttpClientProvider.get());
      ArticleFragment_MembersInjector.injectGson(instance, DaggerAppComponent.this.getGson());
      ArticleFragment_MembersInjector.injectRepositoryProvider(instance, PaginationModule_ProvideRepositoryProviderFactory.proxyProvideRepositoryProvider(paginationModule));
      return instance;
    }

    @CanIgnoreReturnValue
    private HitWuenschenFragment injectHitWuenschenFragment(HitWuenschenFragment instance) {
      HitWuenschenFragment_MembersInjector.injectPermissionController(instance, bindPermissionControllerProvider.get());
      return instance;
    }

    @CanIgnoreReturnValue
    private WetterFragment injectWetterFragment(WetterFragment instance) {
      WetterFragment_MembersInjector.injectPermissionController(instance, bindPermissionControllerProvider.get());
      return instance;
    }

    @CanIgnoreReturnValue
    private BaseMainActivity injectBaseMainActivity(BaseMainActivity instance) {
      // Mixes scopes: an app-wide audio controller, an activity-wide upload controller and
      // permission controller, and fresh power and location controllers.
      BaseMainActivity_MembersInjector.injectAudioPlayerController(instance, DaggerAppComponent.this.provideAudioPlayerControllerProvider.get());
      BaseMainActivity_MembersInjector.injectUploadFileController(instance, provideUploadFileControllerProvider.get());
      BaseMainActivity_MembersInjector.injectPowerManagementController(instance, getPowerManagementController());
      BaseMainActivity_MembersInjector.injectDefaultLocationController(instance, getDefaultLocationController());
      BaseMainActivity_MembersInjector.injectPermissionController(instance, bindPermissionControllerProvider.get());
      return instance;
    }

    @CanIgnoreReturnValue
    private BlitzerFragment injectBlitzerFragment(BlitzerFragment instance) {
      BlitzerFragment_MembersInjector.injectPermissionController(instance, bindPermissionControllerProvider.get());
      return instance;
    }

    @CanIgnoreReturnValue
    private MediaPlayerController injectMediaPlayerController(MediaPlayerController instance) {
      // The weak activity reference is produced by an activity module call each time, and the
      // audio controller is the app-level one.
      MediaPlayerController_MembersInjector.injectActivityWeakReference(instance, ActivityModule_ProvideWeakReferenceActivityFactory.proxyProvideWeakReferenceActivity(activityModule));
      MediaPlayerController_MembersInjector.injectAudioPlayerController(instance, DaggerAppComponent.this.provideAudioPlayerControllerProvider.get());
      return instance;
    }

    @CanIgnoreReturnValue
    private AudioViewHolder injectAudioViewHolder(AudioViewHolder instance) {
      // Cached per activity component, so every audio holder in one activity gets one controller.
      AudioViewHolder_MembersInjector.injectMediaPlayerController(instance, provideMediaPlayerControllerProvider.get());
      return instance;
    }

    @CanIgnoreReturnValue
    private WebViewViewHolder injectWebViewViewHolder(WebViewViewHolder instance) {
      // Each holder gets its own presenter from getWebViewPresenter.
      WebViewViewHolder_MembersInjector.injectWebViewPresenter(instance, getWebViewPresenter());
      return instance;
    }

    @CanIgnoreReturnValue
    private WebViewFragment injectWebViewFragment(WebViewFragment instance) {
      // Only this fragment uses the named presenter, whose web client comes from the
      // WebViewFragment-specific module method.
      WebViewFragment_MembersInjector.injectWebViewPresenter(instance, getNamedWebViewPresenter());
      return instance;
    }
  }
}
