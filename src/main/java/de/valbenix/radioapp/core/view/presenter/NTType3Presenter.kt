/*
 * Renders NTContentElement items with R.layout.layout3 as full-width rows in a staggered grid, and
 * as plain rows otherwise. The adapter calls onCreateViewHolder once per new view,
 * onBindViewHolder for each item shown and onUnbindViewHolder on recycling. The click handler made
 * at creation forwards the element data to viewHolderController.openArticle.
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

class NTType3Presenter(var viewHolderController: ViewHolderController? = null) : Presenter(){

    override fun onCreateViewHolder(itemView: View, parent: ViewGroup?): RecyclerView.ViewHolder {
        return NTViewHolder(itemView, this, object :
            EventHandler {
            override fun onEvent(view: View?, data: Any?) {
                viewHolderController?.openArticle(data)
            }
        })
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, item: Any?) {
        val v = holder as NTViewHolder
        // Only StaggeredGridLayoutManager params carry isFullSpan, so under other layout managers
        // the row is bound unchanged.
        if(v.itemView.layoutParams is StaggeredGridLayoutManager.LayoutParams){
            (v.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams).isFullSpan = true
            v.itemView.layoutParams = v.itemView.layoutParams
        }
        v.bindItem(item as NTContentElement)
    }

    /**
     * This is an unchecked cast: a holder that is not an NTViewHolder throws.
     */
    override fun onUnbindViewHolder(holder: RecyclerView.ViewHolder?) {
        (holder as NTViewHolder).onViewRecycled()
    }

    override fun getLayoutId(): Int {
        return R.layout.layout3
    }
}
