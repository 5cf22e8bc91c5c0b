/*
 * Shows a fallback message for a content element, naming the element's type after a bold label
 * rendered from HTML.
 */
package de.valbenix.radioapp.core.view.viewholder

import android.text.Html
import android.view.View
import android.widget.TextView

import de.ellefen.app.android.radio.R
import de.pfaffenrodt.adapter.Presenter
import de.valbenix.radioapp.article.interfaces.ViewHolderController
import de.valbenix.radioapp.core.view.base.ContentElementViewHolder
import de.valbenix.radioapp.domain.model.content.base.ContentElement

class EmptyViewHolder(itemView: View,
                      presenter: Presenter,
                      controller: ViewHolderController?)
    : ContentElementViewHolder<ContentElement>(itemView, presenter, controller) {

    /**
     * The layout must contain R.id.textView; if that view is missing, construction fails because
     * this field is non-null.
     */
    private var errorMessageTextView: TextView = itemView.findViewById(R.id.textView)

    override fun bindItem(item: ContentElement) {
        super.bindItem(item)
        errorMessageTextView.text = Html.fromHtml(" <b> unsupported contentElement: </b>"+item.type)
    }
}
