/*
 * Decides, for each GET request, whether the HTTP cache may answer it. It compares a hash saved
 * for the request's path and query with a hash fetched from the server. When offline, the request
 * is forced to the cache. When online, matching hashes let the cache answer with no age limit, and
 * differing hashes send the request to the network. executeRequest records the server hash under
 * the cache key only after a successful or 304 response, and downloadHash fetches that hash
 * through the separate client.
 */
package de.valbenix.radioapp.api.interceptor;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import de.valbenix.radioapp.configuration.CacheConfiguration;
import de.valbenix.radioapp.util.NetworkUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CacheByHashInterceptor implements Interceptor {

    /**
     * Client used only for the hash lookup, called directly instead of through chain.proceed.
     */
    private OkHttpClient unCachedClient;
    CacheConfiguration cacheConfiguration;
    Context context;

    public CacheByHashInterceptor(Context context, OkHttpClient okHttpClient) {
        this.unCachedClient = okHttpClient;
        this.cacheConfiguration = new CacheConfiguration();
        // The application context is kept so the interceptor does not hold on to a passed-in
        // Activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();

        // Only GET requests take part in hash caching; other methods pass through unchanged.
        if (!"GET".equals(request.method())) {
            return chain.proceed(request);
        }

        HttpUrl url = request.url();
        boolean connected = NetworkUtil.isConnected(context);
        // Example: path /news/show.json with query category=sport&id=5 gives the key
        // /news/show.json?category=sport&id=5, and the same key is used to read and later write
        // the hash.
        String cacheKey = url.encodedPath() + "?" + url.encodedQuery();
        String hash = cacheConfiguration.getCachedHash(cacheKey);

        if (connected) {
            //When connected get local hash and server hash and compare them -> if up to date use cache
            String serverHash = downloadHash(url);

            // A differing server hash means the cached copy is out of date, so the cache is
            // bypassed and the new hash is recorded once the fetch succeeds.
            if (!hash.equals(serverHash)) {
                Request originalRequest = request.newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build();
                return executeRequest(chain, originalRequest, cacheKey, serverHash);
            }

            // store it as cache headers
            int cacheTimeInSeconds = Integer.MAX_VALUE;
            // With matching hashes, a max age of Integer.MAX_VALUE seconds lets any stored
            // response count as fresh.
            CacheControl cacheControl = new CacheControl.Builder()
                    .maxAge(cacheTimeInSeconds, TimeUnit.SECONDS)
                    .build();

            request = request.newBuilder()
                    .cacheControl(cacheControl)
                    .build();

            return executeRequest(chain, request, cacheKey, serverHash);
        } else {
            // FORCE_CACHE answers only from the cache; OkHttp returns a 504 response when nothing
            // is stored.
            request = request.newBuilder()
                    .cacheControl(CacheControl.FORCE_CACHE)
                    .build();
            return chain.proceed(request);
        }
    }

    @NonNull
    private Response executeRequest(Chain chain, Request request, String cacheKey, String hash) throws IOException {
        Response response = chain.proceed(request);

        // A 304 also counts, since it confirms the cached body; on failure the old hash stays, so
        // the next call tries the network again.
        if (response.isSuccessful() || response.code() == 304) {
            cacheConfiguration.setCachedHash(cacheKey, hash);
            cacheConfiguration.store();
        }

        return response;
    }

    @Nullable
    protected String downloadHash(HttpUrl url) throws IOException {
        // Example: .../show.json?id=5 becomes .../show.json?id=5&getHash=true.
        HttpUrl hashUrl = url.newBuilder()
                .addQueryParameter("getHash", "true")
                .build();

        Request request = new Request.Builder()
                .url(hashUrl)
                .cacheControl(CacheControl.FORCE_NETWORK)
                .build();

        Call call = unCachedClient.newCall(request);
        Response response = call.execute();

        String serverHash = response.body().string();
        response.close();

        return serverHash;
    }
}
