package de.valbenix.radioapp.api.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Network interceptor that lets the response cache keep every GET response without an expiry:
 * whether a stored response may still be used is decided per request by CacheByHashInterceptor
 * (hash unchanged or offline: cache; hash changed: network).
 */
public class CacheByHashNetworkInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);

        if (!"GET".equals(request.method())) {
            return response;
        }

        return response.newBuilder()
                .removeHeader("Pragma")
                .header("Cache-Control", "public, max-age=" + Integer.MAX_VALUE)
                .build();
    }
}
