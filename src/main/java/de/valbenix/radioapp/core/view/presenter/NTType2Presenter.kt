/*
 * Shows NTContentElement items in R.layout.layout2 rows, stretched across every column when the
 * list uses a staggered grid. onCreateViewHolder gives each NTViewHolder a click handler that
 * forwards the clicked data to viewHolderController. onBindViewHolder widens and binds the holder,
 * and onUnbindViewHolder lets it release state on recycling.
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

class NTType2Presenter(var viewHolderController: ViewHolderController? = null) : Presenter(){

    override fun onCreateViewHolder(itemView: View, parent: ViewGroup?): RecyclerView.ViewHolder {
        return NTViewHolder(itemView, this, object :
            EventHandler {
            override fun onEvent(view: View?, data: Any?) {
                // The controller is read at click time, so one set after construction still gets
                // clicks; while it is null, clicks do nothing.
                viewHolderController?.openArticle(data)
            }
        })
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, item: Any?) {
        val v = holder as NTViewHolder
        if(v.itemView.layoutParams is StaggeredGridLayoutManager.LayoutParams){
            (v.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams).isFullSpan = true
            // Reassigning the same params makes the view request a layout pass, so the full-span
            // flag takes effect.
            v.itemView.layoutParams = v.itemView.layoutParams
        }
        v.bindItem(item as NTContentElement)
    }

    override fun onUnbindViewHolder(holder: RecyclerView.ViewHolder?) {
        (holder as NTViewHolder).onViewRecycled()
    }

    override fun getLayoutId(): Int {
        return R.layout.layout2
    }
}
