/*
 * Builds each page from the image_slide_page layout and tags it with a ViewHolder. When
 * setImagePagerItemList replaces the list, notifyDataSetChanged makes the pager call
 * getItemPosition on each live page, so only pages whose item object changed are rebuilt. The item
 * list, the text-slider flag and the hiding flag are shared state that every instantiateItem call
 * reads.
 */
package de.valbenix.radioapp.adapter.imagepager;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.network.DownloadImageAsyncHelper;
import de.valbenix.radioapp.util.view.TextViewUtil;

/**
 * Pager adapter showing the slides of an ImagePagerItemList, each with an image (unless in text slider mode)
 * and its title, content and date/copyright texts.
 */
public class ImagePagerAdapter extends PagerAdapter {

    private static final String TAG = "ImagePagerAdapter";

    @Nullable
    private ImagePagerItemList imagePagerItemList;

    private boolean textslider;

    /**
     * -1 means no custom placeholder was given, and instantiateItem then falls back to
     * R.drawable.placeholder_big.
     */
    private int placeHolderResource = -1;

    //Hide empty title/description/copyright TextViews for the items that do not have the corresponding text
    //(otherwise the TextViews are only hidden if the longest text of the whole list is empty, so that all slides
    //get the size of the biggest text, even those without the text)
    private boolean hideEmptyTextsPerIndividualItem;

    @Deprecated
    public ImagePagerAdapter(Context context, ImagePagerItemList imagePagerItemList) {
        super();
        this.imagePagerItemList = imagePagerItemList;
    }

    @Deprecated
    public ImagePagerAdapter(Context context, ImagePagerItemList imagePagerItemList, int placeHolderResource) {
        super();
        this.imagePagerItemList = imagePagerItemList;
        this.placeHolderResource = placeHolderResource;
    }

    public ImagePagerAdapter(ImagePagerItemList imagePagerItemList) {
        super();
        this.imagePagerItemList = imagePagerItemList;
    }

    public ImagePagerAdapter(ImagePagerItemList imagePagerItemList, int placeHolderResource) {
        super();
        this.imagePagerItemList = imagePagerItemList;
        this.placeHolderResource = placeHolderResource;
    }

    public ImagePagerAdapter() {
        super();
        this.imagePagerItemList = null;
    }

    public boolean isHideEmptyTextsPerIndividualItem() {
        return hideEmptyTextsPerIndividualItem;
    }

    public void setHideEmptyTextsPerIndividualItem(boolean hideEmptyTextsPerIndividualItem) {
        this.hideEmptyTextsPerIndividualItem = hideEmptyTextsPerIndividualItem;
    }

    public void setImagePagerItemList(@Nullable ImagePagerItemList imagePagerItemList) {
        this.imagePagerItemList = imagePagerItemList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list yields zero pages.
        return imagePagerItemList == null ? 0 : imagePagerItemList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.d(TAG, "instantiateItem() called with: container = [" + container + "], position = [" + position + "]");

        Context context = container.getContext();

        // attachToRoot is false because the view is added to the container explicitly before it is
        // returned.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.image_slide_page, container, false);

        // Without a list the page is added empty and untagged, so getItemPosition gives the
        // superclass answer for it.
        if (imagePagerItemList == null) {
            container.addView(view);
            return view;
        }

        // The visible views get this item's own texts, while the dummy views get the list-wide
        // longest texts, so every slide reserves the same height.
        ImagePagerItem item = imagePagerItemList.get(position);

        TextView titleHolder = (TextView) view.findViewById(R.id.titleHolder);
        TextView titleHolderDummy = (TextView) view.findViewById(R.id.titleHolderDummy);
        TextView copyrightHolder = (TextView) view.findViewById(R.id.image_slide_copyrightHolder);
        TextView copyrightHolderDummy = (TextView) view.findViewById(R.id.image_slide_copyrightHolderDummy);
        TextView contentHolder = (TextView) view.findViewById(R.id.contentHolder);
        TextView contentHolderDummy = (TextView) view.findViewById(R.id.contentHolderDummy);

        //the Dummy TextViews are drawn invisible and only used to define the maximum size of the slide therefore they have all the text of the longest Title, Description and Copyright/Date
        TextViewUtil.setHtmlText(copyrightHolder, item.getDateAndCopyright());
        TextViewUtil.setHtmlText(copyrightHolderDummy, imagePagerItemList.getLongestDateAndCopyright());

        TextViewUtil.setText(titleHolder, item.getImageTitle());
        TextViewUtil.setText(titleHolderDummy, imagePagerItemList.getLongestTitle());

        TextViewUtil.setHtmlText(contentHolder, item.getImageContent());
        TextViewUtil.setHtmlText(contentHolderDummy, imagePagerItemList.getLongestContent());

        // With list-wide hiding, if one slide has the title "News" and another has none, both keep
        // the title area, because the longest title is "News". Per-item hiding removes that area
        // on the second slide.
        if (!isHideEmptyTextsPerIndividualItem()) {
            if (imagePagerItemList.getLongestDateAndCopyright().equals("")) {
                copyrightHolder.setVisibility(View.GONE);
                copyrightHolderDummy.setVisibility(View.GONE);
            }
            if (imagePagerItemList.getLongestTitle().equals("")) {
                titleHolder.setVisibility(View.GONE);
                titleHolderDummy.setVisibility(View.GONE);
            }
            if (imagePagerItemList.getLongestContent().equals("")) {
                contentHolder.setVisibility(View.GONE);
                contentHolderDummy.setVisibility(View.GONE);
            }
        } else {
            // The dummy is hidden together with its visible view, so this slide stops reserving
            // space for the longest text of that kind.
            if (item.getDateAndCopyright() == null || item.getDateAndCopyright().isEmpty()) {
                copyrightHolder.setVisibility(View.GONE);
                copyrightHolderDummy.setVisibility(View.GONE);
            }
            if (item.getImageTitle() == null || item.getImageTitle().isEmpty()) {
                titleHolder.setVisibility(View.GONE);
                titleHolderDummy.setVisibility(View.GONE);
            }
            if (item.getImageContent() == null || item.getImageContent().isEmpty()) {
                contentHolder.setVisibility(View.GONE);
                contentHolderDummy.setVisibility(View.GONE);
            }
        }
        //If all text are empty, then hide the text views and avoid the transparent boxes
        if (imagePagerItemList.getLongestContent().equals("") && imagePagerItemList.getLongestTitle().equals("") && imagePagerItemList.getLongestDateAndCopyright().equals("")) {
            view.setBackgroundColor(Color.TRANSPARENT);
            View textContainer = view.findViewById(R.id.slider_textContainer);
            if (textContainer != null) {
                textContainer.setVisibility(View.GONE);
            }
        }

        ImageView image = (ImageView) view.findViewById(R.id.imageHolder);

        // In text-slider mode the image view is removed from the layout and no load starts, so
        // only the text views fill the slide.
        if (isTextslider()) {
            image.setVisibility(View.GONE);
        } else {
            // A failed load start is only logged, so the slide is still added with its texts.
            try {
                DownloadImageAsyncHelper.loadImageAsync(context, image, item.getImageUri(), placeHolderResource == -1 ? R.drawable.placeholder_big : placeHolderResource);
            } catch (Exception e) {
                Log.e(TAG, "instantiateItem: ", e);
            }
        }

        // The tag lets getItemPosition later match this view to the position and item it was built
        // from.
        view.setTag(new ViewHolder(position, item, image));
        container.addView(view);
        return view;
    }

    public boolean isTextslider() {
        return textslider;
    }

    public void setTextslider(boolean textslider) {
        this.textslider = textslider;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // The object is the view returned by instantiateItem, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity check is
        // enough.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // The comparison uses reference equality. A page stays only if the new list holds the very
        // same ImagePagerItem instance at the recorded position. GalleryPagerAdapter builds fresh
        // items on every setGalleryItems call, so all of its pages are rebuilt. A null list or a
        // recorded position beyond the new size gives POSITION_NONE, which removes the page.
        if (object instanceof View) {
            View view = (View) object;
            if (view.getTag() instanceof ViewHolder) {
                ViewHolder viewHolder = (ViewHolder) view.getTag();
                int position = viewHolder.position;
                if (imagePagerItemList != null && position < imagePagerItemList.size()) {
                    if (imagePagerItemList.get(position) == viewHolder.item) {
                        return POSITION_UNCHANGED;
                    }
                    return POSITION_NONE;
                }
                return POSITION_NONE;
            }
        }
        // Views without a ViewHolder tag, such as pages created while the list was null, get
        // PagerAdapter's default result, which is POSITION_UNCHANGED.
        return super.getItemPosition(object);
    }

    /**
     * Tag attached to each page view, recording the position and item the view was built from.
     */
    class ViewHolder {
        int position;
        ImagePagerItem item;
        ImageView imageView;

        public ViewHolder(int position, ImagePagerItem item, ImageView imageView) {
            this.position = position;
            this.item = item;
            this.imageView = imageView;
        }
    }
}
