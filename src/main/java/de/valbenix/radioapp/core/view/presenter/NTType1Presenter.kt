/*
 * Shows NTContentElement items as full-width layout1 rows. Each holder forwards its events to
 * openArticle on the controller. Binding stretches the row across a staggered grid, and unbinding
 * lets the holder clean up through onViewRecycled.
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

class NTType1Presenter(var viewHolderController: ViewHolderController? = null) : Presenter() {


    override fun getLayoutId(): Int {
        return R.layout.layout1
    }

    override fun onCreateViewHolder(itemView: View, parent: ViewGroup?): RecyclerView.ViewHolder {
        // The handler reads viewHolderController when an event fires, so a controller set later
        // still gets events; while it is null, events are dropped.
        return NTViewHolder(itemView, this, object:EventHandler{
            override fun onEvent(view: View?, data: Any?) {
                viewHolderController?.openArticle(data)
            }
        })
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, item: Any?) {
        val ntViewHolder = holder as NTViewHolder
        val view = ntViewHolder.itemView

        val lp = view.layoutParams
        // Only staggered-grid params are changed. Reassigning them makes the view request a new
        // layout with the full span.
        if (lp is StaggeredGridLayoutManager.LayoutParams) {
            lp.isFullSpan = true
            view.layoutParams = lp
        }
        // An item of any other type throws ClassCastException here.
        ntViewHolder.bindItem(item as NTContentElement)
    }

    override fun onUnbindViewHolder(holder: RecyclerView.ViewHolder?) {
        (holder as NTViewHolder).onViewRecycled()
    }
}
