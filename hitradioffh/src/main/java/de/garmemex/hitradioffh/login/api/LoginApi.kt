package de.garmemex.hitradioffh.login.api

import android.content.Context
import android.preference.PreferenceManager

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.coroutines.awaitStringResponseResult
import com.google.gson.Gson

import de.garmemex.hitradioffh.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import timber.log.Timber

/** Tokens of the listener's account, as the token endpoint answers. */
data class LoginResponse(val access_token: String?, val refresh_token: String?)

/**
 * The listener's account tokens, kept in the default preferences (access_token, refresh_token).
 */
@Suppress("DEPRECATION")
class LoginApi(private val context: Context) {

    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(context)

    /** The stored tokens; null while the listener is not logged in. */
    val loginResponse: LoginResponse?
        get() = prefs.getString("access_token", null)?.let { LoginResponse(it, prefs.getString("refresh_token", null)) }

    /**
     * Trades the refresh token for new tokens and stores them. Without a refresh token, or when
     * the server refuses it, the stored tokens are removed.
     */
    suspend fun refreshOAuthToken() {
        val refreshToken = prefs.getString("refresh_token", null)
        if (refreshToken == null) {
            prefs.edit().remove("access_token").apply()
            return
        }
        val (_, response, result) = withContext(Dispatchers.IO) {
            Fuel.post(
                context.getString(R.string.URL_OAUTH_TOKEN),
                listOf("grant_type" to "refresh_token", "refresh_token" to refreshToken)
            ).awaitStringResponseResult()
        }
        result.fold({ body ->
            val tokens = Gson().fromJson(body, LoginResponse::class.java)
            prefs.edit().putString("access_token", tokens.access_token)
                .putString("refresh_token", tokens.refresh_token ?: refreshToken).commit()
        }, {
            Timber.e(it, "token refresh failed: ${response.statusCode}")
            prefs.edit().remove("access_token").remove("refresh_token").commit()
        })
    }
}
