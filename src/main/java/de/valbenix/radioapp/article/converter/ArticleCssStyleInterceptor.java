/*
 * Combines an article response with a CSS bundle as an RxJava BiFunction, and gives the styles to
 * every text element whose containsIllegalTags check is true, switching it to web view mode. The
 * response and its element list are changed in place and then returned.
 */
package de.valbenix.radioapp.article.converter;

import de.valbenix.radioapp.api.response.NewsTopicsArticleResponse;
import de.valbenix.radioapp.domain.model.content.TextContentElement;
import de.valbenix.radioapp.domain.model.content.base.ContentElement;
import de.valbenix.radioapp.model.CssVO;

import io.reactivex.functions.BiFunction;

import java.util.List;

public class ArticleCssStyleInterceptor implements BiFunction<NewsTopicsArticleResponse, CssVO, NewsTopicsArticleResponse> {
    @Override
    public NewsTopicsArticleResponse apply(NewsTopicsArticleResponse articleResponse, CssVO cssVO) throws Exception {
        // A null response stays null; a null CSS bundle falls back to an empty style string, so no
        // null is passed on to the elements.
        if (articleResponse == null) {
            return null;
        }

        String styles = "";
        if (cssVO != null) {
            styles = cssVO.getStyles();
        }

        articleResponse.setContentElements(intercept(articleResponse.getContentElements(), styles));

        return articleResponse;
    }

    private List<ContentElement> intercept(List<ContentElement> elements, String styles) {
        if (elements == null) {
            return null;
        }

        // Only TextContentElement entries are touched; all others stay as they are and keep their
        // positions.
        for (int index = 0; index < elements.size(); index++) {
            ContentElement contentElement = elements.get(index);
            if (!(contentElement instanceof TextContentElement)) {
                continue;
            }

            TextContentElement textContentElement = (TextContentElement) contentElement;

            if (textContentElement.containsIllegalTags()) {
                textContentElement.setStylesForWebViewMode(styles);
            }
        }
        return elements;
    }
}
