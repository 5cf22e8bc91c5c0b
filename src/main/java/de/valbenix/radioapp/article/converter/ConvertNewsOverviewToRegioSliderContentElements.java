/*
 * Wraps the regional news list of a news overview into one slider content element, with a bottom
 * margin and the screen tracking name given at construction.
 */
package de.valbenix.radioapp.article.converter;

import de.valbenix.radioapp.domain.model.content.RegioSliderContentElement;
import de.valbenix.radioapp.domain.model.content.base.ContentElement;
import de.valbenix.radioapp.model.news.NewsOverviewVO;
import de.valbenix.radioapp.model.news.RegioNewsItemVO;

import io.reactivex.functions.Function;

import java.util.List;

public class ConvertNewsOverviewToRegioSliderContentElements implements Function<NewsOverviewVO, ContentElement> {

    private String screenTrackingName;

    public ConvertNewsOverviewToRegioSliderContentElements(String screenTrackingName) {
        this.screenTrackingName = screenTrackingName;
    }

    @Override
    public ContentElement apply(NewsOverviewVO newsOverviewVO) throws Exception {
        // Returns null for a missing overview or list; an empty list still yields an element.
        if (newsOverviewVO == null || newsOverviewVO.getRegionews() == null) {
            return null;
        }

        List<RegioNewsItemVO> list = newsOverviewVO.getRegionews();
        RegioSliderContentElement element = new RegioSliderContentElement();
        element.setRegionews(list);
        element.setScreenTrackingName(screenTrackingName);
        element.setMarginBottom(true);
        return element;
    }
}
