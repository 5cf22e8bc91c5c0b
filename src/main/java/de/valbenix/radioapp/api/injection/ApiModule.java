/*
 * Dagger module that builds the app's networking stack: two OkHttp clients that share the app
 * cache directory, a base URL chosen by device type, a Gson with custom deserializers, and a
 * Retrofit instance that combines them and creates the four service interfaces. Data flows one
 * way: provideRetrofit takes the "apiClient" client, the Gson and the "baseUrl" string, and each
 * service method turns that Retrofit into a proxy for its interface. Only the two clients and the
 * discuss controller carry @Singleton, so the component reuses them; the URL, Gson, Retrofit and
 * services are built anew each time they are requested.
 */
package de.valbenix.radioapp.api.injection;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import dagger.Provides;

import de.ellefen.app.android.radio.BuildConfig;
import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.api.deserializer.ContentElementGsonTypeAdapterFactory;
import de.valbenix.radioapp.api.deserializer.CssVODeserializer;
import de.valbenix.radioapp.api.deserializer.GalleryVODeserializer;
import de.valbenix.radioapp.api.deserializer.ImageVODeserializer;
import de.valbenix.radioapp.api.interceptor.AppVersionInterceptor;
import de.valbenix.radioapp.api.interceptor.CacheByHashInterceptor;
import de.valbenix.radioapp.api.interceptor.CacheByHashNetworkInterceptor;
import de.valbenix.radioapp.api.services.AugenzeugenService;
import de.valbenix.radioapp.api.services.NewsService;
import de.valbenix.radioapp.api.services.StyleService;
import de.valbenix.radioapp.api.services.TopicsService;
import de.valbenix.radioapp.controller.DiscussController;
import de.valbenix.radioapp.controller.interfaces.IDiscussController;
import de.valbenix.radioapp.model.CssVO;
import de.valbenix.radioapp.model.ScaledImageVO;
import de.valbenix.radioapp.model.augenzeugen.GalleryVO;
import de.valbenix.radioapp.model.socialmedia.SocialMediaVO;
import de.valbenix.radioapp.model.socialmedia.SocialMediaVODeserializer;

import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@dagger.Module
public class ApiModule {

    /**
     * Client qualified "apiClient" with a 30 MiB disk cache (1024 * 1024 * 30 = 31,457,280 bytes)
     * in the app cache directory. The two application interceptors run once per call, in the order
     * added and before the cache is consulted. The network interceptor runs only for requests that
     * actually reach the network, so cache hits skip it. The injected httpClient is handed to
     * CacheByHashInterceptor and is not used as the base of this builder.
     */
    @Provides
    @Inject
    @Singleton
    @Named("apiClient")
    public OkHttpClient provideOkHttpClient(Application application, OkHttpClient httpClient) {

        return new OkHttpClient.Builder()
                .cache(new Cache(application.getCacheDir(), 1024 * 1024 * 30))
                .addInterceptor(new AppVersionInterceptor(application))
                .addInterceptor(new CacheByHashInterceptor(application, httpClient))
                .addNetworkInterceptor(new CacheByHashNetworkInterceptor())
                .build();
    }

    /**
     * Uses the same cache directory and size as the "apiClient" client but adds no interceptors.
     * It sets explicit limits of 15 s to connect and 20 s per read, while the "apiClient" client
     * keeps the library defaults.
     */
    @Provides
    @Inject
    @Singleton
    @Named("default")
    public OkHttpClient provideDefaultOkHttpClient(Application application) {
        return new OkHttpClient.Builder()
                .cache(new Cache(application.getCacheDir(), 1024 * 1024 * 30))
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Appends a device-type path segment to the build-time base: when the isTablet resource is
     * true the result is API_BASE_URL + "tabletandroid/", otherwise API_BASE_URL + "android/".
     * Both suffixes end in a slash, which Retrofit requires of a base URL so that relative
     * endpoint paths resolve below that segment.
     */
    @Provides
    @Inject
    @Named("baseUrl")
    protected String provideBaseUrl(Application application) {
        return BuildConfig.API_BASE_URL + (application.getResources().getBoolean(R.bool.isTablet) ? "tabletandroid/" : "android/");
    }

    /**
     * Registers one type-adapter factory that Gson consults for any type, plus four per-class
     * deserializers; only the CssVO deserializer receives the Application.
     */
    @Inject
    @Provides
    protected Gson provideGson(Application application) {

        return new GsonBuilder()
                .registerTypeAdapterFactory(new ContentElementGsonTypeAdapterFactory())
                .registerTypeAdapter(SocialMediaVO.class, new SocialMediaVODeserializer())
                .registerTypeAdapter(GalleryVO.class, new GalleryVODeserializer())
                .registerTypeAdapter(ScaledImageVO.class, new ImageVODeserializer())
                .registerTypeAdapter(CssVO.class, new CssVODeserializer(application))
                .create();
    }

    /**
     * The call adapter subscribes every RxJava call on the io scheduler, so callers get network
     * work off the main thread without adding their own subscribeOn. Responses are converted with
     * the custom Gson from provideGson.
     */
    @Inject
    @Provides
    protected Retrofit provideRetrofit(Application application, Gson gson, @Named("apiClient") OkHttpClient httpClient, @Named("baseUrl") String baseUrl) {
        return new Retrofit.Builder()
                .client(httpClient)
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build();
    }

    /**
     * Each service method asks Retrofit for a proxy of its interface. Endpoint paths declared on
     * that interface resolve against the device-specific base URL.
     */
    @Inject
    @Provides
    protected TopicsService provideTopicsService(Retrofit retrofit) {
        return retrofit.create(TopicsService.class);
    }

    @Inject
    @Provides
    protected NewsService provideNewsService(Retrofit retrofit) {
        return retrofit.create(NewsService.class);
    }

    @Inject
    @Provides
    protected StyleService provideStyleService(Retrofit retrofit) {
        return retrofit.create(StyleService.class);
    }

    @Inject
    @Provides
    protected AugenzeugenService provideAugenzeugenService(Retrofit retrofit) {
        return retrofit.create(AugenzeugenService.class);
    }

    /**
     * Singleton, so every injection site in the component shares one DiscussController built from
     * the Application.
     */
    @Provides
    @Singleton
    public IDiscussController provideDiscussController(Application application) {

        return new DiscussController(application);
    }
}
