/*
 * Fetches the app's menu configuration as JSON over HTTP and returns it parsed, or null when the
 * server reports it unchanged. It reads the access token and the last menu ETag from default
 * shared preferences and sends the ETag as a conditional-GET header. A 401 leads to one token
 * refresh through loginApi and exactly one retry: a second 401 becomes LogoutException, and any
 * other failure is rethrown. On a full response the new ETag is saved before Gson parses the body
 * into MenuResponse. Callers must therefore handle null, exceptions, and the preference writes
 * this call makes.
 */
package de.garmemex.hitradioffh.menu.api

import android.content.Context
import android.preference.PreferenceManager

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.coroutines.awaitStringResponseResult
import com.github.kittinunf.result.Result
import com.google.gson.Gson

import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.login.api.LoginApi
import de.garmemex.hitradioffh.misc.LogoutException

import java.net.URLEncoder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import timber.log.Timber

class MenuApiImpl(val context: Context, val loginApi: LoginApi) : MenuApi {

    override suspend fun fetchMenu(): MenuResponse? {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        val accessToken = sharedPref.getString("access_token", null)
        // The token goes into the query string, so it is URL-encoded. A missing token adds no
        // parameter, e.g. no stored token gives accessTokensString "" and url equals baseURL.
        val encodedToken = accessToken?.let { URLEncoder.encode(it, "UTF-8") }
        val accessTokensString = when (encodedToken) {
            null -> ""
            else -> "&access_token=$encodedToken"
        }
        var encodedAppVersion = URLEncoder.encode("9.3.2", "UTF-8")
        // baseURL is kept without the token so the retry can append a refreshed one.
        val baseURL = context.getString(R.string.URL_APP_CONFIG_MENU) + "?version=" + encodedAppVersion
        val url = baseURL + accessTokensString
        Timber.d("accessToken present: ${encodedToken != null}")
        var req = Fuel.get(url)
        val etagFromPrefs = sharedPref.getString("etagMenuJson", null)
        Timber.d("fetchMenu: etag from prefs $etagFromPrefs")
        // With a stored ETag the server may answer 304 instead of sending the body. Without one,
        // every call downloads the full menu.
        if (etagFromPrefs != null) {
            req = req.appendHeader("If-None-Match" to etagFromPrefs)
        }

        // The blocking request runs on the IO dispatcher. response is kept for its status code and
        // headers, result for the body or the error.
        var (_, response, result) = withContext(Dispatchers.IO) {
            req.awaitStringResponseResult()
        }

        when (result) {
            is Result.Failure -> {
                when (result.error.response.statusCode) {
                    // refreshOAuthToken must complete before the token is read again, because the
                    // new token is read back from the same "access_token" preference key.
                    401 -> {
                        // Try again after refreshing tokens
                        loginApi.refreshOAuthToken()
                        val accessTokenNew = sharedPref.getString("access_token", null)
                        val encodedTokenNew = accessTokenNew?.let { URLEncoder.encode(it, "UTF-8") }
                        val updatedAccessTokensString = when (encodedTokenNew) {
                            null -> ""
                            else -> "&access_token=$encodedTokenNew"
                        }
                        // The retry sends the same stored ETag, so it can also come back as 304.
                        val (_, response2, result2) =
                            withContext(Dispatchers.IO) {
                                val requestURL = baseURL + updatedAccessTokensString
                                var req2 = Fuel.get(requestURL)
                                if (etagFromPrefs != null) {
                                    req2 = req2.appendHeader("If-None-Match" to etagFromPrefs)
                                }
                                req2.awaitStringResponseResult()
                            }
                        when (result2) {
                            is Result.Failure -> {
                                when (result2.error.response.statusCode) {
                                    // A 401 even after refreshing is treated as an ended session
                                    // rather than a plain network error.
                                    401 -> {
                                        throw LogoutException()
                                    }
                                    else -> {
                                        throw result2.error
                                    }
                                }
                            }
                            is Result.Success -> {
                                // Returning null tells the caller to keep its previous menu. The
                                // stored ETag stays unchanged.
                                if (response2.statusCode == 304) {
                                    // etag hit, we can skip parsing
                                    Timber.d("fetchMenu: skipping parsing for response2")
                                    return null
                                }
                                // Only the first ETag header value is saved. A blank value is
                                // skipped so the existing ETag is not overwritten.
                                if (!response2.header("ETag").isEmpty()) {
                                    val etagResponse = response2.header("ETag").first().toString()
                                    Timber.d("fetchMenu: response2 etag $etagResponse")
                                    if (!etagResponse.isBlank()) {
                                        sharedPref.edit().putString("etagMenuJson", etagResponse).apply()
                                    }
                                }
                                return Gson().fromJson(result2.get(), MenuResponse::class.java)
                            }
                        }
                    }
                    else -> {
                        throw result.error
                    }
                }
            }
            is Result.Success -> {
                if (response.statusCode == 304) {
                    // etag hit, we can skip parsing
                    Timber.d("fetchMenu: skipping parsing for response")
                    return null
                }
                if (!response.header("ETag").isEmpty()) {
                    val etagResponse = response.header("ETag").first().toString()
                    Timber.d("fetchMenu: response etag $etagResponse")
                    if (!etagResponse.isBlank()) {
                        sharedPref.edit().putString("etagMenuJson", etagResponse).apply()
                    }
                }
                return Gson().fromJson(result.get(), MenuResponse::class.java)
            }
        }
    }
}
