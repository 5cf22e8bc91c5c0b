/*
 * Typed binding for the modal gallery activity layout, exposing its PagerRecyclerView. All static
 * inflate and bind overloads go through DataBindingUtil with the activity_modal_gallery layout id
 * and cast the result. When no DataBindingComponent is passed, they use the default one.
 */
package de.ellefen.app.android.radio.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.valbenix.radioapp.widgets.PagerRecyclerView;

public abstract class ActivityModalGalleryBinding extends ViewDataBinding {

  @NonNull
  public final PagerRecyclerView recyclerView;

  /**
   * Receives views already located by a subclass; the recycler view reference stays fixed for the
   * binding's life.
   */
  protected ActivityModalGalleryBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
    , PagerRecyclerView recyclerView
  ) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
  }

  @NonNull
  public static ActivityModalGalleryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static ActivityModalGalleryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    // The cast holds only if the mapper returns an ActivityModalGalleryBinding for this layout; a
    // wrong root tag makes the mapper throw instead.
    return (ActivityModalGalleryBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, de.ellefen.app.android.radio.R.layout.activity_modal_gallery, root, attachToRoot, bindingComponent);
  }
  @NonNull
  public static ActivityModalGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static ActivityModalGalleryBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
    // Inflates with a null parent and no attaching, so the root's layout params from a parent are
    // not applied.
    return (ActivityModalGalleryBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, de.ellefen.app.android.radio.R.layout.activity_modal_gallery, null, false, bindingComponent);
  }
  public static ActivityModalGalleryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  public static ActivityModalGalleryBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
    // Binds an already inflated view, whose tag must match this layout's marker.
    return (ActivityModalGalleryBinding)bind(bindingComponent, view, de.ellefen.app.android.radio.R.layout.activity_modal_gallery);
  }
}
