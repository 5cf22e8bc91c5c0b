/*
 * Converts a list of GalleryVO entries into an ImagePagerItemList and hands it to the inherited
 * pager, which renders one slide per kept entry. The constructor fixes text-slider mode, turns on
 * per-item hiding of empty texts, and picks an image size from a resource flag. setImageSize can
 * override that size, but the new size only affects lists passed to setGalleryItems afterwards,
 * because image URIs are resolved while the items are built.
 */
package de.valbenix.radioapp.adapter.imagepager;

import android.content.Context;
import android.support.annotation.Nullable;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.ScaledImageVO;
import de.valbenix.radioapp.model.augenzeugen.GalleryVO;

import java.util.List;

public class GalleryPagerAdapter extends ImagePagerAdapter {
    private static final String TAG = "GalleryPagerAdapter";

    private ScaledImageVO.ImageSize imageSize;

    public GalleryPagerAdapter(Context context, boolean textslider) {
        super();
        setTextslider(textslider);
        setHideEmptyTextsPerIndividualItem(true);
        initImageSize(context);
    }

    private void initImageSize(Context context) {
        // R.bool.isTablet is a resource boolean, so its value follows the device configuration:
        // tablets get BIG, all other devices get MEDIUM.
        boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);
        imageSize = ScaledImageVO.ImageSize.MEDIUM;
        if (isTablet) {
            imageSize = ScaledImageVO.ImageSize.BIG;
        }
    }

    public void setImageSize(ScaledImageVO.ImageSize imageSize) {
        this.imageSize = imageSize;
    }

    public void setGalleryItems(@Nullable List<GalleryVO> newGalleryItems) {
        if (newGalleryItems == null) {
            // A null list clears the pager to zero pages instead of keeping the previous items.
            setImagePagerItemList(null);
            return;
        }
        ImagePagerItemList items = new ImagePagerItemList();
        for (int i = 0; i < newGalleryItems.size(); i++) {
            GalleryVO item = newGalleryItems.get(i);
            // Null entries are dropped, so a page position can differ from the entry's index in
            // the input list.
            if (item != null) {
                // Text mode adds every non-null entry and sets no image URI, so entries without an
                // image still get a slide here.
                if (isTextslider()) {
                    items.add(ImagePagerItem.Builder.create()
                            .title(item.getTitle())
                            .copyright(item.getCopyright())
                            .content(item.getDescription())
                            .date(item.getVisibleDate())
                            .build());
                } else {
                    // items without an image are skipped in image mode
                    if (item.getImage() != null) {
                        items.add(ImagePagerItem.Builder.create()
                                .imageUri(item.getImage().getImageUri(imageSize))
                                .title(item.getTitle())
                                .copyright(item.getCopyright())
                                .content(item.getDescription())
                                .date(item.getVisibleDate())
                                .build());
                    }
                }
            }
        }
        setImagePagerItemList(items);
    }
}
