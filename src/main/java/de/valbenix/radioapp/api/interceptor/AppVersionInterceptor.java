package de.valbenix.radioapp.api.interceptor;

import android.content.Context;

import de.valbenix.radioapp.util.AppVersionUtil;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the app's flat version code (e.g. "562" for 5.6.2) to every API request as the query
 * parameter "version", as the content DAOs put it into their URLs.
 */
public class AppVersionInterceptor implements Interceptor {

    private final String versionCode;

    public AppVersionInterceptor(Context context) {
        this.versionCode = AppVersionUtil.getFlatVersionCode(context.getApplicationContext());
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url().newBuilder()
                .addQueryParameter("version", versionCode)
                .build();
        return chain.proceed(request.newBuilder().url(url).build());
    }
}
