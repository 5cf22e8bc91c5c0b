/*
 * Describes, for one view type, the layout resource and view holder class used to create its rows,
 * and collects such descriptions into a list through a chained builder. Every builder step appends
 * to one shared list, which build returns.
 */
package de.valbenix.radioapp.article.viewholder;

import java.util.ArrayList;
import java.util.List;

public class ViewHolderItemInfo {
    private int viewType;
    private int layoutId;
    protected Class<? extends ContentElementViewHolder> viewHolderClass;

    private ViewHolderItemInfo(Builder builder) {
        this.viewType = builder.viewType;
        this.layoutId = builder.layoutId;
        this.viewHolderClass = builder.viewHolderClass;

        // A layout id of 0 or a missing class fails at construction, so build throws
        // IllegalArgumentException for a builder that was not fully set.
        if (layoutId == 0) {
            throw new IllegalArgumentException("ViewHolderItemInfo assert layoutId to be > 0");
        }
        if (viewHolderClass == null) {
            throw new IllegalArgumentException("ViewHolderItemInfo assert viewHolderClass to be not null");
        }
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /**
     * The position is ignored; every position of this view type gets the same layout.
     */
    public int getLayoutId(int position) {
        return getLayoutId();
    }

    private int getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public Class<? extends ContentElementViewHolder> getViewHolderClass() {
        return viewHolderClass;
    }

    public void setViewHolderClass(Class<? extends ContentElementViewHolder> viewHolderClass) {
        this.viewHolderClass = viewHolderClass;
    }

    public static class Builder {
        private int viewType;
        private int layoutId;
        private Class<? extends ContentElementViewHolder> viewHolderClass;

        private final List<ViewHolderItemInfo> viewHolderItemInfos;

        private Builder() {
            viewHolderItemInfos = new ArrayList<>();
        }

        private Builder(List<ViewHolderItemInfo> viewHolderItemInfos) {
            this.viewHolderItemInfos = viewHolderItemInfos;
        }

        public static Builder create(){
            return new Builder();
        }

        public Builder viewType(int viewType){
            this.viewType = viewType;
            return this;
        }

        public Builder layoutId(int layoutId){
            this.layoutId = layoutId;
            return this;
        }

        public Builder viewHolderClass(Class<? extends ContentElementViewHolder> viewHolderClass){
            this.viewHolderClass = viewHolderClass;
            return this;
        }

        /**
         * Appends the current settings and returns a fresh builder sharing the same list, with
         * viewType and layoutId back to 0 and no class. Example:
         * create().viewType(1)...nextViewType().viewType(2)...build() returns a list of two infos
         * in that order.
         */
        public Builder nextViewType(){
            return new Builder(build());
        }

        /**
         * Each call appends one more info; the returned list is the builder's own list.
         */
        public List<ViewHolderItemInfo> build(){
            viewHolderItemInfos.add(new ViewHolderItemInfo(this));
            return viewHolderItemInfos;
        }
    }
}
