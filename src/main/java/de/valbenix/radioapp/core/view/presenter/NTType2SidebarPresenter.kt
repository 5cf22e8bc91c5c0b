/*
 * Follows the same flow as the layout2 presenter but inflates R.layout.layout2_sidebar, binding
 * NTContentElement items into NTViewHolder rows that take the full width of a staggered grid.
 * Clicks travel from the holder's EventHandler to viewHolderController.openArticle, and unbinding
 * passes the holder to onViewRecycled.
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
import de.valbenix.radioapp.core.view.viewholder.NTViewHolder
import de.valbenix.radioapp.domain.model.content.NTContentElement

class NTType2SidebarPresenter(var viewHolderController: ViewHolderController? = null) : Presenter(){

    override fun onCreateViewHolder(itemView: View, parent: ViewGroup?): RecyclerView.ViewHolder {
        return NTViewHolder(itemView, this, object :
            EventHandler {
            override fun onEvent(view: View?, data: Any?) {
                viewHolderController?.openArticle(data)
            }
        })
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, item: Any?) {
        // These are hard casts: a holder or item of another type, or null, throws
        // ClassCastException here or at bindItem.
        val v = holder as NTViewHolder
        if(v.itemView.layoutParams is StaggeredGridLayoutManager.LayoutParams){
            (v.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams).isFullSpan = true
            // Setting the params back triggers a relayout, so the row really spans all columns.
            v.itemView.layoutParams = v.itemView.layoutParams
        }
        v.bindItem(item as NTContentElement)
    }

    override fun onUnbindViewHolder(holder: RecyclerView.ViewHolder?) {
        (holder as NTViewHolder).onViewRecycled()
    }

    override fun getLayoutId(): Int {
        return R.layout.layout2_sidebar
    }
}
