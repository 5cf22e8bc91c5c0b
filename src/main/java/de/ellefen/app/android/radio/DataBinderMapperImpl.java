/*
 * Resolves the three modal gallery layouts to their binding classes, and back again. A layout
 * resource id is first turned into a small internal code. The root view's tag is then checked
 * against the expected marker string before the matching binding is built. getLayoutId works in
 * the other direction, from marker tag to layout id, and convertBrIdToString turns variable ids
 * into names. Unknown layouts give null or 0, and collectDependencies adds the base adapters
 * mapper.
 */
package de.ellefen.app.android.radio;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import de.ellefen.app.android.radio.databinding.ActivityModalGalleryBindingImpl;
import de.ellefen.app.android.radio.databinding.ItemModalGalleryBindingImpl;
import de.ellefen.app.android.radio.databinding.ItemModalGalleryTransitionBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Codes are nonzero because SparseIntArray.get returns 0 for an absent key, and getDataBinder
   * treats 0 as "not one of these layouts".
   */
  private static final int LAYOUT_ACTIVITYMODALGALLERY = 1;

  private static final int LAYOUT_ITEMMODALGALLERY = 2;

  private static final int LAYOUT_ITEMMODALGALLERYTRANSITION = 3;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_modal_gallery, LAYOUT_ACTIVITYMODALGALLERY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_modal_gallery, LAYOUT_ITEMMODALGALLERY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_modal_gallery_transition, LAYOUT_ITEMMODALGALLERYTRANSITION);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.item_modal_gallery gives code 2, and the view's tag must then be
    // exactly "layout/item_modal_gallery_0"; any other tag throws IllegalArgumentException.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A root view with no tag cannot be matched to a layout variant, so this fails early with a
      // RuntimeException instead of building a binding.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYMODALGALLERY: {
          if ("layout/activity_modal_gallery_0".equals(tag)) {
            return new ActivityModalGalleryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_modal_gallery is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMODALGALLERY: {
          if ("layout/item_modal_gallery_0".equals(tag)) {
            return new ItemModalGalleryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_modal_gallery is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMODALGALLERYTRANSITION: {
          if ("layout/item_modal_gallery_transition_0".equals(tag)) {
            return new ItemModalGalleryTransitionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_modal_gallery_transition is invalid. Received: " + tag);
        }
      }
    }
    // Reached for layout ids outside the three known ones.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // No binding is built from several root views here: a null or empty array gives null, and
    // otherwise only the first root's tag is checked before null is returned.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Inverse of the tag check in getDataBinder; a null or unrecognized tag gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get yields null for any id other than 0, 1 and 2.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(4);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "item");
      sKeys.put(2, "navigateBackAction");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(3);

    static {
      sKeys.put("layout/activity_modal_gallery_0", R.layout.activity_modal_gallery);
      sKeys.put("layout/item_modal_gallery_0", R.layout.item_modal_gallery);
      sKeys.put("layout/item_modal_gallery_transition_0", R.layout.item_modal_gallery_transition);
    }
  }
}
