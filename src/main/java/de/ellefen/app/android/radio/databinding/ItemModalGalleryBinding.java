package de.ellefen.app.android.radio.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.ralnelin.widgets.aspect.AspectImageView;
import de.pfaffenrodt.adapter.EventHandler;
import de.valbenix.radioapp.domain.model.content.staggered_gallery.StaggeredPictureContentElement;
import de.valbenix.radioapp.view.SocialMediaView;

public abstract class ItemModalGalleryBinding extends ViewDataBinding {

    /**
     * Set through setItem and may be null, which makes the implementation clear the bound texts.
     */
    @Bindable
    protected StaggeredPictureContentElement mItem;
    /**
     * Handler run on back button clicks; null means a click does nothing.
     */
    @Bindable
    protected EventHandler mNavigateBackAction;
  /**
   * The view fields are final, assigned once in the constructor.
   */
  @NonNull
  public final ImageView arrowUp;
  @NonNull
  public final FloatingActionButton backNavigationFloatingActionButton;
  @NonNull
  public final View backgroundHelper;
  @NonNull
  public final ConstraintLayout constraintLayout;
  @NonNull
  public final ConstraintLayout contentContainer;
  @NonNull
  public final TextView copyrightTexView;
  @NonNull
  public final TextView descriptionTextView;
  @NonNull
  public final ImageView overlayImage;
  @NonNull
  public final AspectImageView pictureImageView;
  @NonNull
  public final SocialMediaView socialMediaView;
  @NonNull
  public final TextView titleOriginalTextView;
  @NonNull
  public final TextView titleTextView;

  /**
   * Parameter order must match the order in which the subclass passes its mapped views. Swapping
   * two views of the same type, such as the TextViews, would still compile but bind the wrong
   * widget.
   */
  protected ItemModalGalleryBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
    , ImageView arrowUp
    , FloatingActionButton backNavigationFloatingActionButton
    , View backgroundHelper
    , ConstraintLayout constraintLayout
    , ConstraintLayout contentContainer
    , TextView copyrightTexView
    , TextView descriptionTextView
    , ImageView overlayImage
    , AspectImageView pictureImageView
    , SocialMediaView socialMediaView
    , TextView titleOriginalTextView
    , TextView titleTextView
  ) {
    super(_bindingComponent, _root, _localFieldCount);
    this.arrowUp = arrowUp;
    this.backNavigationFloatingActionButton = backNavigationFloatingActionButton;
    this.backgroundHelper = backgroundHelper;
    this.constraintLayout = constraintLayout;
    this.contentContainer = contentContainer;
    this.copyrightTexView = copyrightTexView;
    this.descriptionTextView = descriptionTextView;
    this.overlayImage = overlayImage;
    this.pictureImageView = pictureImageView;
    this.socialMediaView = socialMediaView;
    this.titleOriginalTextView = titleOriginalTextView;
    this.titleTextView = titleTextView;
  }

    /**
     * The implementation stores the value, marks it dirty and requests a rebind.
     */
    public abstract void setItem(@Nullable StaggeredPictureContentElement Item);

    @Nullable
    public StaggeredPictureContentElement getItem() {
        return mItem;
    }

    /**
     * Setting this refreshes no view; the handler is read when the button is clicked.
     */
    public abstract void setNavigateBackAction(@Nullable EventHandler NavigateBackAction);

    @Nullable
    public EventHandler getNavigateBackAction() {
        return mNavigateBackAction;
    }

  @NonNull
  public static ItemModalGalleryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static ItemModalGalleryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    // The cast assumes the mapper resolves this layout to an ItemModalGalleryBinding.
    return (ItemModalGalleryBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, de.ellefen.app.android.radio.R.layout.item_modal_gallery, root, attachToRoot, bindingComponent);
  }
  @NonNull
  public static ItemModalGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  public static ItemModalGalleryBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
    // With a null parent and attachToRoot false, the returned root is not attached to any parent.
    return (ItemModalGalleryBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, de.ellefen.app.android.radio.R.layout.item_modal_gallery, null, false, bindingComponent);
  }
  public static ItemModalGalleryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  /**
   * The view must carry this layout's marker tag, or the mapper throws.
   */
  public static ItemModalGalleryBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
    return (ItemModalGalleryBinding)bind(bindingComponent, view, de.ellefen.app.android.radio.R.layout.item_modal_gallery);
  }
}
