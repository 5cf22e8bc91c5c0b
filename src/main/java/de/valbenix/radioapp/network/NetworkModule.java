package de.valbenix.radioapp.network;

import dagger.Module;
import dagger.Provides;

import de.ralnelin.rms.RMSClient;
import de.ralnelin.rms.okclient.OkRMSClient;
import de.valbenix.radioapp.network.client.ValbeNixClient;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.OkHttpClient;

/**
 * The app's one unqualified OkHttpClient and the clients built on it.
 */
@Module
public class NetworkModule {

    @Provides
    @Singleton
    public OkHttpClient provideOkHttpClient() {
        return new OkHttpClient.Builder()
                .build();
    }

    /**
     * ValbeNixClient is a singleton that other classes also reach through getInstance(), so the
     * injected client is set on that same instance.
     */
    @Provides
    @Inject
    @Singleton
    public ValbeNixClient provideValbeNixClient(OkHttpClient okHttpClient) {
        ValbeNixClient valbeNixClient = ValbeNixClient.getInstance();
        valbeNixClient.setClient(okHttpClient);
        return valbeNixClient;
    }

    @Provides
    @Inject
    @Singleton
    public RMSClient provideRMSClient(OkHttpClient okHttpClient) {
        return new OkRMSClient(okHttpClient);
    }
}
