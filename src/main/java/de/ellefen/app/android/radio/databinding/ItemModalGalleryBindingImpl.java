/*
 * Concrete binding for a modal gallery page. It copies the item's title and description into three
 * text views and wires the back button to a click callback. Setters store a variable, set its
 * dirty bit and request a rebind. executeBindings later reads and clears the bits under the lock
 * and updates only the views those bits cover. The click callback reads the current handler and
 * item at click time, not at bind time.
 */
package de.ellefen.app.android.radio.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import de.ellefen.app.android.radio.generated.callback.OnClickListener;
import de.pfaffenrodt.adapter.EventHandler;
import de.valbenix.radioapp.domain.model.content.staggered_gallery.StaggeredPictureContentElement;

public class ItemModalGalleryBindingImpl extends ItemModalGalleryBinding implements OnClickListener.Listener {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 5 to 11 are views located by id; slots 0 to 4 are the root and the four views
        // touched by bindings, located through their tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(de.ellefen.app.android.radio.R.id.pictureImageView, 5);
        sViewsWithIds.put(de.ellefen.app.android.radio.R.id.overlayImage, 6);
        sViewsWithIds.put(de.ellefen.app.android.radio.R.id.arrowUp, 7);
        sViewsWithIds.put(de.ellefen.app.android.radio.R.id.contentContainer, 8);
        sViewsWithIds.put(de.ellefen.app.android.radio.R.id.copyrightTexView, 9);
        sViewsWithIds.put(de.ellefen.app.android.radio.R.id.backgroundHelper, 10);
        sViewsWithIds.put(de.ellefen.app.android.radio.R.id.socialMediaView, 11);
    }
        // listeners
        @Nullable
        private final android.view.View.OnClickListener mCallback0;

    public ItemModalGalleryBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Twelve slots, indices 0 through 11, matching the casts in the constructor below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ItemModalGalleryBindingImpl(android.databinding.DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[7]
            , (android.support.design.widget.FloatingActionButton) bindings[1]
            , (android.view.View) bindings[10]
            , (android.support.constraint.ConstraintLayout) bindings[0]
            , (android.support.constraint.ConstraintLayout) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[6]
            , (de.ralnelin.widgets.aspect.AspectImageView) bindings[5]
            , (de.valbenix.radioapp.view.SocialMediaView) bindings[11]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[2]
            );
        // Clears the marker tags read during mapping from each view that the bindings touch.
        this.backNavigationFloatingActionButton.setTag(null);
        this.constraintLayout.setTag(null);
        this.descriptionTextView.setTag(null);
        this.titleOriginalTextView.setTag(null);
        this.titleTextView.setTag(null);
        setRootTag(root);
        // listeners
        mCallback0 = new OnClickListener(this, 1);
        // Runs after mCallback0 is assigned; the pass this requests attaches that listener, since
        // flag 0x4 covers the button.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only flag 0x4 is set, but the 0x5 mask in executeBindings also includes it, so a
                // full invalidate refreshes both the listener and the texts.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // An unknown variable id changes nothing and returns false.
        if (de.ellefen.app.android.radio.BR.item == variableId) {
            setItem((StaggeredPictureContentElement) variable);
        }
        else if (de.ellefen.app.android.radio.BR.navigateBackAction == variableId) {
            setNavigateBackAction((EventHandler) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable StaggeredPictureContentElement Item) {
        // The field is written before the dirty bit, so the rebind reads the new item.
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(de.ellefen.app.android.radio.BR.item);
        super.requestRebind();
    }
    @Override
    public void setNavigateBackAction(@Nullable EventHandler NavigateBackAction) {
        this.mNavigateBackAction = NavigateBackAction;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(de.ellefen.app.android.radio.BR.navigateBackAction);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Because the flags are copied and zeroed under the lock, a setter racing with this
            // pass sets a fresh bit and causes another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        de.valbenix.radioapp.domain.model.content.staggered_gallery.StaggeredPictureContentElement item = mItem;
        EventHandler navigateBackAction = mNavigateBackAction;
        java.lang.String titleOriginal = null;
        java.lang.String description = null;

        // Example: after setItem the flags are 0x1. Since 0x1 & 0x5 is nonzero, the texts refresh,
        // while 0x1 & 0x4 is zero, so the listener is not set again. After setNavigateBackAction
        // alone, 0x2 matches neither mask and no view changes.
        if ((dirtyFlags & 0x5L) != 0) {
                // With a null item, title and description stay null and are written to the views
                // as null.
                if (item != null) {
                    // read item.title
                    titleOriginal = item.title;
                    // read item.description
                    description = item.description;
                }
        }
        if ((dirtyFlags & 0x4L) != 0) {
            this.backNavigationFloatingActionButton.setOnClickListener(mCallback0);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            // item.title goes to both title views; the description uses the BindingAdapterUtil
            // helper, and the titles use the library's TextViewBindingAdapter.
            de.valbenix.radioapp.internal.base.BindingAdapterUtil.setText(this.descriptionTextView, description);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleOriginalTextView, titleOriginal);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleTextView, titleOriginal);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // item
        StaggeredPictureContentElement item = mItem;
        // navigateBackAction != null
        boolean navigateBackActionJavaLangObjectNull = false;
        // navigateBackAction
        EventHandler navigateBackAction = mNavigateBackAction;



        // sourceId is not consulted, since mCallback0, created with id 1, is the only callback
        // here; with no handler, the click does nothing.
        navigateBackActionJavaLangObjectNull = (navigateBackAction) != (null);
        if (navigateBackActionJavaLangObjectNull) {




            // Passes the clicked view and the item current at click time, which may be null.
            navigateBackAction.onEvent(callbackArg_0, item);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): navigateBackAction
        flag 2 (0x4L): null
    flag mapping end*/
}
