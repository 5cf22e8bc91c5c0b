/*
 * A slider content element that holds regional news items plus the slider's view state: the
 * selected page, the pager adapter, arrow visibility and a screen tracking name. It has the same
 * shape as the gallery and text slider elements, but it has no item tracking name, starts with the
 * arrows hidden and starts with a null screen name.
 */
package de.valbenix.radioapp.domain.model.content;

import android.support.v4.view.PagerAdapter;

import de.valbenix.radioapp.domain.model.content.base.ContentElement;
import de.valbenix.radioapp.model.news.RegioNewsItemVO;

import java.util.List;

/**
 * This class handles Regionews Slider content.
 *
 */
public class RegioSliderContentElement extends ContentElement {

    private List<RegioNewsItemVO> regionews;

    /**
     * Defaults to 0 and is not checked against the list size.
     */
    private int selectedPage;
    private PagerAdapter pagerAdapter;
    /**
     * Defaults to false here, unlike the other slider elements, so the arrows stay hidden unless a
     * caller turns them on.
     */
    private boolean arrowsVisible;
    private String screenTrackingName;

    public List<RegioNewsItemVO> getRegionews() {
        return regionews;
    }

    public void setRegionews(List<RegioNewsItemVO> regionews) {
        this.regionews = regionews;
    }

    public String getScreenTrackingName() {
        return screenTrackingName;
    }

    public void setScreenTrackingName(String screenTrackingName) {
        this.screenTrackingName = screenTrackingName;
    }

    public int getSelectedPage() {
        return selectedPage;
    }

    public void setSelectedPage(int selectedPage) {
        this.selectedPage = selectedPage;
    }

    public boolean isArrowsVisible() {
        return arrowsVisible;
    }

    public void setArrowsVisible(boolean arrowsVisible) {
        this.arrowsVisible = arrowsVisible;
    }

    public PagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    public void setPagerAdapter(PagerAdapter pagerAdapter) {
        this.pagerAdapter = pagerAdapter;
    }

}
