/*
 * Retrofit endpoint that fetches augenzeugen/augenzeugen.json as an RxJava Single of
 * AugenzeugenDataResponse.
 */
package de.valbenix.radioapp.api.services;

import de.valbenix.radioapp.api.response.AugenzeugenDataResponse;

import io.reactivex.Single;

import retrofit2.http.GET;

public interface AugenzeugenService {

    @GET("augenzeugen/augenzeugen.json")
    Single<AugenzeugenDataResponse> getData();
}
