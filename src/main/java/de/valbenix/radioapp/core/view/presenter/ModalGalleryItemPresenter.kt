package de.valbenix.radioapp.core.view.presenter

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.annotation.LayoutRes
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.v7.widget.RecyclerView
import android.transition.ChangeBounds
import android.transition.TransitionManager
import android.transition.TransitionSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import de.ellefen.app.android.radio.R
import de.ralnelin.android.appstore.internal.glide.AppGlide
import de.ralnelin.widgets.aspect.AspectImageView
import de.pfaffenrodt.adapter.DataBindingPresenter
import de.valbenix.radioapp.domain.model.content.SocialMediaContentModel
import de.valbenix.radioapp.domain.model.content.staggered_gallery.StaggeredPictureContentElement
import de.valbenix.radioapp.model.socialmedia.SocialMediaVO
import de.valbenix.radioapp.view.SocialMediaView

/**
 * [DataBindingPresenter] for the items of the modal picture gallery ([StaggeredPictureContentElement]).
 * The arrow button toggles between the default layout and the transition layout constraints.
 */
class ModalGalleryItemPresenter : DataBindingPresenter(R.layout.item_modal_gallery, 1) {

    /**
     * Set from the row being bound. Both constraint-set loaders read it, so it must be assigned
     * before they run.
     */
    lateinit var context: Context
    /**
     * Re-cloned on every bind, so alpha values that updateConstraints writes into it last only
     * until the next bind.
     */
    private lateinit var originalConstraintSet: ConstraintSet
    private lateinit var transitionConstraintSet: ConstraintSet

    /**
     * One instance serves both directions of the toggle. The overshoot lets resized views briefly
     * pass their target bounds before settling.
     */
    private val transition = ChangeBounds().apply {
        setInterpolator(OvershootInterpolator())
    }


    /**
     * Order matters: context first, then the constraint sets that need it, then restoreLayout.
     * Because restoreLayout applies originalConstraintSet, a recycled row left open shows closed.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, item: Any?) {
        super.onBindViewHolder(viewHolder, item)

        context = viewHolder.itemView.context

        originalConstraintSet = this.restoreDefaultLayoutConstrainSet()
        transitionConstraintSet = this.loadTransitionLayoutConstrainSet()

        val holder = viewHolder as DataBindingPresenter.ViewHolder
        val element = item as StaggeredPictureContentElement
        val title: TextView = holder.itemView.findViewById(R.id.copyrightTexView)
        val arrowUp: ImageView = holder.itemView.findViewById(R.id.arrowUp)
        arrowUp.setOnClickListener { this.updateConstraints(holder, element) }
        val socialMediaView: SocialMediaView = holder.itemView.findViewById(R.id.socialMediaView)

        //Build title
        val copyright = element.copyright
        if (!copyright.isNullOrEmpty() && !element.visibleDate.isNullOrEmpty()) {
            title.text = String.format("%s, %s", element.copyright, element.visibleDate)
            title.visibility = View.VISIBLE
        } else {
            title.visibility = View.GONE
        }

        //Build social media buttons
        initializeSocialMediaView(socialMediaView, element.socialMediaContentModel)

        restoreLayout(holder, element)
        val viewTarget: AspectImageView = holder.itemView.findViewById(R.id.pictureImageView)
        val viewOverlay: ImageView = holder.itemView.findViewById(R.id.overlayImage)
        // Cancelling the earlier request first keeps a slow load started for the row's previous
        // item from landing in this recycled view.
        clearLastImage(viewTarget, viewOverlay)

        val aspectRadio = element.aspectedRatio
        if (aspectRadio != null) {
            viewTarget.setAspectRatio(aspectRadio.toFloat(), false)
        }

        // A missing image or bigUrl becomes an empty string, so a load is still started on every
        // bind.
        val url = element.image?.bigUrl ?: ""
        loadImageIntoTarget(viewTarget, viewOverlay, url)
    }


    companion object {
        val TAG: String = ModalGalleryItemPresenter::class.java.simpleName

        @LayoutRes
        var transitionLayoutId = R.layout.item_modal_gallery_transition
    }


    /**
     * Toggles between transition layout and constrain layout
     * @param holder [DataBindingPresenter.ViewHolder]
     * @param element
     */
    private fun updateConstraints(holder: DataBindingPresenter.ViewHolder, element: StaggeredPictureContentElement) {
        val clContainer: ConstraintLayout = holder.itemView.findViewById(R.id.contentContainer)
        val constrainLayout: ConstraintLayout = holder.itemView.findViewById(R.id.constraintLayout)
        val arrowUp: ImageView = holder.itemView.findViewById(R.id.arrowUp)
        val title: TextView = holder.itemView.findViewById(R.id.titleOriginalTextView)

        // compareAndSet both tests and flips the flag. False means closed, so this branch opens
        // the row; when the flag is already true, the else branch resets it to false.
        if (element.transitionState.compareAndSet(false, true)) {
            // While the row is open, a tap anywhere on the container closes it, and the arrow,
            // which is fading out, ignores taps.
            clContainer.setOnClickListener {
                this.updateConstraints(holder, element)
            }

            arrowUp.setOnClickListener {}
            transitionConstraintSet.applyTo(constrainLayout)

            val transitionSet = TransitionSet()
            // The fades run on each view's own animator and start before beginDelayedTransition.
            // The TransitionSet holds only the ChangeBounds.
            this.applyAlphaTransition(arrowUp, 0.0f, 500)
            this.applyAlphaTransition(title, 0.0f, 250)

            transitionSet.addTransition(transition)
            TransitionManager.beginDelayedTransition(constrainLayout, transitionSet)
        } else {
            element.transitionState.set(false)
            clContainer.setOnClickListener {}
            arrowUp.setOnClickListener {
                this.updateConstraints(holder, element)
            }

            // Writing alpha 0 into the set stops applyTo from snapping the arrow and title to full
            // opacity; the animators below then fade them in.
            originalConstraintSet.setAlpha(arrowUp.id, 0.0f)
            originalConstraintSet.setAlpha(title.id, 0.0f)
            originalConstraintSet.applyTo(constrainLayout)

            val transitionSet = TransitionSet()
            this.applyAlphaTransition(arrowUp, 1.0f, 500)
            this.applyAlphaTransition(title, 1.0f, 500)

            transitionSet.addTransition(transition)
            TransitionManager.beginDelayedTransition(constrainLayout, transitionSet)
        }
    }

    /**
     * Apply a alpha animation to view, used for arrow up, and title text view fade in and out
     * @param view [View]
     * @param alpha float
     * @param duration Long
     */
    private fun applyAlphaTransition(view: View, alpha: Float, duration: Long) {
        val animator = view.animate()
        animator.alpha(alpha)
        animator.duration = duration
        animator.start()
    }

    /**
     * When view is recycled to reuse we need reset the layout to original constrain
     * @param holder [DataBindingPresenter.ViewHolder]
     */
    private fun restoreLayout(holder: DataBindingPresenter.ViewHolder, element: StaggeredPictureContentElement) {
        // Puts the element's flag and both listeners into the closed state, so the row matches the
        // flag however a previous item left it.
        val clContainer: ConstraintLayout = holder.itemView.findViewById(R.id.contentContainer)
        val constrainLayout: ConstraintLayout = holder.itemView.findViewById(R.id.constraintLayout)
        val arrowUp: ImageView = holder.itemView.findViewById(R.id.arrowUp)

        element.transitionState.set(false)
        clContainer.setOnClickListener {}
        arrowUp.setOnClickListener {
            this.updateConstraints(holder, element)
        }
        originalConstraintSet.applyTo(constrainLayout)
    }

    /**
     * Load default layout constrain into memory, used to restore layout once transition is triggered
     * @return [ConstraintSet]
     */
    private fun restoreDefaultLayoutConstrainSet(): ConstraintSet {
        val result = ConstraintSet()
        // Copies the constraints of the base presenter's layoutId resource without touching the
        // row's views.
        result.clone(context, layoutId)
        return result
    }

    /**
     * Load transition layout constrainSet from [ModalGalleryItemPresenter.transitionLayoutId] into memory
     * @return [ConstraintSet]
     */
    private fun loadTransitionLayoutConstrainSet(): ConstraintSet {
        val result = ConstraintSet()
        // transitionLayoutId is read on each call, so a new id set on the companion takes effect
        // at the next bind.
        result.clone(context, ModalGalleryItemPresenter.transitionLayoutId)
        return result

    }

    /**
     * Load Image into target using [AppGlide]
     * @param viewTarget [ImageView]
     * @param imageUrl String
     */
    private fun loadImageIntoTarget(viewTarget: ImageView, overlay: ImageView, imageUrl: String) {
        AppGlide.with(viewTarget.context.applicationContext)
                .load(imageUrl)
                .placeholder(R.drawable.placeholder_gallery_background).error(R.drawable.placeholder_gallery_background)
                .listener(object : RequestListener<Drawable> {
                    // The overlay stays visible on failure. Returning false lets Glide still put
                    // the error drawable into the target.
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        overlay.visibility = View.VISIBLE
                        return false
                    }

                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        // INVISIBLE keeps the overlay's space in the layout; clearLastImage shows
                        // it again on the next bind.
                        overlay.visibility = View.INVISIBLE
                        return false
                    }
                })
                .into(viewTarget)

    }

    /**
     * When value is changing we need to clear previous image view and reest its state
     * @param imageView [ImageView]
     */
    private fun clearLastImage(imageView: ImageView, overlay: ImageView) {
        // The cast to View selects Glide's clear(View) overload, which cancels the request held
        // for this view.
        AppGlide.with(imageView.context.applicationContext)
                .clear(imageView as View)
        imageView.setImageDrawable(null)
        overlay.visibility = View.VISIBLE
    }

    private fun initializeSocialMediaView(viewContainer: ViewGroup, model: SocialMediaContentModel?) {
        // With no model nothing is built, and the container is left empty.
        val vo = model?.let {
            SocialMediaVO().apply {
                count = it.count
                headline = it.headline
                commonUrl = it.urls.commonUrl
                facebookUrl = it.urls.facebookUrl
                twitterUrl = it.urls.twitterUrl
                whatsappUrl = it.urls.whatsappUrl
            }
        }

        // The container is emptied on every bind, before the null check, so a recycled row keeps
        // no buttons from its previous item.
        viewContainer.removeAllViews()
        vo?.let {
            SocialMediaView.Builder(viewContainer)
                    .fromSocialMediaVO(it)
                    .build()
        }
    }

}
