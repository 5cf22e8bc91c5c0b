/*
 * Maps view type numbers to ViewHolderItemInfo entries and builds view holders from them.
 * createViewHolder inflates the layout that the entry gives for the type, then calls the holder
 * class's (View) constructor by reflection. Entries must be registered with addViewType or
 * addViewTypes first; a later entry with the same view type replaces the earlier one.
 */
package de.valbenix.radioapp.article.viewholder;

import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

public class ContentElementViewHolderFactory {

    private static final String TAG = "TopicsNewsVHFactory";

    /**
     * Keyed by the value each entry returns from getViewType.
     */
    private final ArrayMap<Integer, ViewHolderItemInfo> viewTypeViewHolderInfoMap = new ArrayMap<>();

    public void addViewType(ViewHolderItemInfo viewHolderItemInfo) {
        viewTypeViewHolderInfoMap.put(viewHolderItemInfo.getViewType(), viewHolderItemInfo);
    }

    public void addViewTypes(List<ViewHolderItemInfo> viewHolderItemInfos) {
        for (ViewHolderItemInfo viewHolderItemInfo : viewHolderItemInfos) {
            viewTypeViewHolderInfoMap.put(viewHolderItemInfo.getViewType(), viewHolderItemInfo);
        }
    }

    /**
     * Returns null when reflection fails, logging the cause: no (View) constructor, an abstract
     * class, an inaccessible constructor, or an exception thrown by the constructor. An
     * unregistered type is not handled here; it gives layout id 0 and a null class.
     */
    public ContentElementViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = createView(parent, viewType);
        Class<? extends ContentElementViewHolder> viewHolderClass = getViewHolderClass(viewType);
        try {
            // getDeclaredConstructor also finds non-public constructors, but newInstance then
            // throws IllegalAccessException because setAccessible is never called.
            final Constructor<? extends ContentElementViewHolder> constructor = viewHolderClass.getDeclaredConstructor(View.class);
            return constructor.newInstance(view);
        } catch (InstantiationException e) {
            Log.e(TAG, "createViewHolder", e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "createViewHolder", e);
        } catch (InvocationTargetException e) {
            // Logs the exception thrown inside the holder's constructor rather than the reflection
            // wrapper around it.
            Log.e(TAG, "createViewHolder", e.getTargetException());
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "createViewHolder", e);
        }
        return null;
    }

    private View createView(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return createView(inflater, parent, viewType);
    }

    private View createView(LayoutInflater inflater, ViewGroup parent, int viewType) {
        int layoutId = getLayoutId(viewType);
        // attachToRoot is false because the RecyclerView adds the view itself; the parent only
        // supplies the layout params.
        return inflater.inflate(layoutId, parent, false);
    }

    public int getLayoutId(int viewType) {
        ViewHolderItemInfo viewHolderItemInfo = viewTypeViewHolderInfoMap.get(viewType);
        if (viewHolderItemInfo != null) {
            return viewHolderItemInfo.getLayoutId(viewType);
        }
        // 0 means no entry is registered for this view type.
        return 0;
    }

    @Nullable
    public Class<? extends ContentElementViewHolder> getViewHolderClass(int viewType) {
        ViewHolderItemInfo viewHolderItemInfo = viewTypeViewHolderInfoMap.get(viewType);
        if (viewHolderItemInfo != null) {
            return viewHolderItemInfo.getViewHolderClass();
        }
        return null;
    }
}
