/*
 * Retrofit endpoints for topics: getTopics returns one article as NewsTopicsArticleResponse, and
 * getAdditionalTopics a bare NewsTopic array, both chosen by category and id query parameters.
 */
package de.valbenix.radioapp.api.services;

import de.valbenix.radioapp.api.response.NewsTopicsArticleResponse;
import de.valbenix.radioapp.domain.model.NewsTopic;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface TopicsService {

    @GET("topics/show.json")
    Single<NewsTopicsArticleResponse> getTopics(@Query("category") String category, @Query("id") int id);

    @GET("topics/additionaltopics.json")
    Single<NewsTopic[]> getAdditionalTopics(@Query("category") String category, @Query("id") int id);
}
