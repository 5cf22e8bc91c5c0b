/*
 * Binds a gallery content element to a paged GalleryView and keeps the element's pager state in
 * step with it. The pager adapter is built once and stored on the element, so any later bind of
 * that element, in this or another holder, reuses it. Bind reads the stored selected page and
 * arrow flag back into the view, and the pager and arrow callbacks below write them into the
 * element.
 */
package de.valbenix.radioapp.article.viewholder;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.adapter.imagepager.GalleryPagerAdapter;
import de.valbenix.radioapp.domain.model.content.GalleryContentElement;
import de.valbenix.radioapp.view.pager.GalleryView;

public class GalleryViewHolder extends ContentElementViewHolder<GalleryContentElement> implements ViewPager.OnPageChangeListener, GalleryView.ArrowVisibleListener {

    private final GalleryView galleryView;
    /**
     * keep this, to set page positon
     */
    private GalleryContentElement contentElement;

    public GalleryViewHolder(View itemView) {
        super(itemView);
        galleryView = (GalleryView) itemView.findViewById(R.id.detail_galleryView);
        galleryView.setTrackingAction(R.string.ga_action_slider_gallery);
        galleryView.setArrowVisibleListener(this);
    }

    @Override
    public void bind(@NonNull GalleryContentElement contentElement) {
        // Binding the very same element object again only requests a redraw; adapter, page and
        // listener registration stay as they are.
        if (contentElement == this.contentElement) {
            galleryView.postInvalidate();
            return;
        }

        // ViewPager keeps its listeners in a list, so this removal, paired with the add at the end
        // of bind, keeps the holder registered once however often bind runs.
        galleryView.getViewPager().removeOnPageChangeListener(this);

        this.contentElement = contentElement;
        galleryView.setArrowVisibility(contentElement.isArrowsVisible());

        // The adapter is created only for an element that has none yet, from that element's
        // gallery items.
        if (contentElement.getPagerAdapter() == null) {
            GalleryPagerAdapter pagerAdapter = new GalleryPagerAdapter(itemView.getContext(), false);
            pagerAdapter.setGalleryItems(contentElement.getGallery());
            contentElement.setPagerAdapter(pagerAdapter);
        }

        galleryView.setAdapter(contentElement.getPagerAdapter());
        galleryView.setScreenTrackingName(contentElement.getScreenTrackingName());
        galleryView.setTrackingLabelString(contentElement.getTrackingName());
        // Restores the page last recorded by onPageSelected, for example page 3 if the user swiped
        // there before the row was recycled.
        galleryView.setSelectedPage(contentElement.getSelectedPage());
        galleryView.postInvalidate();
        // add listener
        galleryView.getViewPager().addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Before the first bind there is no element to record the page in, so the call is ignored.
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
            // Recorded on the element so that the next bind passes false to setArrowVisibility.
            contentElement.setArrowsVisible(false);
        }
    }
}
