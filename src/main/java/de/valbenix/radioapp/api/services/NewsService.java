/*
 * Retrofit endpoints for news: an overview, one article, and additional news, each as a Single
 * that emits one parsed result. Category and id go out as query parameters, so getNews("sport", 5)
 * requests news/show.json?category=sport&id=5.
 */
package de.valbenix.radioapp.api.services;

import de.valbenix.radioapp.api.response.AdditionalNewsResponse;
import de.valbenix.radioapp.api.response.NewsTopicsArticleResponse;
import de.valbenix.radioapp.model.news.NewsOverviewVO;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface NewsService {

    @GET("news/overview.json")
    Single<NewsOverviewVO> getNewsOverview();

    @GET("news/show.json")
    Single<NewsTopicsArticleResponse> getNews(@Query("category") String category, @Query("id") int id);

    @GET("news/additionalnews.json")
    Single<AdditionalNewsResponse> getAdditionalNews(@Query("category") String category, @Query("id") int id);
}
