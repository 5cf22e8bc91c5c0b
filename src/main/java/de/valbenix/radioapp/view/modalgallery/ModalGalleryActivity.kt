/*
 * Reads the gallery request and tracking values from the launching intent, builds one placeholder
 * element per picture, and feeds a horizontal RecyclerView from an item-keyed in-memory paged
 * repository. ModalGalleryRequestHelper does the loading and is given this activity, whose
 * requestParams URL and okHttpClient the call transformer reads to build each request. Each page
 * change updates lastVisitItem and sends tracking events, and finish hands lastVisitItem back to
 * the caller.
 */
package de.valbenix.radioapp.view.modalgallery

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.paging.PagedList
import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.support.v7.util.DiffUtil
import android.support.v7.widget.LinearLayoutManager

import com.google.gson.Gson

import de.ellefen.app.android.radio.BR
import de.ellefen.app.android.radio.R
import de.ellefen.app.android.radio.databinding.ActivityModalGalleryBinding
import de.gd.pagination.adpater.PagedObjectAdapter
import de.gd.pagination.interfaces.RepositoryProvider
import de.gd.pagination.repository.RepositoryListing
import de.pfaffenrodt.adapter.EventHandler
import de.valbenix.radioapp.core.view.presenter.ModalGalleryItemPresenter
import de.valbenix.radioapp.domain.model.content.staggered_gallery.StaggeredPictureContentElement
import de.valbenix.radioapp.internal.base.BaseActivity
import de.valbenix.radioapp.internal.dagger.component.ActivityComponent
import de.valbenix.radioapp.internal.dagger.component.AppComponent
import de.valbenix.radioapp.internal.dagger.modules.ActivityModule
import de.valbenix.radioapp.tracking.GlobalTracker

import javax.inject.Inject

import okhttp3.OkHttpClient

/**
 * Full-screen gallery of the pictures of a staggered gallery, one picture per page, swiped
 * sideways. It starts at the picture given as initial load key in the request params; the
 * pictures' data are loaded page by page from the gallery's metadata URL (see
 * [ModalGalleryRequestHelper]). Every page change is tracked. When it closes, it returns the
 * id of the picture shown last as "modal-gallery.response".
 */
class ModalGalleryActivity : BaseActivity() {

    /**
     * Set by activityComponent.inject in inject(); the request helper's call transformer uses this
     * client for the metadata calls.
     */
    @Inject
    lateinit var okHttpClient: OkHttpClient

    @Inject
    lateinit var gson: Gson

    @Inject
    lateinit var repositoryProvider: RepositoryProvider

    lateinit var requestParams: RequestParams

    /**
     * One placeholder per picture of the gallery, in gallery order; the request helper pages
     * through it and replaces placeholders by loaded pictures.
     */
    var contentElements: List<StaggeredPictureContentElement> = emptyList()

    private lateinit var binding: ActivityModalGalleryBinding
    private lateinit var adapter: PagedObjectAdapter<StaggeredPictureContentElement>
    private lateinit var repositoryListing: RepositoryListing<StaggeredPictureContentElement>

    private var screenTrackingName: String? = null
    private var gaCategory: String? = null
    private var gaAction: String? = null
    private var gaLabel: String? = null

    /**
     * Starts at the initial load key, so closing before any page change returns the picture the
     * gallery was opened with.
     */
    private lateinit var lastVisitItem: String

    /**
     * Lets submitList match elements across paged lists by uniqueID and redraw only those whose
     * equals result differs.
     */
    private val diffCallback = object : DiffUtil.ItemCallback<StaggeredPictureContentElement>() {
        override fun areItemsTheSame(oldItem: StaggeredPictureContentElement, newItem: StaggeredPictureContentElement) =
                oldItem.uniqueID == newItem.uniqueID

        override fun areContentsTheSame(oldItem: StaggeredPictureContentElement, newItem: StaggeredPictureContentElement) =
                oldItem == newItem
    }

    override fun inject(component: AppComponent): ActivityComponent {
        val activityComponent = component.add(ActivityModule(this))
        activityComponent.inject(this)
        return activityComponent
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The tracking extras may be absent and stay null; onPageChanged checks them before
        // tracking.
        requestParams = intent.getParcelableExtra(EXTRA_REQUEST_PARAMS)
        screenTrackingName = intent.getStringExtra(EXTRA_SCREEN_TRACKING_NAME)
        gaCategory = intent.getStringExtra(EXTRA_GA_CATEGORY)
        gaAction = intent.getStringExtra(EXTRA_GA_ACTION)
        gaLabel = intent.getStringExtra(EXTRA_GA_LABEL)

        val paginationConfig = requestParams.config
        // The same key is also the repository's start key, so the first page loaded holds this
        // picture.
        lastVisitItem = paginationConfig.initialLoadKey
        // Each placeholder carries only the picture's uid as imageId; the request helper fills in
        // the rest as pages load.
        contentElements = requestParams.items.map { picture ->
            StaggeredPictureContentElement().apply { imageId = picture.uid }
        }

        binding = DataBindingUtil.setContentView(this, R.layout.activity_modal_gallery)

        val presenter = ModalGalleryItemPresenter()
        // The back action goes through the overridden finish, so the result is set there as well.
        presenter.bindVariable(BR.navigateBackAction, EventHandler { _, _ -> finish() })
        adapter = PagedObjectAdapter(presenter, diffCallback)

        binding.recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.setOnPageChangeListener { _, toPosition -> onPageChanged(toPosition) }

        // Without placeholders the list starts at the picture the gallery was opened with.
        val config = PagedList.Config.Builder()
                .setPageSize(paginationConfig.pageSize)
                .setInitialLoadSizeHint(paginationConfig.initialLoadSize)
                .setPrefetchDistance(paginationConfig.prefetchDistance)
                .setEnablePlaceholders(false)
                .build()

        // String keys match initialLoadKey. The paged list is observed with this activity as
        // lifecycle owner, so new lists reach the adapter only while the activity is active.
        repositoryListing = repositoryProvider.createItemKeyedInMemory<String, StaggeredPictureContentElement>()
                .create(config, ModalGalleryRequestHelper(this), paginationConfig.initialLoadKey)
        repositoryListing.pagedList.observe(this, Observer { adapter.submitList(it) })
    }

    private fun onPageChanged(position: Int) {
        // Returns without tracking when the adapter gives no StaggeredPictureContentElement for
        // that position.
        val item = adapter.get(position) as? StaggeredPictureContentElement ?: return
        lastVisitItem = item.uniqueID

        // The GA event needs both action and label to be non-empty, while the category may be
        // null; the SZM event is sent whenever a screen name was given.
        if (!gaAction.isNullOrEmpty() && !gaLabel.isNullOrEmpty()) {
            GlobalTracker.gaTrackEvent(this, gaCategory, gaAction, gaLabel)
        }
        if (screenTrackingName != null) {
            GlobalTracker.szmTrackEvent(this, screenTrackingName)
        }
    }

    override fun finish() {
        // Set before super.finish so that the calling activity receives the result.
        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_RESPONSE, Response(lastVisitItem)))
        super.finish()
    }

    companion object {
        const val EXTRA_REQUEST_PARAMS = "modal-gallery.request-params"
        const val EXTRA_SCREEN_TRACKING_NAME = "modal-gallery.screen-tracking-name"
        const val EXTRA_GA_CATEGORY = "modal-gallery.ga-category-name"
        const val EXTRA_GA_ACTION = "modal-gallery.ga-action-name"
        const val EXTRA_GA_LABEL = "modal-gallery.ga-label-name"
        const val EXTRA_RESPONSE = "modal-gallery.response"
    }
}
