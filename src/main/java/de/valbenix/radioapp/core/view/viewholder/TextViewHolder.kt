package de.valbenix.radioapp.core.view.viewholder

import android.view.View
import android.widget.TextView

import de.ellefen.app.android.radio.R
import de.pfaffenrodt.adapter.Presenter
import de.valbenix.radioapp.article.interfaces.ViewHolderController
import de.valbenix.radioapp.core.view.base.ContentElementViewHolder
import de.valbenix.radioapp.domain.model.content.TextContentElement
import de.valbenix.radioapp.util.view.TextViewUtil

/**
 * Shows article text that a TextView can render: the visible date (hidden when empty) above the
 * HTML content. Text with tags it cannot render goes to TextAsWebViewViewHolder instead.
 */
class TextViewHolder(itemView: View,
                     presenter: Presenter,
                     controller: ViewHolderController?)
    : ContentElementViewHolder<TextContentElement>(itemView, presenter, controller) {

    private val visibleDateTextView: TextView = itemView.findViewById(R.id.detail_visibleDate)
    private val contentTextView: TextView = itemView.findViewById(R.id.detail_content)

    override fun bindItem(item: TextContentElement) {
        super.bindItem(item)
        TextViewUtil.setHtmlTextOrHideView(visibleDateTextView, item.visibleDate)
        TextViewUtil.setHtmlText(contentTextView, item.content)
    }
}
