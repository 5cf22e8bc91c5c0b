package de.valbenix.radioapp.testing;

import de.valbenix.radioapp.configuration.ConfigurationBase;
import de.valbenix.radioapp.model.dao.BaseDAO;
import de.valbenix.radioapp.network.AsyncHttpPostTask;
import de.valbenix.radioapp.network.AsyncHttpPostTask2;
import de.valbenix.radioapp.network.client.JSONLoaderClient;
import de.valbenix.radioapp.network.client.ValbeNixClient;

import okhttp3.OkHttpClient;

import org.robolectric.RuntimeEnvironment;

/**
 * What BaseApplication sets up when the app starts and the loaders rely on (the tests run on a
 * plain Application): the configurations' context, and one HTTP client for every loader and post.
 */
public final class AppWiring {

    private AppWiring() {
    }

    public static void install() {
        ConfigurationBase.setContext(RuntimeEnvironment.getApplication());

        OkHttpClient okHttpClient = new OkHttpClient();
        JSONLoaderClient client = new JSONLoaderClient(okHttpClient);
        de.ellefen.jsonloader.JSONLoader.init(client);
        de.valbenix.radioapp.util.JSONLoader.init(client);

        ValbeNixClient valbeNixClient = ValbeNixClient.getInstance();
        valbeNixClient.setClient(okHttpClient);
        BaseDAO.client = valbeNixClient;
        AsyncHttpPostTask.client = valbeNixClient;
        AsyncHttpPostTask2.client = valbeNixClient;
    }
}
