/*
 * Appends a comment-thread element to the end of an article's content list when the response has a
 * comment id and comments are not switched off, then returns the same response.
 */
package de.valbenix.radioapp.article.converter;

import de.valbenix.radioapp.api.response.NewsTopicsArticleResponse;
import de.valbenix.radioapp.domain.model.content.DisqusContentElement;
import de.valbenix.radioapp.util.StringUtil;

import io.reactivex.functions.Function;

public class DisqusInterceptorFunction implements Function<NewsTopicsArticleResponse,NewsTopicsArticleResponse>{
   @Override public NewsTopicsArticleResponse apply(NewsTopicsArticleResponse articleResponse) throws Exception {
      // This branch runs only when isNoComment is false, so the copied flag is always false here;
      // without a content list nothing is appended, but the response is still returned.
      if (!StringUtil.isNullOrEmpty(articleResponse.getDisqusId()) && !articleResponse.isNoComment()) {
         DisqusContentElement disqusContentElement = new DisqusContentElement();
         disqusContentElement.setDisqusId(articleResponse.getDisqusId());
         disqusContentElement.setNoComment(articleResponse.isNoComment());

         disqusContentElement.setMarginBottom(true);
         if (articleResponse.getContentElements() != null) {
            articleResponse.getContentElements().add(disqusContentElement);
         }
      }

      return articleResponse;
   }
}
