/*
 * Binds StaggeredPictureContentElement items into StaggeredPictureViewHolder cells of
 * R.layout.content_element__staggered_gallery_item. Unlike the NT presenters, it sets no full
 * span. Clicks go to viewHolderController.onItemClicked with both the view and the item, and do
 * nothing while the controller is null.
 */
package de.valbenix.radioapp.core.view.presenter

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import android.view.ViewGroup

import de.ellefen.app.android.radio.R
import de.pfaffenrodt.adapter.EventHandler
import de.pfaffenrodt.adapter.Presenter
import de.valbenix.radioapp.article.interfaces.ViewHolderController
import de.valbenix.radioapp.core.view.viewholder.StaggeredPictureViewHolder
import de.valbenix.radioapp.domain.model.content.staggered_gallery.StaggeredPictureContentElement

class StaggeredPicturePresenter(var viewHolderController: ViewHolderController? = null) : Presenter(){

    override fun onCreateViewHolder(itemView: View, parent: ViewGroup?): RecyclerView.ViewHolder {
        return StaggeredPictureViewHolder(itemView, this, object :
            EventHandler {
            override fun onEvent(view: View?, item: Any?) {
                viewHolderController?.onItemClicked(view, item)
            }
        })
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, item: Any?) {
        // This is null unless holder is a StaggeredPictureViewHolder, which also keeps the !!
        // below from running on a null holder.
        val p = (if (holder is StaggeredPictureViewHolder){ holder }else
        { null })?.itemView?.layoutParams
        if(p is StaggeredGridLayoutManager.LayoutParams){
            holder!!.itemView.layoutParams = p
        }

        (holder as? StaggeredPictureViewHolder)?.bindItem(item as StaggeredPictureContentElement)
    }

    override fun onUnbindViewHolder(holder: RecyclerView.ViewHolder?) {
        (holder as StaggeredPictureViewHolder).onViewRecycled()
    }

    override fun getLayoutId(): Int {
        return R.layout.content_element__staggered_gallery_item
    }
}
