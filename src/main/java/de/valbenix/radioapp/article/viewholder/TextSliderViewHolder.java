/*
 * Binds a text slider element to a paged GalleryView, using a GalleryPagerAdapter filled with the
 * element's text slider items. The adapter is built once and stored on the element, so any later
 * bind of that element reuses it. The element also holds the selected page and the arrow flag:
 * bind restores them into the view, and the pager and arrow callbacks write them back.
 */
package de.valbenix.radioapp.article.viewholder;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.adapter.imagepager.GalleryPagerAdapter;
import de.valbenix.radioapp.domain.model.content.TextsliderContentElement;
import de.valbenix.radioapp.view.pager.GalleryView;

public class TextSliderViewHolder extends ContentElementViewHolder<TextsliderContentElement> implements ViewPager.OnPageChangeListener, GalleryView.ArrowVisibleListener {

    private final GalleryView galleryView;
    /**
     * keep this, to set page positon
     */
    private TextsliderContentElement contentElement;

    public TextSliderViewHolder(View itemView) {
        super(itemView);
        galleryView = (GalleryView) itemView.findViewById(R.id.detail_galleryView);
        galleryView.setTrackingAction(R.string.ga_action_slider_text_slider);
        galleryView.setArrowVisibleListener(this);
    }

    @Override
    public void bind(@NonNull TextsliderContentElement contentElement) {
        // Binding the same element object again only requests a redraw, leaving adapter, page and
        // listener untouched.
        if (contentElement == this.contentElement) {
            galleryView.postInvalidate();
            return;
        }

        // ViewPager keeps listeners in a list, so this removal plus the add at the end of bind
        // keeps exactly one registration per holder.
        galleryView.getViewPager().removeOnPageChangeListener(this);

        this.contentElement = contentElement;
        galleryView.setArrowVisibility(contentElement.isArrowsVisible());

        // Unlike the gallery holder, the adapter is created with true and filled from the text
        // slider items.
        if (contentElement.getPagerAdapter() == null) {
            GalleryPagerAdapter pagerAdapter = new GalleryPagerAdapter(itemView.getContext(), true);
            pagerAdapter.setGalleryItems(contentElement.getTextslider());
            contentElement.setPagerAdapter(pagerAdapter);
        }

        galleryView.setAdapter(contentElement.getPagerAdapter());
        galleryView.setScreenTrackingName(contentElement.getScreenTrackingName());
        galleryView.setTrackingLabelString(contentElement.getTrackingName());
        // Restores the page recorded by onPageSelected, so a recycled row opens where the user
        // left it.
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
            // Stored so the next bind of this element keeps the arrows hidden.
            contentElement.setArrowsVisible(false);
        }
    }
}
