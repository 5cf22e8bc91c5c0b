/*
 * A gallery content element that holds a list of gallery items together with the view state for
 * paging through them: the selected page, the pager adapter in use and whether the navigation
 * arrows show. Two tracking names travel with it. Both names default to empty strings rather than
 * null, and the arrows default to visible, so a newly built element can be bound before any setter
 * runs.
 */
package de.valbenix.radioapp.domain.model.content;

import android.support.v4.view.PagerAdapter;

import de.valbenix.radioapp.domain.model.content.base.ContentElement;
import de.valbenix.radioapp.model.augenzeugen.GalleryVO;

import java.util.List;

/**
 * This class handles gallery content.
 *
 */
public class GalleryContentElement extends ContentElement {
    /**
     * Static but not final; it is read as the gallery type key.
     */
    public static String TYPE="gallery";

    private List<GalleryVO> gallery;

    /**
     * Defaults to 0, and no range check against the gallery size is made here.
     */
    private int selectedPage;
    /**
     * Held on the model and never created here, so it stays null until a caller sets it.
     */
    private PagerAdapter pagerAdapter;
    private String trackingName = "";
    private boolean arrowsVisible = true;
    private String screenTrackingName = "";

    public String getTrackingName() {
        return trackingName;
    }

    public void setTrackingName(String trackingName) {
        this.trackingName = trackingName;
    }

    public String getScreenTrackingName() {
        return screenTrackingName;
    }

    public void setScreenTrackingName(String screenTrackingName) {
        this.screenTrackingName = screenTrackingName;
    }

    public List<GalleryVO> getGallery() {
        return gallery;
    }

    public void setGallery(List<GalleryVO> gallery) {
        this.gallery = gallery;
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
