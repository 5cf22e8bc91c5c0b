/*
 * Binding for the item_modal_gallery_transition layout: it holds non-null references to eleven
 * views of the inflated layout and two bindable variables, a picture content element and a
 * back-navigation event handler. The static inflate and bind methods pass the layout id to
 * DataBindingUtil and use the default binding component unless one is given. The concrete subclass
 * implements the two abstract setters, which must store into the protected fields that the getters
 * return.
 */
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

import de.ellefen.app.android.radio.R;
import de.ralnelin.widgets.aspect.AspectImageView;
import de.pfaffenrodt.adapter.EventHandler;
import de.valbenix.radioapp.domain.model.content.staggered_gallery.StaggeredPictureContentElement;
import de.valbenix.radioapp.view.SocialMediaView;

public abstract class ItemModalGalleryTransitionBinding extends ViewDataBinding {
    /**
     * Stores each passed view in its matching final field; the caller resolves and casts the
     * views, so swapping two arguments of the same type would silently attach the wrong widget to
     * a field.
     */
    protected ItemModalGalleryTransitionBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
        , ImageView arrowUp
        , FloatingActionButton backNavigationFloatingActionButton
        , View backgroundHelper
        , ConstraintLayout constraintLayout
        , ConstraintLayout contentContainer
        , TextView copyrightTexView
        , TextView descriptionTextView
        , AspectImageView pictureImageView
        , SocialMediaView socialMediaView
        , TextView titleOriginalTextView
        , TextView titleTextView
    ) {
        super(bindingComponent, root, localFieldCount);
        this.arrowUp = arrowUp;
        this.backNavigationFloatingActionButton = backNavigationFloatingActionButton;
        this.backgroundHelper = backgroundHelper;
        this.constraintLayout = constraintLayout;
        this.contentContainer = contentContainer;
        this.copyrightTexView = copyrightTexView;
        this.descriptionTextView = descriptionTextView;
        this.pictureImageView = pictureImageView;
        this.socialMediaView = socialMediaView;
        this.titleOriginalTextView = titleOriginalTextView;
        this.titleTextView = titleTextView;
    }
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
    public final AspectImageView pictureImageView;
    @NonNull
    public final SocialMediaView socialMediaView;
    @NonNull
    public final TextView titleOriginalTextView;
    @NonNull
    public final TextView titleTextView;
    /**
     * Backing value for the item variable; getItem returns it as is, so it shows whatever the
     * subclass setter last stored, null included.
     */
    @Bindable
    protected StaggeredPictureContentElement mItem;

    /**
     * Backing value for the back-navigation handler, read the same way by getNavigateBackAction.
     */
    @Bindable
    protected EventHandler mNavigateBackAction;

    public abstract void setItem(@Nullable StaggeredPictureContentElement item);

    @Nullable
    public StaggeredPictureContentElement getItem() {
        return mItem;
    }

    public abstract void setNavigateBackAction(@Nullable EventHandler navigateBackAction);

    @Nullable
    public EventHandler getNavigateBackAction() {
        return mNavigateBackAction;
    }

    /**
     * attachToRoot keeps the LayoutInflater meaning: when true the inflated tree is added to root,
     * otherwise root only supplies layout parameters.
     */
    @NonNull
    public static ItemModalGalleryTransitionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemModalGalleryTransitionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ItemModalGalleryTransitionBinding>inflate(inflater, R.layout.item_modal_gallery_transition, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ItemModalGalleryTransitionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates with no parent and attachToRoot false, so the caller must add the returned
     * binding's root view to a hierarchy itself.
     */
    @NonNull
    public static ItemModalGalleryTransitionBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ItemModalGalleryTransitionBinding>inflate(inflater, R.layout.item_modal_gallery_transition, null, false, bindingComponent);
    }
    public static ItemModalGalleryTransitionBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    /**
     * The view must be the root of this layout, since the result of the generic bind is cast to
     * this binding type.
     */
    public static ItemModalGalleryTransitionBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        return (ItemModalGalleryTransitionBinding)bind(bindingComponent, view, R.layout.item_modal_gallery_transition);
    }
}
