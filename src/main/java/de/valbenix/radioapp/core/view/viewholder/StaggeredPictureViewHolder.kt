/*
 * Shows one picture of a staggered gallery. Each bind registers the click listener, applies the
 * element's aspect ratio when it has one, and starts a Glide load of the image. Recycling undoes
 * the ratio and clears the Glide request so a reused view starts blank. Clicks pass the view and
 * the bound item to an optional handler.
 */
package de.valbenix.radioapp.core.view.viewholder

import android.view.View
import android.widget.ImageView

import com.bumptech.glide.GenericTransitionOptions

import de.ellefen.app.android.radio.R
import de.ralnelin.android.appstore.internal.glide.AppGlide
import de.ralnelin.widgets.aspect.AspectImageView
import de.pfaffenrodt.adapter.EventHandler
import de.pfaffenrodt.adapter.Presenter
import de.valbenix.radioapp.core.view.base.ContentElementViewHolder
import de.valbenix.radioapp.domain.model.content.Image
import de.valbenix.radioapp.domain.model.content.staggered_gallery.StaggeredPictureContentElement
import de.valbenix.radioapp.model.ScaledImageVO.ImageSize

class StaggeredPictureViewHolder(rootView: View,
                                 presenter: Presenter,
                                 private var onClickHandler: EventHandler? = null)
    : ContentElementViewHolder<StaggeredPictureContentElement>(rootView, presenter, null), View.OnClickListener {


    override var rootView: View = rootView

    private val imageView: AspectImageView = itemView.findViewById(R.id.imageView)

    override fun bindItem(item: StaggeredPictureContentElement) {
        super.bindItem(item)

        //item click
        rootView.setOnClickListener(this)

        //aspect ratio
        val aspectedRatio = item.aspectedRatio
        // A null ratio leaves whatever ratio the view already holds; onViewRecycled clears it
        // between items.
        if (aspectedRatio != null) {
            imageView.setAspectRatio(aspectedRatio.toFloat(), false)
        }

        loadImageIntoViewTarget(imageView, item.image, ImageSize.SMALL)
    }

    override fun onViewRecycled() {
        imageView.clearAspectRatio()
        AppGlide.with(imageView.context).clear(imageView)
    }

    override fun onClick(v: View?) {
        onClickHandler?.onEvent(v, item)
    }

    private fun loadImageIntoViewTarget(viewTarget: ImageView?, image: Image?, preferredSize: ImageSize) {
        viewTarget?.let {
            // A String tag on the view overrides preferredSize and must name an ImageSize
            // constant; otherwise SMALL, as passed from bindItem, is used.
            val size = if (viewTarget.tag is String) ImageSize.valueOf(viewTarget.tag as String) else preferredSize

            // With a null image no request is started, so the view keeps whatever recycling left.
            if (image != null) {
                val imageUrl = image.getUrl(size)
                AppGlide.with(it.context)
                        .load(imageUrl)
                        .error(R.drawable.placeholder_gallery)
                        .transition(GenericTransitionOptions.with(R.anim.zoom_in_animation))
                        .centerInside()
                        .into(it)
            }
        }
    }
}
