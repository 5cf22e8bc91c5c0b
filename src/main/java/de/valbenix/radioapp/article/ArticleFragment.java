/*
 * Shows one news or topic article as a paged, multi-column list, plus an optional sidebar when the
 * layout has one. onCreate reads the Bundle arguments and onCreateView builds the presenters and
 * layout managers. onViewCreated then starts parallel network loads whose results are kept in
 * fields; a LiveData state change triggers updateGui. updateGui flattens the results into
 * contentElementStorage, starting with a banner, and an in-memory item-keyed repository pages
 * slices of that list into the adapter through requestHelper. Placeholder gallery pictures in a
 * slice are swapped for metadata fetched over HTTP. Registered WebViews and banner views receive
 * the fragment's pause, resume and destroy calls.
 */
package de.valbenix.radioapp.article;

import android.app.Activity;
import android.arch.lifecycle.MutableLiveData;
import android.arch.paging.PagedList;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.Gson;

import de.ellefen.app.android.radio.R;
import de.gd.pagination.datasource.byItem.interfaces.InitialLoadItemKeyedDataSourceCallback;
import de.gd.pagination.datasource.byItem.interfaces.LoadAdjacentItemKeyedDataSourceCallback;
import de.gd.pagination.interfaces.RepositoryProvider;
import de.gd.pagination.repository.RepositoryListing;
import de.gd.pagination.repository.interfaces.ItemKeyedInMemoryRepository;
import de.gd.pagination.util.ItemKeyedRequestHelper;
import de.pfaffenrodt.adapter.ArrayObjectAdapter;
import de.pfaffenrodt.adapter.ClassPresenterSelector;
import de.valbenix.radioapp.IFragmentController;
import de.valbenix.radioapp.IMainActivity;
import de.valbenix.radioapp.adapter.content.ContentElementItemDecorator;
import de.valbenix.radioapp.adapter.content.PagedContentElementAdapter;
import de.valbenix.radioapp.advertisement.banner.BannerFrameView;
import de.valbenix.radioapp.api.helper.IDiscussViewController;
import de.valbenix.radioapp.api.response.NewsTopicsArticleResponse;
import de.valbenix.radioapp.api.response.StaggeredGalleryMetaDataResponse;
import de.valbenix.radioapp.api.services.NewsService;
import de.valbenix.radioapp.api.services.StyleService;
import de.valbenix.radioapp.api.services.TopicsService;
import de.valbenix.radioapp.article.converter.AdditionalContentHeadlineInterceptor;
import de.valbenix.radioapp.article.converter.ArticleCssStyleInterceptor;
import de.valbenix.radioapp.article.converter.ConvertAdditionalNewsToNTContentElement;
import de.valbenix.radioapp.article.converter.ConvertNTContentElement;
import de.valbenix.radioapp.article.converter.ConvertNewsOverviewToRegioSliderContentElements;
import de.valbenix.radioapp.article.converter.DisqusInterceptorFunction;
import de.valbenix.radioapp.article.converter.FlatContentElementsFunction;
import de.valbenix.radioapp.article.converter.GalleryTrackingFunction;
import de.valbenix.radioapp.article.converter.StaggeredGalleryContentElementTransformer;
import de.valbenix.radioapp.article.converter.StaggeredPictureContentElementStyleInjector;
import de.valbenix.radioapp.article.interfaces.AdapterController;
import de.valbenix.radioapp.article.interfaces.ViewHolderController;
import de.valbenix.radioapp.article.presenter.AudioFooterPresenter;
import de.valbenix.radioapp.article.presenter.AudioPresenter;
import de.valbenix.radioapp.article.presenter.AudioSeparatorPresenter;
import de.valbenix.radioapp.article.presenter.BannerPresenter;
import de.valbenix.radioapp.article.presenter.DisqusCommentPresenter;
import de.valbenix.radioapp.article.presenter.EmptyContentPresenter;
import de.valbenix.radioapp.article.presenter.RegioSliderPresenter;
import de.valbenix.radioapp.article.presenter.ShareButtonsPresenter;
import de.valbenix.radioapp.article.presenter.TextSliderPresenter;
import de.valbenix.radioapp.article.presenter.WebViewPresenter;
import de.valbenix.radioapp.controller.interfaces.IMediaPlayerController;
import de.valbenix.radioapp.core.view.presenter.StaggeredPicturePresenter;
import de.valbenix.radioapp.core.view.presenter.selector.GalleryPresenterSelector;
import de.valbenix.radioapp.core.view.presenter.selector.HeadlinePresenterSelector;
import de.valbenix.radioapp.core.view.presenter.selector.NTPresenterSelector;
import de.valbenix.radioapp.core.view.presenter.selector.TextPresenterSelector;
import de.valbenix.radioapp.domain.model.NewsTopic;
import de.valbenix.radioapp.domain.model.content.BannerContentElement;
import de.valbenix.radioapp.domain.model.content.Category;
import de.valbenix.radioapp.domain.model.content.DisqusContentElement;
import de.valbenix.radioapp.domain.model.content.GalleryContentElement;
import de.valbenix.radioapp.domain.model.content.HeadlineContentElement;
import de.valbenix.radioapp.domain.model.content.NTContentElement;
import de.valbenix.radioapp.domain.model.content.NullContentElement;
import de.valbenix.radioapp.domain.model.content.RegioSliderContentElement;
import de.valbenix.radioapp.domain.model.content.ShareButtonsContentElement;
import de.valbenix.radioapp.domain.model.content.TextContentElement;
import de.valbenix.radioapp.domain.model.content.TextsliderContentElement;
import de.valbenix.radioapp.domain.model.content.WebViewContentElement;
import de.valbenix.radioapp.domain.model.content.audio.AudioContentElement;
import de.valbenix.radioapp.domain.model.content.audio.AudioFooterContentElement;
import de.valbenix.radioapp.domain.model.content.audio.AudioSeparatorContentElement;
import de.valbenix.radioapp.domain.model.content.audio.FlatAudioContentElement;
import de.valbenix.radioapp.domain.model.content.base.ContentElement;
import de.valbenix.radioapp.domain.model.content.staggered_gallery.StaggeredGalleryMetaDataSectionModel;
import de.valbenix.radioapp.domain.model.content.staggered_gallery.StaggeredPictureContentElement;
import de.valbenix.radioapp.fragments.BaseFragment;
import de.valbenix.radioapp.fragments.IMenuFragment;
import de.valbenix.radioapp.internal.base.types.Triplet;
import de.valbenix.radioapp.internal.dagger.component.ActivityComponent;
import de.valbenix.radioapp.model.CssVO;
import de.valbenix.radioapp.model.breadcrumb.BreadCrumbItemVO;
import de.valbenix.radioapp.model.news.NewsItemVO;
import de.valbenix.radioapp.network.client.ValbeNixClient;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.util.NetworkState;
import de.valbenix.radioapp.util.SmartLink;
import de.valbenix.radioapp.util.StringUtil;
import de.valbenix.radioapp.view.modalgallery.ModalGalleryActivity;
import de.valbenix.radioapp.view.modalgallery.PaginationConfig;
import de.valbenix.radioapp.view.modalgallery.PictureModel;
import de.valbenix.radioapp.view.modalgallery.RequestParams;
import de.valbenix.radioapp.view.modalgallery.Response;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ArticleFragment extends BaseFragment implements AdapterController {

    /**
     * Bundle keys read by readArguments; a caller fills these in the fragment arguments. The
     * article id is read with getInt, so a missing id becomes 0.
     */
    public static final String EXTRA_ARTICLE_ID = "ARTICLE_ID";
    public static final String EXTRA_CATEGORY = "CATEGORY";
    public static final String EXTRA_IS_NEWS_ARTICLE = "IS_NEWS";
    public static final String EXTRA_TOPIC_TITLE = "TOPIC_TITLE";
    public static final String EXTRA_ADDITIONAL_TOPIC_TITLE = "TOPIC_ADDITIONAL_TITLE";
    public static final String EXTRA_AD_TRACKING_ID = "AD_TRACKING_ID";
    public static final String EXTRA_SCREEN_TRACKING_ID = "SCREEN_TRACKING_ID";
    public static final String EXTRA_TRACKING_ID = "TRACKING_ID";
    public static final String EXTRA_BREAD_CRUMB_ITEMS = "BREADCRUMB_LIST";
    public static final String EXTRA_IS_UNKNOWN_TOPIC_PAGE = "TOPIC_UNKOWN_PAGE";

    private static final int PAGED_LIST_PAGE_SIZE = 40;
    private static final int PAGED_LIST_INITIAL_LOAD_SIZE_HINT = 10;
    private static final int PAGED_LIST_PREFETCH_DISTANCE = 20;
    private static final boolean PAGED_LIST_ENABLE_PLACEHOLDERS = false;

    /**
     * Request code passed to startActivityForResult in open and matched again in onActivityResult.
     */
    private static final int MODAL_GALLERY_REQUEST_CODE = 210;

    final String TAG = ArticleFragment.class.getSimpleName();

    @Inject
    protected IMediaPlayerController mediaPlayerController;

    @Inject
    protected TopicsService topicsService;

    @Inject
    protected NewsService newsService;

    @Inject
    @Named("default")
    protected OkHttpClient okHttpClient;

    @Inject
    protected StyleService styleService;

    @Inject
    protected Gson gson;

    @Inject
    protected RepositoryProvider repositoryProvider;

    /**
     * Created in onCreateView and set to null by release, so a null value means the view is gone
     * or loading failed; updateGui and onResume check for this.
     */
    private PagedContentElementAdapter pagedContentElementAdapter;
    private ArrayObjectAdapter sideBarAdapter;
    private ClassPresenterSelector presenterSelector;
    /**
     * Built in onCreateView before initialize runs, because initialize asks it whether the sidebar
     * exists.
     */
    private ViewHolder fragmentViewHolder;

    // passed and read argument for query
    private String topicTitle;
    private String additionalContentTitle;
    /**
     * Article id used in the service requests and in the log message of onActivityResult; 0 when
     * the arguments lack it.
     */
    private int id;
    private boolean isNewsArticle;
    private StaggeredGridLayoutManager mainContentLayoutManager;

    /**
     * Paging setup for the repository listing: the first load asks requestHelper for about 10
     * items and later loads ask for 40. A new page is requested when the visible position comes
     * within 20 items of a loaded edge. Without placeholders the list grows only as slices arrive.
     * Example with 60 stored items: loadInitial gives 0..10, loadAfter gives 10..50, then 50..60.
     */
    private final PagedList.Config config =
            new PagedList.Config.Builder()
                    .setPageSize(PAGED_LIST_PAGE_SIZE)
                    .setInitialLoadSizeHint(PAGED_LIST_INITIAL_LOAD_SIZE_HINT)
                    .setPrefetchDistance(PAGED_LIST_PREFETCH_DISTANCE)
                    .setEnablePlaceholders(PAGED_LIST_ENABLE_PLACEHOLDERS)
                    .build();

    // response article result
    private NewsTopicsArticleResponse newsTopicsArticleResponse;
    /**
     * Null until the additional-items request finishes; isContentReady relies on that null. A
     * failed request stores an empty list instead.
     */
    private List<ContentElement> additionalContentElements;
    private String category;
    private String adTrackingId;
    private String screenTrackingId;
    private String trackingId;
    private boolean isUnkownTopicPage;
    /**
     * Only set for news articles in the layout without a sidebar; it stays null otherwise, so
     * updateGui adds no slider.
     */
    private ContentElement regioSliderContentElement;

    /**
     * Created once in initialize; each updateGui call creates a new listing from it.
     */
    private ItemKeyedInMemoryRepository<String, ContentElement> contentElementRepository;
    private RepositoryListing<ContentElement> repositoryListing;

    private Disposable articleResponseDisposable;
    private Disposable additionalTopicsDisposable;
    private Disposable regioSliderResponseDisposable;

    /**
     * Flat list behind the paging: updateGui replaces it and requestHelper serves slices of it.
     * open and positionById read it by index. Placeholder pictures replaced during loading are
     * handed to the adapter only and are not written back here.
     */
    ArrayList<ContentElement> contentElementStorage = new ArrayList<>();

    /**
     * Holds the fetch subscriptions. release clears it, which disposes them but lets the same
     * container accept new ones.
     */
    private CompositeDisposable networkCompositeDisposable;
    /**
     * Carries the load outcome from the Rx subscribers to the observer registered in
     * subscribeContentDownloadState. Values are set on the main thread.
     */
    private MutableLiveData<NetworkState> contentDownloadStateObservable;

    /**
     * Views registered by presenters through viewHolderController. Both sets drop duplicates and
     * receive the fragment's lifecycle calls.
     */
    private Set<WebView> webviewComponents;
    private Set<BannerFrameView> bannerComponents;

    private List<BreadCrumbItemVO> breadCrumbItemVOs;

    /**
     * Lets the adapter diff successive paged lists. Rows count as the same item when their
     * uniqueIDs match, which may both be null through Objects.equals, and as unchanged when equals
     * holds.
     */
    private DiffUtil.ItemCallback<ContentElement> diffCallback = new DiffUtil.ItemCallback<ContentElement>() {
        @Override
        public boolean areItemsTheSame(@NonNull ContentElement oldItem, @NonNull ContentElement newItem) {
            return Objects.equals(oldItem.getUniqueID(), newItem.getUniqueID());
        }

        @Override
        public boolean areContentsTheSame(@NonNull ContentElement oldItem, @NonNull ContentElement newItem) {
            return oldItem.equals(newItem);
        }
    };

    boolean wasPaused = false;

    /**
     * The LiveData, the composite and both view sets exist from construction on, so lifecycle
     * callbacks can use them before the view is built.
     */
    public ArticleFragment() {

        contentDownloadStateObservable = new MutableLiveData<>();
        networkCompositeDisposable = new CompositeDisposable();
        webviewComponents = new HashSet<>();
        bannerComponents = new HashSet<>();
    }

    @Override
    protected void injectFragment(ActivityComponent activivtyComponent) {
        activivtyComponent.inject(this);
    }

    /**
     * Sets the player's screen name from trackingId if the controller was injected. readArguments
     * sets it again, with the unknown-topic suffix appended.
     */
    @Override
    protected void onFragmentInjected() {
        super.onFragmentInjected();

        if (mediaPlayerController != null) {
            mediaPlayerController.setScreenTrackingName(this.trackingId);
        }
    }

    /**
     * Copies every argument into fields. With no Bundle it logs and returns, so all fields keep
     * their defaults. mediaPlayerController must already be injected when this runs. Missing
     * optional values are only logged.
     */
    private void readArguments() {
        Bundle arguments = getArguments();

        if (null == arguments) {
            Log.i(TAG, "readArguments arguments is null");
            return;
        }
        this.id = arguments.getInt(EXTRA_ARTICLE_ID);
        this.category = arguments.getString(EXTRA_CATEGORY);
        this.isNewsArticle = arguments.getBoolean(EXTRA_IS_NEWS_ARTICLE);
        this.topicTitle = arguments.getString(EXTRA_TOPIC_TITLE);
        this.additionalContentTitle = arguments.getString(EXTRA_ADDITIONAL_TOPIC_TITLE);
        this.adTrackingId = arguments.getString(EXTRA_AD_TRACKING_ID);
        this.screenTrackingId = arguments.getString(EXTRA_SCREEN_TRACKING_ID);
        this.trackingId = arguments.getString(EXTRA_TRACKING_ID);
        this.isUnkownTopicPage = arguments.getBoolean(EXTRA_IS_UNKNOWN_TOPIC_PAGE, false);
        // Example: with no tracking id and screen id "x", trackingId becomes "x", and the modal
        // gallery and the player use it too.
        if (this.trackingId == null) {
            this.trackingId = this.screenTrackingId; // Use same value also for modal gallery tracking
        }

        //suffix if page is opened from unknown topic detail page
        String trackingIdSuffix = "";
        // Example: on an unknown-topic page, "x" becomes "x" followed by the appendix string
        // resource.
        if (this.isUnkownTopicPage) {
            trackingIdSuffix = getResources().getString(R.string.ga_screen_unknown_topic_detail_appendix);
        }

        final String currentPageTrackingId = this.trackingId + trackingIdSuffix;
        this.mediaPlayerController.setScreenTrackingName(currentPageTrackingId);


        // getParcelableArrayList gives null when the key is absent; onStart then skips restoring
        // the breadcrumbs.
        this.breadCrumbItemVOs = arguments.getParcelableArrayList(EXTRA_BREAD_CRUMB_ITEMS);

        Log.i(TAG, "arguments: topicTitle = " + this.topicTitle + " / category = " + this.category
                + " / articleId = " + this.id + " / screenTrackingId = " + screenTrackingId + " / breadCrumbItemVOs = " + this.breadCrumbItemVOs);

        if (this.adTrackingId == null) {
            Log.e(TAG, "adTrackingId is null");
        }
        if (this.screenTrackingId == null) {
            Log.e(TAG, "screenTrackingId is null");
        }
        if (this.category == null) {
            Log.e(TAG, "category is null");
        }
        if (this.breadCrumbItemVOs == null) {
            Log.e(TAG, "breadCrumbItemVOs is null");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be read before onViewCreated, because fetchData uses the category, id and
        // news flag.
        readArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Whether the inflated layout has a sidebar depends on the resource variant; ViewHolder
        // detects it by the presence of the sidebar list.
        View view = inflater.inflate(R.layout.fragment_topics_news_detail, container, false);
        this.fragmentViewHolder = new ViewHolder(view);

        // Needs fragmentViewHolder for the sidebar check, and must create presenterSelector before
        // the adapters below use it.
        initialize();

        // Lets item views of the main list draw outside their own bounds.
        this.fragmentViewHolder.articleRecyclerView.setClipChildren(false);

        pagedContentElementAdapter = new PagedContentElementAdapter(presenterSelector, diffCallback);

        // One decorator instance decorates both lists and is told whether a sidebar is present.
        ContentElementItemDecorator itemDecorator = new ContentElementItemDecorator(container.getContext());
        if (this.fragmentViewHolder.containsSideBarLayout()) {
            itemDecorator.setHasLayoutSidebar(true);
            // The sidebar shows additional items with the same presenters as the main list, in a
            // single vertical column.
            sideBarAdapter = new ArrayObjectAdapter(presenterSelector);
            this.fragmentViewHolder.sideBarRecyclerView.setAdapter(sideBarAdapter);
            this.fragmentViewHolder.sideBarRecyclerView.addItemDecoration(itemDecorator);
            this.fragmentViewHolder.sideBarRecyclerView.setLayoutManager(new LinearLayoutManager(container.getContext()));
        }

        // The span count is computed once, when the view is built. Moving items between spans lets
        // the staggered grid fill gaps left by uneven item heights.
        mainContentLayoutManager = new StaggeredGridLayoutManager(computeSpanCount(), StaggeredGridLayoutManager.VERTICAL);
        mainContentLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        this.fragmentViewHolder.articleRecyclerView.setLayoutManager(mainContentLayoutManager);

        this.fragmentViewHolder.articleRecyclerView.setAdapter(pagedContentElementAdapter);
        this.fragmentViewHolder.articleRecyclerView.addItemDecoration(itemDecorator);

        return view;
    }

    @Override
    public void scrollToItem(int itemIndex) {
        Log.i(TAG, "scrollToItem itemindex = " + itemIndex );

        // Smooth scroll to an adapter position; onActivityResult uses it through
        // viewHolderController to return to the last gallery picture.
        if(fragmentViewHolder.articleRecyclerView != null){
            fragmentViewHolder.articleRecyclerView.smoothScrollToPosition(itemIndex);
        }
    }


    @Override
    public void scrollToItem(int itemIndex, int itemTopOffset) {
        Log.i(TAG, "scrollToItem itemindex = " + itemIndex + " / itemTopOffset = " + itemTopOffset
                + " / Adapter Count: " + pagedContentElementAdapter.getItemCount());
    }

    @Override
    public void openArticle(@NonNull NewsTopic newsTopic) {
        openDetailPage(newsTopic.getId(), newsTopic.getCategory());
    }


    @Override
    public RegioAdapter.ClickHandler getRegioClickHandler() {
        return regioClickHandler;
    }

    /**
     * Presenters call this when binding views that need the lifecycle. The set keeps each view
     * once.
     */
    @Override
    public void registerForLifecycleCallbacks(WebView webView) {
        webviewComponents.add(webView);
    }

    @Override
    public void registerForLifecycleCallbacks(BannerFrameView bannerView) {
        bannerComponents.add(bannerView);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The host activity must implement IMainActivity, otherwise the cast throws. The
        // breadcrumbs from the arguments are shown here, and updateBreadCrumbOfNewsArticle may
        // replace them once the article has loaded.
        IMenuFragment menuFragment = ((IMainActivity) getActivity()).getMenu();
        if (menuFragment != null) {
            menuFragment.clearBreadCrumb();
            if (breadCrumbItemVOs != null) {
                menuFragment.addBreadCrumbList(breadCrumbItemVOs);
                menuFragment.showBreadCrumb();
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards only while an adapter exists, that is between onCreateView and release.
        if (pagedContentElementAdapter != null) {
            for (WebView webView : webviewComponents) {
                webView.onResume();
            }
            for (BannerFrameView bannerFrameView: bannerComponents) {
                bannerFrameView.onResume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unlike onResume this forwards unconditionally, so views registered earlier pause even
        // after release.
        for (WebView webView : webviewComponents) {
            webView.onPause();
        }
        for (BannerFrameView bannerFrameView: bannerComponents) {
            bannerFrameView.onPause();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // fetchData starts the loads. On a fresh fragment the content is not ready and updateGui
        // returns at once. When the view is recreated while the previous response is still held,
        // the list is rebuilt right away while fetchData reloads.
        fetchData(isNewsArticle);
        updateGui();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {

        // Stops all playback and drops the controller, so the null check in onFragmentInjected is
        // skipped afterwards.
        super.onDestroy();
        if (mediaPlayerController != null) {
            mediaPlayerController.stopAll();
            mediaPlayerController = null;
        }


        webviewComponents = null;
    }

    @Override
    public void onDestroyView() {
        // release first cancels loads and detaches the comment controllers; then the registered
        // WebViews and banner views are destroyed. The sets are cleared so a recreated view starts
        // with an empty registry.
        super.onDestroyView();

        release();
        for (WebView webView : webviewComponents) {
            webView.destroy();
        }

        for (BannerFrameView b : bannerComponents) {
            b.onDestroy();
        }

        webviewComponents.clear();
        bannerComponents.clear();
    }

    /**
     * Disposes the load subscriptions and clears both composites. It then detaches the view
     * controller of every DisqusContentElement still in the adapter and drops the adapter.
     * Afterwards updateGui and onResume do nothing until onCreateView builds a new adapter.
     */
    private void release() {
        if (articleResponseDisposable != null) {
            articleResponseDisposable.dispose();
            articleResponseDisposable = null;
        }
        if (additionalTopicsDisposable != null) {
            additionalTopicsDisposable.dispose();
            additionalTopicsDisposable = null;
        }
        if (regioSliderResponseDisposable != null) {
            regioSliderResponseDisposable.dispose();
            regioSliderResponseDisposable = null;
        }
        networkCompositeDisposable.clear();
        compositeDisposable.clear();

        if (pagedContentElementAdapter != null) {
            // Walks every position the adapter reports, not only the rows that are visible.
            for (int i = 0; i < pagedContentElementAdapter.getItemCount(); i++) {
                ContentElement contentElement = (ContentElement) pagedContentElementAdapter.get(i);
                if (contentElement instanceof DisqusContentElement) {

                    IDiscussViewController discussViewController = ((DisqusContentElement) contentElement).getDiscussViewController();
                    if (discussViewController != null) {
                        discussViewController.detachView();
                    }
                }
            }
            pagedContentElementAdapter = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The gallery returns a Response under "modal-gallery.response". Its last visited picture
        // id is mapped to a position in contentElementStorage, and the list scrolls there. Other
        // results are ignored.
        if (requestCode == MODAL_GALLERY_REQUEST_CODE) {


            // Return result from the modal gallery.
            if (resultCode == Activity.RESULT_OK) {


                // Get the passed modal gallery response data.
                Response response = data.getParcelableExtra("modal-gallery.response");

                //If specified return the last position of the clicked image within the modal image gallery
                //in the detailed page of the staggered gallery content.
                int lastPosition = positionById(response.getLastVisitItem());
                Log.d(TAG, "Navigate to item with id=[" + this.id + "] adapter position=[" + lastPosition + "]");

                // -1 means the id was not found or the storage is empty; nothing scrolls then.
                if (lastPosition != -1) {
                    this.viewHolderController.scrollToItem(lastPosition);
                }
            }
        }
    }

    /**
     * Callback object handed to the presenters in initialize. It forwards scrolling, article
     * opening, picture clicks and view registration to this fragment.
     */
    private ViewHolderController viewHolderController = new ViewHolderController() {


        @Override
        public void scrollToItem(int itemIndex) {
            ArticleFragment.this.scrollToItem(itemIndex);
        }

        @Override
        public void scrollToItem(int itemIndex, int verticalOffset) {
            ArticleFragment.this.scrollToItem(itemIndex, verticalOffset);
        }

        // Opens an item only when it is found in the current paged snapshot or in the sidebar
        // adapter. A found item is cast to NTContentElement to get its topic. Other items are
        // ignored.
        @Override
        public void openArticle(Object item) {
            if (item instanceof ContentElement) {
                if (pagedContentElementAdapter.getCurrentList() != null
                        && pagedContentElementAdapter.getCurrentList().snapshot().contains(item)) {
                    NewsTopic newsTopic = ((NTContentElement) item).getNewsTopic();
                    ArticleFragment.this.openArticle(newsTopic);
                } else if (sideBarAdapter.indexOf(item) > 0) {
                    NewsTopic newsTopic = ((NTContentElement) item).getNewsTopic();
                    ArticleFragment.this.openArticle(newsTopic);
                }
            }
        }

        @Override
        public void onItemClicked(View view, Object item) {
            if (item instanceof StaggeredPictureContentElement) {
                StaggeredPictureContentElement slidingGalleryContentElement = (StaggeredPictureContentElement) item;

                ArticleFragment.this.open(slidingGalleryContentElement);
            }
        }

        @Override
        public void onNoAdBanner() {

            Log.d(TAG, "onNoAdBanner called in " + PagedContentElementAdapter.class.getSimpleName());
        }

        @Override
        public RegioAdapter.ClickHandler getRegioClickHandler() {
            return ArticleFragment.this.getRegioClickHandler();
        }

        @Override
        public void registerForLifecycleCallbacks(WebView webView) {
            ArticleFragment.this.registerForLifecycleCallbacks(webView);
        }

        @Override
        public void registerForLifecycleCallbacks(BannerFrameView bannerFrameView) {
            ArticleFragment.this.registerForLifecycleCallbacks(bannerFrameView);
        }

    };

    /**
     * Holds the gallery-opening and page-load subscriptions; release clears it.
     */
    CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Taken from the article response. Its metaDataUrl is used by open and
     * OkHttpMetaDataCallTransformer, and its trackingLabel by open.
     */
    StaggeredGalleryMetaDataSectionModel staggeredGalleryMetaDataSectionModel;

    /**
     * Collects every StaggeredPictureContentElement in contentElementStorage, in list order, on an
     * io thread. On the main thread it builds one PictureModel per picture id, a PaginationConfig
     * that starts at the clicked picture, and the tracking extras, then starts
     * ModalGalleryActivity for a result. Errors are dropped by the empty handler.
     */
    private void open(StaggeredPictureContentElement contentElement) {
        Log.d(TAG, "openSlidingGallery called: uniqueID=[" + contentElement.getUniqueID() + "]");

        final ArticleFragment articleFragment = this;

        // Open the modal gallery activity.
        Disposable disposable = Observable.fromIterable(this.contentElementStorage)
                .filter(x -> x instanceof StaggeredPictureContentElement)
                .cast(StaggeredPictureContentElement.class)
                .collect(ArrayList<StaggeredPictureContentElement>::new, (pictures, picture) -> {
                    pictures.add(picture);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((s) -> {
                    final String imageId = contentElement.getUniqueID();

                    PaginationConfig config = new PaginationConfig(10, 10, 10, imageId);

                    ArrayList<PictureModel> pictureModels = new ArrayList<>();

                    for (StaggeredPictureContentElement item : s) {
                        pictureModels.add(new PictureModel(item.getUniqueID()));
                    }

                    // The request parameters carry the metadata URL of the gallery section stored
                    // when the article response arrived.
                    RequestParams params = new RequestParams(config, this.staggeredGalleryMetaDataSectionModel.metaDataUrl, pictureModels);

                    Intent intent = new Intent(getActivity(), ModalGalleryActivity.class);

                    String galleryTrackingCategory = "";
                    String galleryTrackingAction = "";
                    String galleryTrackingLabel = "";

                    Context context = getContext();

                    // Without a context all three tracking strings stay empty.
                    if (context != null) {
                        galleryTrackingCategory = context.getString(R.string.ga_category_slider);
                        galleryTrackingAction = context.getString(R.string.ga_action_slider_gallery);
                        galleryTrackingLabel = this.staggeredGalleryMetaDataSectionModel.trackingLabel;
                    }


                    intent.putExtra("modal-gallery.screen-tracking-name", articleFragment.trackingId);
                    intent.putExtra("modal-gallery.ga-category-name", galleryTrackingCategory);
                    intent.putExtra("modal-gallery.ga-action-name", galleryTrackingAction);
                    intent.putExtra("modal-gallery.ga-label-name", galleryTrackingLabel);
                    intent.putExtra("modal-gallery.request-params", params);

                    startActivityForResult(intent, MODAL_GALLERY_REQUEST_CODE);
                }, evt -> {

                });

        compositeDisposable.add(disposable);
    }

    /**
     * Finds the first element whose uniqueID equals id and returns its index through indexOf.
     * Returns -1 for an empty or null storage or an unknown id.
     */
    private int positionById(String id) {
        List<ContentElement> contentElements = contentElementStorage;

        if (contentElements == null || contentElements.size() <= 0) {
            return -1;
        }

        for (ContentElement contentElement : contentElements) {
            if (contentElement.getUniqueID().equals(id)) {
                return contentElements.indexOf(contentElement);
            }
        }

        return -1;
    }


    /**
     * Creates the repository and maps each content class to a presenter or to a nested selector
     * that picks one per item. Presenters that scroll, open items or register views get
     * viewHolderController. Flat audio items reuse AudioPresenter.
     */
    private void initialize() {

        // setting up repository
        contentElementRepository = repositoryProvider.createItemKeyedInMemory();

        //---------------------------------
        // content element presenters
        //---------------------------------
        presenterSelector = new ClassPresenterSelector();
        presenterSelector.addClassPresenter(AudioFooterContentElement.class, new AudioFooterPresenter());
        presenterSelector.addClassPresenter(AudioContentElement.class, new AudioPresenter());
        presenterSelector.addClassPresenter(AudioSeparatorContentElement.class, new AudioSeparatorPresenter());
        presenterSelector.addClassPresenter(FlatAudioContentElement.class, new AudioPresenter());
        presenterSelector.addClassPresenter(BannerContentElement.class, new BannerPresenter(this.viewHolderController));
        presenterSelector.addClassPresenter(DisqusContentElement.class, new DisqusCommentPresenter(this.viewHolderController));
        presenterSelector.addClassPresenter(NullContentElement.class, new EmptyContentPresenter());
        presenterSelector.addClassPresenterSelector(GalleryContentElement.class, new GalleryPresenterSelector());
        presenterSelector.addClassPresenterSelector(HeadlineContentElement.class, new HeadlinePresenterSelector());
        // The NT selector is told whether a sidebar exists, so it can choose presenters for that
        // layout.
        presenterSelector.addClassPresenterSelector(NTContentElement.class, new NTPresenterSelector(this.viewHolderController, fragmentViewHolder.containsSideBarLayout()));
        presenterSelector.addClassPresenter(RegioSliderContentElement.class, new RegioSliderPresenter(this.viewHolderController));
        presenterSelector.addClassPresenter(ShareButtonsContentElement.class, new ShareButtonsPresenter());
        presenterSelector.addClassPresenterSelector(TextContentElement.class, new TextPresenterSelector(this.viewHolderController));
        presenterSelector.addClassPresenter(TextsliderContentElement.class, new TextSliderPresenter());
        presenterSelector.addClassPresenter(WebViewContentElement.class, new WebViewPresenter(this.viewHolderController));
        presenterSelector.addClassPresenter(StaggeredPictureContentElement.class, new StaggeredPicturePresenter(this.viewHolderController));
    }


    /**
     * Registers the state observer before starting the request, so a result is never set before
     * updateGui can react to it.
     */
    private void fetchData(Boolean isNewsArticle) {

        this.subscribeContentDownloadState();

        if (isNewsArticle) {
            fetchNewsArticleData();
            return;
        }

        fetchTopicArticleData();
    }

    /**
     * removeObservers prevents a second observer when fetchData runs again on a recreated view.
     * The fragment is the lifecycle owner, so values arrive only while it is started. "SUCCESS"
     * rebuilds the list, "FAILED" shows the error page, and "RUNNING" or any other status is
     * ignored.
     */
    private void subscribeContentDownloadState() {
        final ArticleFragment articleFragment = this;
        contentDownloadStateObservable.removeObservers(this);
        contentDownloadStateObservable.observe(this, (contentDownloadState) -> {
            if (contentDownloadState == null) return;
            switch (contentDownloadState.status) {
                case "RUNNING":
                    return;
                case "SUCCESS":
                    articleFragment.updateGui();
                    return;
                case "FAILED":
                    articleFragment.onLoadDataError();
            }
        });
    }


    /**
     * Loads the news article, its additional news and, only for the layout without sidebar, the regional
     * slider. The results are stored on the main thread and then signalled through
     * contentDownloadStateObservable.
     */
    private void fetchNewsArticleData() {
        // The regional slider is only loaded for the layout without sidebar, where updateGui shows it
        final Single<ContentElement> regionalSiderItemSingle =
                !fragmentViewHolder.containsSideBarLayout()
                        ? this.newsService.getNewsOverview()
                                .map(new ConvertNewsOverviewToRegioSliderContentElements(this.trackingId))
                        : Single.just(new NullContentElement());

        // Fetches the article and flattens its elements, transforms gallery sections and injects
        // their picture styles. It then zips with the styles; a failed style request yields an
        // empty CssVO, so the article still loads. Gallery tracking and the DisqusContentElement
        // handling run last, on the combined result.
        final Single<NewsTopicsArticleResponse> fetchArticleElementsSingle =
                this.newsService.getNews(this.category, this.id)
                        .map(new FlatContentElementsFunction())
                        .compose(new StaggeredGalleryContentElementTransformer())
                        .compose(new StaggeredPictureContentElementStyleInjector())
                        .zipWith(this.styleService.getStyles().onErrorReturnItem(new CssVO()),
                                new ArticleCssStyleInterceptor())
                        .map(new GalleryTrackingFunction(this.trackingId))
                        .map(new DisqusInterceptorFunction());

        // Additional news become NT elements topped by a headline built from the
        // additional-content title.
        final Single<List<ContentElement>> fetchAdditionalNewsContentElements =
                this.newsService.getAdditionalNews(this.category, this.id)
                        .map(new ConvertAdditionalNewsToNTContentElement())
                        .map(new AdditionalContentHeadlineInterceptor(this.additionalContentTitle));

        // The requests run in parallel on new threads. The additional news and the slider fall
        // back to an empty value on error, so the zip fails only when the article request fails,
        // which sets the error state.
        final Disposable additionalContentElementsDisposable =
                Single.zip(
                        fetchArticleElementsSingle
                                .subscribeOn(Schedulers.newThread()),
                        fetchAdditionalNewsContentElements
                                .subscribeOn(Schedulers.newThread())
                                .onErrorReturnItem(new ArrayList<>()),
                        regionalSiderItemSingle
                                .subscribeOn(Schedulers.newThread())
                                .onErrorReturnItem(new NullContentElement()),
                        Triplet::new)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((responses) -> {
                            // Triplet keeps the three zip results in argument order: article,
                            // additional items, slider.
                            this.newsTopicsArticleResponse = responses.getFirst();
                            this.additionalContentElements = responses.getSecond();
                            // NullContentElement marks the sidebar case and is stored as null,
                            // so updateGui skips the slider.
                            this.regioSliderContentElement = responses.getThird() instanceof NullContentElement ? null : responses.getThird();

                            if (this.newsTopicsArticleResponse != null) {
                                // Stored for opening the gallery and for the placeholder metadata
                                // requests.
                                this.staggeredGalleryMetaDataSectionModel = this.newsTopicsArticleResponse.staggeredGalleryMetaDataSectionModel;
                            }

                            // setValue is allowed here because observeOn moved delivery to the
                            // main thread. The observer then calls updateGui.
                            this.contentDownloadStateObservable.setValue(NetworkState.LOADED);

                        }, throwable -> {
                            // Only a failed article request reaches here; the observer then calls
                            // onLoadDataError.
                            this.contentDownloadStateObservable.setValue(NetworkState.ERROR);
                        });

        this.networkCompositeDisposable.add(additionalContentElementsDisposable);
    }

    /**
     * Same flow as fetchNewsArticleData but through topicsService and without the regional slider.
     * A Pair joins the two results. Only an article failure sets the error state; failed
     * additional topics become an empty list.
     */
    private void fetchTopicArticleData() {
        final Single<NewsTopicsArticleResponse> fetchArticleElementsSingle =
                this.topicsService.getTopics(this.category, this.id)
                        .map(new FlatContentElementsFunction())
                        .compose(new StaggeredGalleryContentElementTransformer())
                        .compose(new StaggeredPictureContentElementStyleInjector())
                        .zipWith(this.styleService.getStyles().onErrorReturnItem(new CssVO()),
                                new ArticleCssStyleInterceptor())
                        .map(new GalleryTrackingFunction(this.trackingId))
                        .map(new DisqusInterceptorFunction());

        final Single<List<ContentElement>> fetchAdditionalNewsContentElements =
                this.topicsService.getAdditionalTopics(this.category, this.id)
                        .map(new ConvertNTContentElement())
                        .map(new AdditionalContentHeadlineInterceptor(this.additionalContentTitle));

        final Disposable additionalContentElementsDisposable =
                Single.zip(
                        fetchArticleElementsSingle
                                .subscribeOn(Schedulers.newThread()),
                        fetchAdditionalNewsContentElements
                                .subscribeOn(Schedulers.newThread())
                                .onErrorReturnItem(new ArrayList<>()),
                        Pair::new)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((responses) -> {
                            // Pair.first is the article response and Pair.second the additional
                            // elements, in zip argument order.
                            this.newsTopicsArticleResponse = responses.first;
                            this.additionalContentElements = responses.second;

                            if (this.newsTopicsArticleResponse != null) {
                                this.staggeredGalleryMetaDataSectionModel = this.newsTopicsArticleResponse.staggeredGalleryMetaDataSectionModel;
                            }

                            this.contentDownloadStateObservable.setValue(NetworkState.LOADED);

                        }, throwable -> {
                            this.contentDownloadStateObservable.setValue(NetworkState.ERROR);
                        });

        this.networkCompositeDisposable.add(additionalContentElementsDisposable);
    }

    private void onLoadDataError() {
        // A result may arrive after the fragment was detached; then nothing is shown.
        if (!isAdded()) {
            return;
        }

        // release drops the adapter and the pending loads before the error page is shown, so later
        // updateGui calls return early.
        this.release();
        this.displayErrorPage();
        this.displayNoConnectionDialogOnNoConnection();
    }

    /**
     * Click handler handed to the regional slider through getRegioClickHandler. A title opens the
     * page named by the item's category; the content opens that news article. Null items or null
     * categories are ignored.
     */
    protected final RegioAdapter.ClickHandler regioClickHandler = new RegioAdapter.ClickHandler() {

        @Override
        public void onTitle(NewsItemVO newsItemVO) {
            if (newsItemVO == null) {
                return;
            }

            String category = newsItemVO.getCategory();
            if (category == null) {
                return;
            }

            IFragmentController fragmentController = getFragmentController();
            if (fragmentController != null) {

                // The fragment controller may be absent; then the click does nothing.
                fragmentController.openSmartLink(new SmartLink.Builder().setPageID(category).build());
            }

        }

        @Override
        public void onContent(NewsItemVO newsItemVO) {
            if (newsItemVO == null) {
                return;
            }

            String category = newsItemVO.getCategory();
            if (category == null) {
                return;
            }

            openNewsDetailPageByCategory(newsItemVO.getId(), category);
        }

    };

    /**
     * Serves the paging library from contentElementStorage in memory, with each element's uniqueID
     * as its key. Each load cuts a slice of the list. If the slice holds placeholder pictures,
     * their metadata is fetched and the refreshed pictures replace them by id before the callback
     * gets the slice.
     */
    private final ItemKeyedRequestHelper<String, ContentElement> requestHelper = new ItemKeyedRequestHelper<String, ContentElement>() {
        @Override
        @NonNull
        public int getTotalItemCount() {
            // A null storage counts as zero items.
            return contentElementStorage == null ? 0 : contentElementStorage.size();
        }

        @Override
        @NonNull
        public String getItemKey(@NonNull ContentElement o) {
            return o.getUniqueID();
        }

        // Starts at the element whose id equals key, or at 0 when none matches. Example: 60 stored
        // items, key is the banner id at index 0, requested 10, gives slice 0..10 reported at
        // position 0. A slice without placeholders is returned as a sublist view of the storage.
        @Override
        public void loadInitial(String key, int requestedLoadSize, boolean replace,
                                InitialLoadItemKeyedDataSourceCallback<String, ContentElement> callback) {
            // In the comparator lambda e is the key string and k the element, matching the
            // argument order of findFirstOrDefault.
            ContentElement root = findFirstOrDefault(key, null, (e, k) -> Objects.equals(k.getUniqueID(), e));

            int fromIndex = root != null
                    ? ArticleFragment.this.contentElementStorage.indexOf(root)
                    : 0;
            int toIndex = Math.min(fromIndex + requestedLoadSize, getTotalItemCount());

            Log.d(TAG,
                    "loadInitial: fetch fromIndex=[" + fromIndex + "] toIndex=[" + toIndex + "] form local storage");
            List<ContentElement> loadedContentElements =
                    ArticleFragment.this.contentElementStorage.subList(fromIndex, toIndex);

            if (!containsUnloadedContent(loadedContentElements)) {
                callback.onResponse(loadedContentElements, fromIndex);
                return;
            }

            final int fIndex = fromIndex;
            Disposable loadUnloadedContentDisposable = loadUnloadedContentRequestObservable(loadedContentElements)
                    .subscribe((contentElements) -> {
                        // Example: slice [A, P1, P2] and a response with only P1' gives [A, P1',
                        // P2]. Unmatched placeholders stay in place, and every returned picture
                        // gets a bottom margin. The callback runs on the io thread that made the
                        // request.
                        List<ContentElement> results = new ArrayList<>(loadedContentElements);
                        Map<String, ContentElement> refreshed = new HashMap<>();

                        for (ContentElement item : contentElements) {
                            if (item instanceof StaggeredPictureContentElement) {
                                item.setMarginBottom(true);
                                refreshed.put(item.getUniqueID(), item);
                            }
                        }

                        for (int i = 0; i < results.size(); i++) {
                            if (!(results.get(i) instanceof StaggeredPictureContentElement)) {
                                continue;
                            }
                            String uniqueID = results.get(i).getUniqueID();
                            if (refreshed.containsKey(uniqueID)) {
                                results.set(i, refreshed.get(uniqueID));
                            }
                        }

                        callback.onResponse(new ArrayList<>(results), fIndex);
                    }, callback::onFailure);

            compositeDisposable.add(loadUnloadedContentDisposable);
        }

        // Starts just after the key element, clamped to the list end. Example: key at index 9, 60
        // items, requested 40, gives 10..50; a key at 59 gives the empty slice 60..60, which ends
        // the paging. When no element matches, indexOf(null) is -1 and the slice starts at 0.
        @Override
        public void loadAfter(String key, int requestedLoadSize,
                              LoadAdjacentItemKeyedDataSourceCallback<ContentElement> callback) {
            ContentElement root = findFirstOrDefault(key, null, (e, k) -> Objects.equals(k.getUniqueID(), e));
            int fromIndex = Math.min(ArticleFragment.this.contentElementStorage.indexOf(root) + 1, getTotalItemCount());
            int toIndex = Math.min(fromIndex + requestedLoadSize, getTotalItemCount());

            Log.d(TAG, "loadAfter: fetch fromIndex=[" + fromIndex + "] toIndex=[" + toIndex + "] form local storage");
            List<ContentElement> loadedContentElements =
                    ArticleFragment.this.contentElementStorage.subList(fromIndex, toIndex);

            if (!containsUnloadedContent(loadedContentElements)) {
                callback.onResponse(loadedContentElements);
                return;
            }

            Disposable loadUnloadedContentDisposable = loadUnloadedContentRequestObservable(loadedContentElements)
                    .subscribe((contentElements) -> {
                        List<ContentElement> results = new ArrayList<>(loadedContentElements);
                        Map<String, ContentElement> refreshed = new HashMap<>();

                        for (ContentElement item : contentElements) {
                            if (item instanceof StaggeredPictureContentElement) {
                                item.setMarginBottom(true);
                                refreshed.put(item.getUniqueID(), item);
                            }
                        }

                        for (int i = 0; i < results.size(); i++) {
                            if (!(results.get(i) instanceof StaggeredPictureContentElement)) {
                                continue;
                            }
                            String uniqueID = results.get(i).getUniqueID();
                            if (refreshed.containsKey(uniqueID)) {
                                results.set(i, refreshed.get(uniqueID));
                            }
                        }

                        callback.onResponse(new ArrayList<>(results));
                    }, callback::onFailure);

            compositeDisposable.add(loadUnloadedContentDisposable);
        }

        @Override
        public void loadBefore(String key, int requestedLoadSize,
                               LoadAdjacentItemKeyedDataSourceCallback<ContentElement> callback) {
            // Ends at the key element, exclusive, and reaches back up to requestedLoadSize items.
            // Example: key at 25, requested 10, gives 15..25. A key at 0, or one not found, gives
            // an empty slice, so nothing loads before it.
            ContentElement root = findFirstOrDefault(key, null, (e, k) -> Objects.equals(k.getUniqueID(), e));
            // exclusive end: the item directly before the key is included
            int toIndex = Math.max(ArticleFragment.this.contentElementStorage.indexOf(root), 0);
            int fromIndex = Math.max(toIndex - requestedLoadSize, 0);

            Log.d(TAG,
                    "loadBefore: fetch fromIndex=[" + toIndex + "] toIndex=[" + fromIndex + "] form local storage");
            List<ContentElement> loadedContentElements =
                    ArticleFragment.this.contentElementStorage.subList(fromIndex, toIndex);

            if (!containsUnloadedContent(loadedContentElements)) {
                callback.onResponse(loadedContentElements);
                return;
            }

            Disposable loadUnloadedContentDisposable = loadUnloadedContentRequestObservable(loadedContentElements)
                    .subscribe((contentElements) -> {
                        List<ContentElement> results = new ArrayList<>(loadedContentElements);
                        Map<String, ContentElement> refreshed = new HashMap<>();

                        for (ContentElement item : contentElements) {
                            if (item instanceof StaggeredPictureContentElement) {
                                item.setMarginBottom(true);
                                refreshed.put(item.getUniqueID(), item);
                            }
                        }

                        for (int i = 0; i < results.size(); i++) {
                            if (!(results.get(i) instanceof StaggeredPictureContentElement)) {
                                continue;
                            }
                            String uniqueID = results.get(i).getUniqueID();
                            if (refreshed.containsKey(uniqueID)) {
                                results.set(i, refreshed.get(uniqueID));
                            }
                        }

                        callback.onResponse(new ArrayList<>(results));
                    }, callback::onFailure);

            compositeDisposable.add(loadUnloadedContentDisposable);
        }

        // Keeps only StaggeredPictureContentElements still marked as placeholders; all other
        // elements are dropped.
        private ObservableTransformer<ContentElement, ContentElement> FilterPlaceHolderTransformer
                = (observable) ->
                observable.filter((item) ->
                {
                    if (item instanceof StaggeredPictureContentElement) {
                        return ((StaggeredPictureContentElement) item).isPlaceholder();
                    }

                    return false;
                });

        // Builds a GET request for metaDataUrl with the joined ids as the imageIds query parameter
        // and wraps the call without executing it.
        private SingleTransformer<String, Call> OkHttpMetaDataCallTransformer = new SingleTransformer<String, Call>() {
            @Override
            public SingleSource<Call> apply(Single<String> upstream) {
                return upstream
                        .flatMap((uniqueIdsArgument) -> {

                            HttpUrl.Builder url = HttpUrl.parse(staggeredGalleryMetaDataSectionModel.metaDataUrl).newBuilder();
                            url.addQueryParameter("imageIds", uniqueIdsArgument);
                            String uri = url.build().toString();

                            Request request = new Request.Builder().url(uri).build();

                            return Single.just(okHttpClient.newCall(request));
                        });
            }
        };

        // Linear scan of contentElementStorage for the first element the comparator accepts. If
        // the comparator throws, the scan stops at once and returns defaultValue.
        private ContentElement findFirstOrDefault(String key, ContentElement defaultValue, BiFunction<String, ContentElement, Boolean> comparator) {
            for (ContentElement f : ArticleFragment.this.contentElementStorage) {
                boolean result;
                try {
                    result = comparator.apply(key, f).equals(Boolean.TRUE);
                } catch (Exception ex) {
                    return defaultValue;
                }
                if (result)
                    return f;
            }

            return defaultValue;
        }

        // Gets fresh metadata for the placeholders in a slice: placeholder ids are joined with
        // commas, for example "a,b", and sent in one request on an io thread. The JSON body
        // becomes StaggeredGalleryMetaDataResponse. A non-success status or an empty itemList
        // yields an empty list, so the placeholders stay.
        private io.reactivex.Single<List<? extends ContentElement>>
        loadUnloadedContentRequestObservable(List<ContentElement> argument) {
            return Observable.fromIterable(argument)
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io())
                    .compose(FilterPlaceHolderTransformer)
                    .map(ContentElement::getUniqueID)
                    .collect(ArrayList::new, ArrayList::add)
                    .map((arrayOfIds) -> TextUtils.join(",", arrayOfIds))
                    .compose(OkHttpMetaDataCallTransformer)
                    .flatMap((call) -> {
                        // execute blocks until the response arrives, which is why the chain runs
                        // on io. An IOException becomes an error that reaches the callback's
                        // onFailure.
                        okhttp3.Response response = call.execute();
                        try {
                            if (!response.isSuccessful()) {
                                return Single.just(new ArrayList<>());
                            }

                            StaggeredGalleryMetaDataResponse result =
                                    gson.fromJson(response.body().charStream(), StaggeredGalleryMetaDataResponse.class);

                            if (result.itemList.size() > 0) {
                                return Single.just(result.itemList);
                            }

                            return Single.just(new ArrayList<>());
                        } finally {
                            // The response is closed whichever branch returned, including after a
                            // parse error.
                            response.close();
                        }
                    });
        }
    };


    /**
     * True when at least one element is a placeholder picture; an empty list or one without
     * pictures gives false.
     */
    final boolean containsUnloadedContent(List<? extends ContentElement> contentElements) {
        boolean isSuccessful = false;

        for (ContentElement item : contentElements) {
            if (item instanceof StaggeredPictureContentElement) {
                isSuccessful |= ((StaggeredPictureContentElement) item).isPlaceholder();
            }
        }

        return isSuccessful;
    }

    /**
     * Runs only when both results are stored and an adapter exists. Builds the list in this order:
     * banner, article elements, additional items (in the sidebar if there is one, otherwise
     * appended), and last the regional slider. It then pages that list into the adapter, reveals
     * the content, tracks the view and updates the breadcrumbs.
     */
    private void updateGui() {
        if (!this.isContentReady() || this.pagedContentElementAdapter == null) {
            return;
        }

        List<ContentElement> contentElements = new ArrayList<>();
        String bannerContentElementUniqueID = this.addBannerContentElement(contentElements);


        contentElements.addAll(getNewsTopicsElements());

        List<ContentElement> elements = this.getAdditionalContentElements();
        if (elements.size() > 0) {
            if (this.fragmentViewHolder.containsSideBarLayout() && this.sideBarAdapter != null) {

                // updateGui can run more than once; if the first additional item is already in the
                // sidebar, the items are not added again.
                if (this.sideBarAdapter.indexOf(elements.get(0)) < 0) {
                    this.sideBarAdapter.addAll(0, elements);
                }
            }
            else if(this.fragmentViewHolder.containsSideBarLayout() && this.sideBarAdapter == null){
                Log.e(TAG, "adding additionalContentElements to sidebar. sideBarAdapter is null");
            }else {
                contentElements.addAll(elements);
            }
        }

        // Example: a news article in the single-column layout whose slider request succeeded gets
        // the slider as its last row.
        if (this.isNewsArticle && !this.fragmentViewHolder.containsSideBarLayout() && this.regioSliderContentElement != null) {

            contentElements.add(this.regioSliderContentElement);
        }

        this.contentElementStorage = new ArrayList<>(contentElements);
        // The banner id is the initial key, so loadInitial starts at index 0, where the banner
        // sits.
        this.repositoryListing = this.contentElementRepository.create(this.config, this.requestHelper, bannerContentElementUniqueID);
        // The fragment is the lifecycle owner, so paged lists reach the adapter only while it is
        // started.
        this.repositoryListing.pagedList.observe(this,
                (objectPagedList) -> {
                    this.pagedContentElementAdapter.submitList(objectPagedList);
                });

        // With a sidebar the wrapper holding both lists is revealed; otherwise only the main list.
        if (this.fragmentViewHolder.containsSideBarLayout()) {
            startContentAnimation(this.fragmentViewHolder.contentWrapper, this.fragmentViewHolder.loadingView);
        } else {
            startContentAnimation(this.fragmentViewHolder.articleRecyclerView, this.fragmentViewHolder.loadingView);
        }

        this.trackPageView();

        // Post update BreadCrumb to have access to the
        // API content element results.
        this.updateBreadCrumbOfNewsArticle();
    }

    /**
     * A failed additional load falls back to an empty list, so this also returns true when only
     * that load failed.
     */
    private boolean isContentReady() {
        // Both fields are set together by the fetch subscribers.
        return this.newsTopicsArticleResponse != null
                && this.additionalContentElements != null;
    }

    /**
     * Inserts the banner at index 0 and returns its id for use as the initial paging key.
     */
    private String addBannerContentElement(@NonNull List<ContentElement> contentElements) {
        BannerContentElement bannerContentElement = new BannerContentElement();
        bannerContentElement.setAdvertisementCategory(this.adTrackingId);
        bannerContentElement.setMarginBottom(true);
        contentElements.add(0, bannerContentElement);
        return bannerContentElement.getUniqueID();
    }

    /**
     * A response without elements yields an empty list instead of null.
     */
    private List<ContentElement> getNewsTopicsElements() {
        if (this.newsTopicsArticleResponse.getContentElements() != null) {
            return this.newsTopicsArticleResponse.getContentElements();
        }

        return Collections.emptyList();
    }

    private List<ContentElement> getAdditionalContentElements() {
        if (this.additionalContentElements.size() > 0) {
            return this.additionalContentElements;
        }

        return Collections.emptyList();
    }

    /**
     * Landscape always uses 3 columns; in portrait tablets use 3 and phones 2, based on the
     * isTablet resource flag.
     */
    private int computeSpanCount() {

        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return 3;
        }

        final boolean isTabletDevice = getResources().getBoolean(R.bool.isTablet);
        return isTabletDevice ? 3 : 2;
    }


    /**
     * Appends the unknown-topic suffix to both tracking ids and sends each only if it is non-null.
     * It then sends one event with a category resource chosen by the news flag and, if the
     * response has a tracking URL, requests it and ignores the reply. updateGui calls this only
     * after isContentReady, so the response is non-null.
     */
    private void trackPageView() {

        //suffix if page is opened from unknown topic detail page
        String trackingIdSuffix = "";
        if (this.isUnkownTopicPage) {
            trackingIdSuffix = getResources().getString(R.string.ga_screen_unknown_topic_detail_appendix);
        }

        Log.i(TAG, "GA screenTrackingId: " + screenTrackingId + trackingIdSuffix + " / isUnkownTopicPage = " + isUnkownTopicPage);

        if (screenTrackingId != null) {
            GlobalTracker.gaTrackScreen(getActivity(), screenTrackingId + trackingIdSuffix);
        }

        Log.i(TAG, "SZM trackingId: " + trackingId + trackingIdSuffix);

        if (trackingId != null) {
            GlobalTracker.szmTrackEvent(getActivity(), trackingId + trackingIdSuffix);
        }

        GlobalTracker.gaTrackEvent(getActivity(), this.isNewsArticle ? R.string.ga_category_news : R.string.ga_category_topic, this.category, this.newsTopicsArticleResponse.getHeadline());

        if (this.newsTopicsArticleResponse != null && !StringUtil.isNullOrEmpty(this.newsTopicsArticleResponse.getTrackingURL())) {
            ValbeNixClient.getInstance().requestAndIgnoreResponse(this.newsTopicsArticleResponse.getTrackingURL());
        }
    }

    /**
     * An empty or null category falls back to this page's category. Example: an article category
     * of "" on a page with category "sport" opens with "sport". News pages open news articles,
     * unknown-topic pages open unknown-topic pages, and other pages open topic pages.
     */
    private void openDetailPage(int articleId, String articleCategory) {

        String category = (StringUtil.isNullOrEmpty(articleCategory)) ? this.category : articleCategory;

        if (this.isNewsArticle) {
            openNewsDetailPageByCategory(articleId, category);
        } else if (isUnkownTopicPage) {
            openUnknownTopicDetailPage(articleId, category);
        } else {
            openTopicDetailPageByCategory(articleId, category);
        }
    }

    /**
     * Example: category "sport" gives page id "topic-sport" with the same category and article id.
     */
    private void openUnknownTopicDetailPage(int articleId, String category) {
        SmartLink smartLink = new SmartLink.Builder()
                .setPageID("topic-" + category)
                .setCategory(category)
                .setArticleID(articleId)
                .build();

        if (getActivity() instanceof IMainActivity) {
            ((IMainActivity) getActivity()).getFragmentController().openSmartLink(smartLink);
        }
    }

    /**
     * Only for news responses with a category list. An empty list makes all existing breadcrumbs
     * clickable. Otherwise the breadcrumbs are rebuilt from the categories and stored in
     * breadCrumbItemVOs, so onStart shows them again later.
     */
    private void updateBreadCrumbOfNewsArticle() {
        if (!this.isNewsArticle
                || this.newsTopicsArticleResponse == null
                || this.newsTopicsArticleResponse.getCategoryList() == null) {
            return;
        }

        List<Category> categories = this.newsTopicsArticleResponse.getCategoryList();

        IMenuFragment menuFragment = ((IMainActivity) getActivity()).getMenu();
        if (menuFragment == null) {
            return;
        }

        if (categories.size() == 0) {
            Log.i(TAG, "Category empty. Enforce makeAllBreadcrumbsClickable...");
            Log.i(TAG, TAG + " makeAllBreadcrumbsClickable in onCreate breadcrumb Initialization");
            menuFragment.makeAllBreadcrumbsClickable();
        } else {
            Log.i(TAG, "Category filled. IGNORE: makeAllBreadcrumbsClickable");
            this.breadCrumbItemVOs = createNewsBreadCrumbItems(categories);
            menuFragment.clearBreadCrumb();
            menuFragment.addBreadCrumbList(this.breadCrumbItemVOs);
            menuFragment.showBreadCrumb();
        }
    }

    /**
     * The first item links the news label to page "topnews". Then each non-null category adds its
     * display name linked to a page named by its category. Example: two categories give three
     * items.
     */
    @NonNull
    private List<BreadCrumbItemVO> createNewsBreadCrumbItems(List<Category> newsTopicsArticleResponseCategories) {

        List<BreadCrumbItemVO> breadCrumbItems = new ArrayList<>();

        SmartLink newsSmartLink = new SmartLink.Builder()
                .setPageID("topnews")
                .build();

        breadCrumbItems.add(new BreadCrumbItemVO(
                interceptHeadlineByTarget(getString(R.string.breadcrumb_label_news)),
                newsSmartLink));

        for (int i = 0; i < newsTopicsArticleResponseCategories.size(); i++) {
            Category newsTopicsArticleResponseCategory = newsTopicsArticleResponseCategories.get(i);

            if (newsTopicsArticleResponseCategory == null) continue;

            String title = newsTopicsArticleResponseCategory.getDisplayName();
            SmartLink smartLink = new SmartLink.Builder()
                    .setPageID(newsTopicsArticleResponseCategory.getCategory())
                    .build();

            BreadCrumbItemVO breadCrumbItemVO = new BreadCrumbItemVO(interceptHeadlineByTarget(title), smartLink);

            breadCrumbItems.add(breadCrumbItemVO);
        }

        return breadCrumbItems;
    }

    /**
     * Opens page "news" for the given category and article, but only when the host activity
     * implements IMainActivity.
     */
    protected void openNewsDetailPageByCategory(int articleId, String articleCategory) {
        SmartLink smartLink = new SmartLink.Builder()
                .setPageID("news")
                .setCategory(articleCategory)
                .setArticleID(articleId)
                .build();

        if (getActivity() instanceof IMainActivity) {
            ((IMainActivity) getActivity()).getFragmentController().openSmartLink(smartLink);
        }
    }

    /**
     * For topic articles the category itself is the page id.
     */
    protected void openTopicDetailPageByCategory(int articleId, String articleCategory) {
        SmartLink smartLink = new SmartLink.Builder()
                .setPageID(articleCategory)
                .setCategory(articleCategory)
                .setArticleID(articleId)
                .build();

        if (getActivity() instanceof IMainActivity) {
            ((IMainActivity) getActivity()).getFragmentController().openSmartLink(smartLink);
        }
    }

    /**
     * Looks up the views of the inflated layout. In layouts without a sidebar list that lookup
     * gives null, which containsSideBarLayout reports.
     */
    private class ViewHolder {

        protected final RecyclerView articleRecyclerView;
        protected final RecyclerView sideBarRecyclerView;
        protected final View contentWrapper;
        protected View loadingView;


        public ViewHolder(View view) {
            this.articleRecyclerView = view.findViewById(R.id.article_recyclerView);
            this.sideBarRecyclerView = view.findViewById(R.id.article_sideBar_recyclerView);
            this.contentWrapper = view.findViewById(R.id.article_content_wrapper);
            loadingView = view.findViewById(R.id.progressBar1);

        }

        protected boolean containsSideBarLayout() {
            return this.sideBarRecyclerView != null;
        }
    }

}
