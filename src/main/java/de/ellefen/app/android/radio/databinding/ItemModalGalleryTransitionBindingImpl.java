package de.ellefen.app.android.radio.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import de.ellefen.app.android.radio.R;
import de.pfaffenrodt.adapter.EventHandler;
import de.valbenix.radioapp.domain.model.content.staggered_gallery.StaggeredPictureContentElement;

public class ItemModalGalleryTransitionBindingImpl extends ItemModalGalleryTransitionBinding implements de.ellefen.app.android.radio.generated.callback.OnClickListener.Listener {

    /**
     * Null because the layout has no included sub-layouts to map.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views without binding expressions are located by id and placed in slots 6 to 10; slots 0
        // to 5 come from tagged views, which is why the constructor clears exactly those tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.pictureImageView, 6);
        sViewsWithIds.put(R.id.arrowUp, 7);
        sViewsWithIds.put(R.id.contentContainer, 8);
        sViewsWithIds.put(R.id.backgroundHelper, 9);
        sViewsWithIds.put(R.id.socialMediaView, 10);
    }

    /**
     * Starts with every bit set, so the binding counts as pending until the constructor's
     * invalidateAll narrows it to 0x4.
     */
    private long mDirtyFlags = -1L;

    public ItemModalGalleryTransitionBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Eleven is the slot count; the private constructor casts slot by slot, e.g. slot 1 to the
        // floating action button and slot 3 to the title view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private ItemModalGalleryTransitionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[7]
            , (android.support.design.widget.FloatingActionButton) bindings[1]
            , (android.view.View) bindings[9]
            , (android.support.constraint.ConstraintLayout) bindings[0]
            , (android.support.constraint.ConstraintLayout) bindings[8]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (de.ralnelin.widgets.aspect.AspectImageView) bindings[6]
            , (de.valbenix.radioapp.view.SocialMediaView) bindings[10]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[3]
            );
        // Clears the tags that were used only to find these views while mapping, so they don't
        // remain on the widgets.
        this.backNavigationFloatingActionButton.setTag(null);
        this.constraintLayout.setTag(null);
        this.copyrightTexView.setTag(null);
        this.descriptionTextView.setTag(null);
        this.titleOriginalTextView.setTag(null);
        this.titleTextView.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new de.ellefen.app.android.radio.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so earlier bits are replaced; 0x4 alone still triggers
                // the text writes because 0x4 & 0x5 = 4, which is non-zero.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the initial -1, means a rebind is outstanding.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (1 == variableId) {
            setItem((StaggeredPictureContentElement) variable);
        }
        else if (2 == variableId) {
            setNavigateBackAction((EventHandler) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable StaggeredPictureContentElement Item) {
        this.mItem = Item;
        synchronized(this) {
            // Bit 0x1 falls inside the 0x5 mask, so the next pass rewrites all four text views.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setNavigateBackAction(@Nullable EventHandler NavigateBackAction) {
        this.mNavigateBackAction = NavigateBackAction;
        synchronized(this) {
            // Bit 0x2 is in no mask that executeBindings tests; a new handler takes effect only
            // because the click callback reads the field at click time.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a field change never asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the lock means a setter racing with this pass sets its bit
        // for the next pass instead of losing it.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        StaggeredPictureContentElement item = mItem;
        EventHandler navigateBackAction = mNavigateBackAction;

        java.lang.String itemCopyright = null;
        java.lang.String itemTitle = null;
        java.lang.String itemDescription = null;

        // True for an item change or a full refresh; with a null item the three strings stay null
        // and null is passed to every text setter.
        if ((dirtyFlags & 0x5L) != 0) {


            if (item != null) {
                // read item.copyright
                itemCopyright = item.copyright;
                // read item.title
                itemTitle = item.title;
                // read item.description
                itemDescription = item.description;
            }
        }
        if ((dirtyFlags & 0x4L) != 0) {

            // The listener is attached only on a full refresh, so after construction or
            // invalidateAll; a handler change alone never touches it.
            this.backNavigationFloatingActionButton.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.copyrightTexView, itemCopyright);
            // The description goes through an app helper rather than the standard text adapter,
            // unlike the other three views.
            de.valbenix.radioapp.internal.base.BindingAdapterUtil.setText(this.descriptionTextView, itemDescription);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleOriginalTextView, itemTitle);
            // The same title is written to both title views.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleTextView, itemTitle);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // item
        StaggeredPictureContentElement item = mItem;
        // navigateBackAction != null
        boolean navigateBackActionJavaLangObjectNull = false;
        // navigateBackAction
        EventHandler navigateBackAction = mNavigateBackAction;



        // Both fields are read when the click happens, so the newest handler is used without a
        // rebind; a null handler makes the click do nothing, while a null item is passed through.
        navigateBackActionJavaLangObjectNull = (navigateBackAction) != (null);
        if (navigateBackActionJavaLangObjectNull) {


            navigateBackAction.onEvent(callbackArg_0, item);
        }
    }
    // Listeners
    private final android.view.View.OnClickListener mCallback1;
}
