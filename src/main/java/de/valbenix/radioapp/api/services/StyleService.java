/*
 * Retrofit endpoint that loads css/style.json as a single CssVO result.
 */
package de.valbenix.radioapp.api.services;

import de.valbenix.radioapp.model.CssVO;

import io.reactivex.Single;

import retrofit2.http.GET;

public interface StyleService {

    @GET("css/style.json")
    Single<CssVO> getStyles();
}
