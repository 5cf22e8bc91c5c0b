/*
 * Binds the headline of a HeadlineContentElement into a single text view by handing the HTML
 * string to TextViewUtil. The class is open so other holders can build on it.
 */
package de.valbenix.radioapp.core.view.viewholder

import android.view.View
import android.widget.TextView

import de.ellefen.app.android.radio.R
import de.pfaffenrodt.adapter.Presenter
import de.valbenix.radioapp.article.interfaces.ViewHolderController
import de.valbenix.radioapp.core.view.base.ContentElementViewHolder
import de.valbenix.radioapp.domain.model.content.HeadlineContentElement
import de.valbenix.radioapp.util.view.TextViewUtil

open class HeadlineViewHolder(itemView: View,
                              presenter: Presenter,
                              controller: ViewHolderController?)
    : ContentElementViewHolder<HeadlineContentElement>(itemView, presenter, controller) {

    /**
     * Looked up once at construction; the layout must contain R.id.textView because the field is
     * non-null.
     */
    private var headlineTextView: TextView = itemView.findViewById(R.id.textView)

    override fun bindItem(item: HeadlineContentElement) {
        super.bindItem(item)
        TextViewUtil.setHtmlTextOrHideView(headlineTextView, item.headline)
    }

}
