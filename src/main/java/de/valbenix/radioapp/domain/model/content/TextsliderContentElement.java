/*
 * A text slider content element that holds a list of gallery items shown as text slides plus the
 * slider's view state: the selected page, the pager adapter, arrow visibility and two tracking
 * names. The arrows default to visible as in the gallery element. Both tracking names start null
 * rather than empty.
 */
package de.valbenix.radioapp.domain.model.content;

import android.support.v4.view.PagerAdapter;

import de.valbenix.radioapp.domain.model.content.base.ContentElement;
import de.valbenix.radioapp.model.augenzeugen.GalleryVO;

import java.util.List;

/**
 * This class handles Textslider content.
 *
 */
public class TextsliderContentElement extends ContentElement {
    /**
     * Static but not final; it is read as the text slider type key.
     */
    public static String TYPE="textslider";

    private List<GalleryVO> textslider;

    /**
     * Defaults to 0, and no range check against the list size is made here.
     */
    private int selectedPage;
    /**
     * Never created here, so it stays null until a caller supplies one.
     */
    private PagerAdapter pagerAdapter;
    private boolean arrowsVisible = true;
    private String trackingName;
    private String screenTrackingName;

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

    public List<GalleryVO> getTextslider() {
        return textslider;
    }

    public void setTextslider(List<GalleryVO> textslider) {
        this.textslider = textslider;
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
