/*
 * Binds a news-topic element into whichever of three layouts the root view holds, resolving views
 * by layout1 ids first, then layout2, then layout3. Binding loads the topic image at a size chosen
 * by the image view's tag, sets the headline and teaser as HTML, and toggles a separator. Taps on
 * the root view are passed, with the bound item, to an optional event handler.
 */
package de.valbenix.radioapp.core.view.viewholder

import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import de.ellefen.app.android.radio.R
import de.pfaffenrodt.adapter.EventHandler
import de.pfaffenrodt.adapter.Presenter
import de.valbenix.radioapp.core.view.base.ContentElementViewHolder
import de.valbenix.radioapp.domain.model.content.NTContentElement
import de.valbenix.radioapp.domain.model.content.PlaceholderImage
import de.valbenix.radioapp.model.ScaledImageVO.ImageSize
import de.valbenix.radioapp.network.DownloadImageAsyncHelper
import de.valbenix.radioapp.util.view.TextViewUtil

class NTViewHolder(rootView: View,
                   presenter: Presenter,
                   private var onClickHandler: EventHandler? = null) : ContentElementViewHolder<NTContentElement>(rootView, presenter, null), View.OnClickListener {

    override var rootView: View = rootView

    private var imageView: ImageView? = rootView.findViewById(R.id.layout1_image)
    private var headlineTextView: TextView? = rootView.findViewById(R.id.layout1_headline)
    private var teaserTextView: TextView? = rootView.findViewById(R.id.layout1_teasertext)
    private val separator : View?  = rootView.findViewById(R.id.dottedLine)

    /**
     * Each field still null after its layout1 lookup is filled from layout2, then layout3. The
     * image has no layout3 id, so it may stay null, and bindItem then skips the image.
     */
    init {
        if (imageView == null) {
            imageView = rootView.findViewById(R.id.layout2_image)
        }

        if (headlineTextView == null) {
            headlineTextView = rootView.findViewById(R.id.layout2_headline)
        }
        if (headlineTextView == null) {
            headlineTextView = rootView.findViewById(R.id.layout3_headline)
        }

        if (teaserTextView == null) {
            teaserTextView = rootView.findViewById(R.id.layout2_teasertext)
        }
        if (teaserTextView == null) {
            teaserTextView = rootView.findViewById(R.id.layout3_teasertext)
        }
        rootView.setOnClickListener(this)
    }

    override fun bindItem(item: NTContentElement) {
        super.bindItem(item)

        val newsTopic = item.newsTopic

        this.imageView?.let {
            // A String tag must name an ImageSize constant, for example "SMALL" selects
            // ImageSize.SMALL, otherwise valueOf throws. A missing or non-String tag means MEDIUM.
            val imageSize = if (it.tag is String) ImageSize.valueOf(it.tag as String) else ImageSize.MEDIUM
            val imageUrl = newsTopic.image.getUrl(imageSize)
            val placeholder = PlaceholderImage.getPlaceHolderResource(imageSize)

            // When there is no URL for that size, the size-matched placeholder is shown directly
            // instead of starting a download.
            if (imageUrl != null) {
                DownloadImageAsyncHelper.loadImageAsync(it.context, imageView, Uri.parse(imageUrl), placeholder)
            } else {
                it.setImageResource(placeholder)
            }
        }

        val headline = newsTopic.headline
        TextViewUtil.setHtmlText(headlineTextView, headline)

        val teaser = newsTopic.teasertext
        TextViewUtil.setHtmlText(teaserTextView, teaser)

        // Set in both directions because a recycled holder may still carry the previous item's
        // visibility.
        separator?.visibility = if (item.isShowSeparator) View.VISIBLE else View.GONE
    }

    override fun onClick(v: View?) {
        onClickHandler?.onEvent(v, item)
    }


}
