/*
 * Adds a bottom margin to every staggered picture element of the article that an upstream Single
 * emits, as an RxJava transformer used with compose.
 */
package de.valbenix.radioapp.article.converter;

import de.valbenix.radioapp.api.response.NewsTopicsArticleResponse;
import de.valbenix.radioapp.domain.model.content.base.ContentElement;
import de.valbenix.radioapp.domain.model.content.staggered_gallery.StaggeredPictureContentElement;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;

import java.util.List;

public class StaggeredPictureContentElementStyleInjector implements SingleTransformer<NewsTopicsArticleResponse, NewsTopicsArticleResponse> {

   @Override
   public SingleSource<NewsTopicsArticleResponse> apply(Single<NewsTopicsArticleResponse> upstream) {
      // flatMap with Single.just emits the same response object after the change; its content list
      // must be non-null here, because it is iterated with no check.
      return upstream.flatMap(newsTopicsArticleResponse -> {
         List<ContentElement> contentElements = newsTopicsArticleResponse.getContentElements();
         for (ContentElement contentElement : contentElements) {
            if (contentElement instanceof StaggeredPictureContentElement) {
               contentElement.setMarginBottom(true);
            }
         }

         return Single.just(newsTopicsArticleResponse);
      });
   }
}
