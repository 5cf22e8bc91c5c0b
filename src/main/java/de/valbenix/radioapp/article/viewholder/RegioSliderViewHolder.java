/*
 * Binds a regional news slider element to a GalleryView whose adapter is a RegioAdapter built from
 * the element's regional news. The adapter is created once and stored on the element; its click
 * handler comes from the view holder controller, is set again on each bind and is cleared when the
 * holder is detached from the window. Page and arrow callbacks write the selected page and the
 * hidden-arrow flag into the element.
 */
package de.valbenix.radioapp.article.viewholder;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.article.RegioAdapter;
import de.valbenix.radioapp.domain.model.content.RegioSliderContentElement;
import de.valbenix.radioapp.view.pager.GalleryView;

public class RegioSliderViewHolder extends ContentElementViewHolder<RegioSliderContentElement> implements ViewPager.OnPageChangeListener, GalleryView.ArrowVisibleListener {

    private final GalleryView galleryView;
    private RegioSliderContentElement contentElement;


    public RegioSliderViewHolder(View itemView) {
        super(itemView);
        galleryView = (GalleryView) itemView.findViewById(R.id.content_element_galleryView);
        galleryView.setTrackingAction(R.string.ga_action_slider_regio);
        galleryView.setTrackingLabel(R.string.ga_label_slider_regio);
        galleryView.setArrowVisibleListener(this);
    }

    @Override
    public void bind(@NonNull RegioSliderContentElement contentElement) {
        // Even when the same element is bound again the click handler is set anew, because
        // onDetachedFromWindow may have cleared it on the stored adapter.
        if (contentElement == this.contentElement) {
            PagerAdapter cachedAdapter = contentElement.getPagerAdapter();
            // The stored adapter is typed as PagerAdapter, so the handler is only set when it
            // really is a RegioAdapter.
            if (cachedAdapter instanceof RegioAdapter) {
                ((RegioAdapter) cachedAdapter).setClickHandler(getViewHolderController().getRegioClickHandler());
            }
            galleryView.postInvalidate();
            return;
        }

        // Removed here and added again at the end of bind, so the holder is registered once on the
        // pager.
        galleryView.getViewPager().removeOnPageChangeListener(this);

        this.contentElement = contentElement;

        if (contentElement.getPagerAdapter() == null) {
            RegioAdapter pagerAdapter = new RegioAdapter(contentElement.getRegionews());
            contentElement.setPagerAdapter(pagerAdapter);
        }

        PagerAdapter pagerAdapter = contentElement.getPagerAdapter();
        if (pagerAdapter instanceof RegioAdapter) {
            RegioAdapter regioAdapter = (RegioAdapter) pagerAdapter;
            regioAdapter.setClickHandler(getViewHolderController().getRegioClickHandler());
        }
        galleryView.setAdapter(pagerAdapter);
        galleryView.setScreenTrackingName(contentElement.getScreenTrackingName());
        galleryView.postInvalidate();

        // add listener
        galleryView.getViewPager().addOnPageChangeListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Works on the adapter the pager currently holds, which after a bind is the one stored on
        // the element.
        PagerAdapter adapter = galleryView.getViewPager().getAdapter();
        if (adapter instanceof RegioAdapter) {
            RegioAdapter regioAdapter = (RegioAdapter) adapter;
            regioAdapter.setClickHandler(null);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Ignored until a first bind has set an element.
        if (contentElement != null) {
            contentElement.setSelectedPage(i);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onHideArrows() {
        if (contentElement != null) {
            contentElement.setArrowsVisible(false);
        }
    }
}
