/*
 * Loads the eyewitness page and its teaser style sheet in one zipped request, then feeds the
 * element list through an item-keyed in-memory paging repository into a presenter-based
 * RecyclerView adapter on a staggered grid. contentElementStorage is the one list that paging, the
 * modal gallery and the scroll-back all index into, so list positions line up with its indices.
 * Each page slice is checked for placeholder pictures, which are fetched in one blocking HTTP call
 * on the io scheduler before the slice is handed back. Web views created while binding are tracked
 * in a set so the fragment can pass resume, pause and destroy to them. onCreateView must run
 * before loadData, because updateGui needs the adapter and recycler view.
 */
package de.valbenix.radioapp.fragments.augenzeugen;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;

import de.ellefen.app.android.radio.R;
import de.gd.pagination.datasource.byItem.interfaces.InitialLoadItemKeyedDataSourceCallback;
import de.gd.pagination.datasource.byItem.interfaces.LoadAdjacentItemKeyedDataSourceCallback;
import de.gd.pagination.interfaces.RepositoryProvider;
import de.gd.pagination.repository.RepositoryListing;
import de.gd.pagination.util.ItemKeyedRequestHelper;
import de.pfaffenrodt.adapter.BaseViewHolder;
import de.pfaffenrodt.adapter.ClassPresenterSelector;
import de.valbenix.radioapp.adapter.content.ContentElementItemDecorator;
import de.valbenix.radioapp.adapter.content.PagedContentElementAdapter;
import de.valbenix.radioapp.advertisement.banner.BannerFrameView;
import de.valbenix.radioapp.api.response.AugenzeugenDataResponse;
import de.valbenix.radioapp.api.response.StaggeredGalleryMetaDataResponse;
import de.valbenix.radioapp.api.services.AugenzeugenService;
import de.valbenix.radioapp.api.services.StyleService;
import de.valbenix.radioapp.article.RegioAdapter;
import de.valbenix.radioapp.article.interfaces.ViewHolderController;
import de.valbenix.radioapp.augenzeugen.presenter.AugenzeugenActionButtonPresenter;
import de.valbenix.radioapp.augenzeugen.presenter.TeaserElementPresenter;
import de.valbenix.radioapp.augenzeugen.transformer.ContentElementStyleInjector;
import de.valbenix.radioapp.augenzeugen.transformer.GalleryContentElementTrackingInjector;
import de.valbenix.radioapp.augenzeugen.transformer.StaggeredGalleryContentElementTransformer;
import de.valbenix.radioapp.core.view.presenter.StaggeredPicturePresenter;
import de.valbenix.radioapp.core.view.presenter.selector.GalleryPresenterSelector;
import de.valbenix.radioapp.core.view.presenter.selector.HeadlinePresenterSelector;
import de.valbenix.radioapp.domain.model.content.AugenzeugenActionButtonContentElement;
import de.valbenix.radioapp.domain.model.content.GalleryContentElement;
import de.valbenix.radioapp.domain.model.content.HeadlineContentElement;
import de.valbenix.radioapp.domain.model.content.SocialMediaContentModel;
import de.valbenix.radioapp.domain.model.content.TeaserContentElement;
import de.valbenix.radioapp.domain.model.content.base.ContentElement;
import de.valbenix.radioapp.domain.model.content.staggered_gallery.StaggeredGalleryMetaDataSectionModel;
import de.valbenix.radioapp.domain.model.content.staggered_gallery.StaggeredPictureContentElement;
import de.valbenix.radioapp.internal.dagger.component.ActivityComponent;
import de.valbenix.radioapp.model.CssVO;
import de.valbenix.radioapp.model.ScaledImageVO;
import de.valbenix.radioapp.model.socialmedia.SocialMediaVO;
import de.valbenix.radioapp.network.DownloadImageAsyncHelper;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.util.view.SpannableHelper;
import de.valbenix.radioapp.util.view.TextViewUtil;
import de.valbenix.radioapp.view.modalgallery.ModalGalleryActivity;
import de.valbenix.radioapp.view.modalgallery.PaginationConfig;
import de.valbenix.radioapp.view.modalgallery.PictureModel;
import de.valbenix.radioapp.view.modalgallery.RequestParams;
import de.valbenix.radioapp.view.modalgallery.Response;

import android.arch.paging.PagedList;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The eyewitness page: teasers, the row of upload buttons (photo, video, audio, gallery), galleries
 * and the staggered picture gallery of sent pictures, as delivered by AugenzeugenService. The list
 * is paged out of the loaded elements; pictures that are still placeholders get their data from
 * the gallery's metadata URL when their page is loaded. A picture opens the modal gallery.
 */
public class AugenzeugenFragment extends AugenzeugenBaseFragment {

    private static final String TAG = AugenzeugenFragment.class.getSimpleName();

    /**
     * Marks the modal gallery's result in onActivityResult; any other request code goes to the
     * base class.
     */
    private static final int MODAL_GALLERY_REQUEST_CODE = 210;

    /**
     * Pages of 40, a first load of 10, a new page requested when the visible rows come within 20
     * items of a loaded end, and no null placeholders, so the adapter only ever holds loaded
     * elements.
     */
    private final PagedList.Config config = new PagedList.Config.Builder()
            .setPageSize(40)
            .setInitialLoadSizeHint(10)
            .setPrefetchDistance(20)
            .setEnablePlaceholders(false)
            .build();

    /**
     * Set on teaser web views that render content text.
     */
    @Inject
    WebViewClient webViewClient;

    @Inject
    StyleService styleService;

    @Inject
    AugenzeugenService augenzeugenService;

    /**
     * Used only for the blocking metadata request in loadPictures.
     */
    @Inject
    @Named("default")
    OkHttpClient okHttpClient;

    /**
     * Parses the metadata response body in loadPictures.
     */
    @Inject
    Gson gson;

    /**
     * Builds the in-memory item-keyed repository in updateGui.
     */
    @Inject
    RepositoryProvider repositoryProvider;

    private RecyclerView recyclerView;
    private View loadingView;
    private PagedContentElementAdapter adapter;
    /**
     * Null until the first page load succeeds; onDestroyView checks for that.
     */
    private RepositoryListing<ContentElement> repositoryListing;

    /**
     * All loaded elements in page order, replaced wholesale by updateGui and read by paging, the
     * modal gallery and indexOfKey. Placeholder pictures stay as they are here, since loadSlice
     * replaces them only in its own copy.
     */
    private List<ContentElement> contentElementStorage = new ArrayList<>();
    /**
     * Null until data arrives; while null, placeholders are passed on unloaded and no modal
     * gallery opens.
     */
    private StaggeredGalleryMetaDataSectionModel staggeredGalleryMetaDataSectionModel;
    /**
     * Style markup put into the head of teaser web views; when the style request failed it comes
     * from an empty CssVO.
     */
    private String styles = "";

    /**
     * Holds the page load and every picture request, so clearing it in onDestroyView stops
     * callbacks into a destroyed view.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Web views from teasers and from presenters that registered through viewHolderController;
     * being a set, a recycled holder that binds again adds its web view only once.
     */
    private final Set<WebView> webViews = new HashSet<>();

    /**
     * Rows match by unique id, so a loaded picture that replaces its placeholder counts as the
     * same row; whether it is rebound then depends on equals.
     */
    private final DiffUtil.ItemCallback<ContentElement> diffCallback = new DiffUtil.ItemCallback<ContentElement>() {
        @Override
        public boolean areItemsTheSame(@NonNull ContentElement oldItem, @NonNull ContentElement newItem) {
            return Objects.equals(oldItem.getUniqueID(), newItem.getUniqueID());
        }

        @Override
        public boolean areContentsTheSame(@NonNull ContentElement oldItem, @NonNull ContentElement newItem) {
            return oldItem.equals(newItem);
        }
    };

    @Override
    protected void injectFragment(ActivityComponent component) {
        // Base class fields first, then this fragment's @Inject fields from the activity graph.
        super.injectFragment(component);
        component.inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_augenzeugen, container, false);
        recyclerView = rootView.findViewById(R.id.augenzeugen_recyclerView);
        loadingView = rootView.findViewById(R.id.progressBar1);

        TeaserElementPresenter teaserElementPresenter = new TeaserElementPresenter();
        // Each teaser bind goes to bindTeaser, which needs styles and webViews from this fragment.
        teaserElementPresenter.registerDelegate(this::bindTeaser);
        AugenzeugenActionButtonPresenter actionButtonPresenter = new AugenzeugenActionButtonPresenter();
        // The upload button row is wired by initUI on the bound view.
        actionButtonPresenter.registerDelegate(holder -> initUI(holder.itemView));

        // Picks the presenter by element class; galleries and headlines get a nested selector that
        // picks further.
        ClassPresenterSelector presenterSelector = new ClassPresenterSelector();
        presenterSelector.addClassPresenter(TeaserContentElement.class, teaserElementPresenter);
        presenterSelector.addClassPresenter(AugenzeugenActionButtonContentElement.class, actionButtonPresenter);
        presenterSelector.addClassPresenterSelector(GalleryContentElement.class, new GalleryPresenterSelector());
        presenterSelector.addClassPresenterSelector(HeadlineContentElement.class, new HeadlinePresenterSelector());
        presenterSelector.addClassPresenter(StaggeredPictureContentElement.class, new StaggeredPicturePresenter(viewHolderController));

        adapter = new PagedContentElementAdapter(presenterSelector, diffCallback);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(computeSpanCount(), StaggeredGridLayoutManager.VERTICAL);
        // Lets the grid move items between columns to close gaps that uneven picture heights
        // leave.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new ContentElementItemDecorator(inflater.getContext()));

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so adapter and recyclerView exist when the results arrive.
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the fragment's lifecycle on to each tracked web view; onPause below does the
        // same.
        for (WebView webView : webViews) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        for (WebView webView : webViews) {
            webView.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the page load and any picture requests still running.
        compositeDisposable.clear();
        if (repositoryListing != null) {
            // The observer was added with the fragment as owner, so without this it would outlive
            // the view.
            repositoryListing.pagedList.removeObservers(this);
        }
        for (WebView webView : webViews) {
            // Destroyed web views can't be used again, so the set is emptied for the next view.
            webView.destroy();
        }
        webViews.clear();
    }

    /**
     * The page and the style sheet for the teaser texts load together; without a style sheet the
     * page is shown unstyled.
     */
    private void loadData() {
        final String screenTrackingName = getString(R.string.ga_screen_eyewitnesses);
        // Both requests run together and updateGui gets both results at once; a failed style
        // request becomes an empty CssVO, so only a failed page load reaches the error branch.
        compositeDisposable.add(Single.zip(
                augenzeugenService.getData()
                        .compose(new StaggeredGalleryContentElementTransformer())
                        .compose(new ContentElementStyleInjector())
                        .map(new GalleryContentElementTrackingInjector(screenTrackingName)),
                styleService.getStyles().onErrorReturnItem(new CssVO()),
                Pair::new)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responses -> updateGui(responses.first, responses.second), throwable -> {
                    Log.e(TAG, "loading eyewitness page failed", throwable);
                    // The fragment may have been detached while loading, and the error page and
                    // dialog need it attached.
                    if (isAdded()) {
                        displayErrorPage();
                        displayNoConnectionDialogOnNoConnection();
                    }
                }));
    }

    private void updateGui(AugenzeugenDataResponse response, CssVO cssVO) {
        // Guards against a result arriving with no adapter built.
        if (adapter == null) {
            return;
        }
        // Stored before paging starts, because bindTeaser reads styles as soon as rows bind.
        styles = cssVO.getStyles();
        staggeredGalleryMetaDataSectionModel = response.staggeredGalleryMetaDataSectionModel;
        // Copied so paging reads a list this fragment owns.
        contentElementStorage = new ArrayList<>(response.contentElements);

        // Paging starts at the first element, so list positions equal storage indices; an empty
        // page starts with a null key.
        String initialKey = contentElementStorage.isEmpty() ? null : contentElementStorage.get(0).getUniqueID();
        // Each call builds a new listing whose loads requestHelper answers from
        // contentElementStorage.
        repositoryListing = repositoryProvider.<String, ContentElement>createItemKeyedInMemory().create(config, requestHelper, initialKey);
        // Bound to the fragment's lifecycle and removed again in onDestroyView.
        repositoryListing.pagedList.observe(this, pagedList -> adapter.submitList(pagedList));

        startContentAnimation(recyclerView, loadingView);

        GlobalTracker.gaTrackScreen(getActivity(), R.string.ga_screen_eyewitnesses);
        GlobalTracker.szmTrackEvent(getActivity(), R.string.ga_screen_eyewitnesses);
    }

    /**
     * Fills a teaser: section title, image, headline, the text (in a web view with the page's
     * style sheet when a text view cannot render it) and the share buttons.
     */
    private void bindTeaser(BaseViewHolder baseViewHolder) {
        TeaserElementPresenter.ViewHolder holder = (TeaserElementPresenter.ViewHolder) baseViewHolder;
        TeaserContentElement item = holder.item;

        TextViewUtil.setHtmlTextOrHideView(holder.sectionTitleTextView, interceptHeadlineByTarget(item.section));
        TextViewUtil.setHtmlTextOrHideView(holder.headlineTextView, item.sectionHeadline);

        // No image object or no BIG URL hides the image view, so a recycled holder doesn't keep
        // showing an older picture.
        String imageUrl = item.image == null ? null : item.image.getUrl(ScaledImageVO.ImageSize.BIG);
        if (imageUrl != null) {
            holder.teaserImage.setVisibility(View.VISIBLE);
            DownloadImageAsyncHelper.loadImageAsync(holder.itemView.getContext(), holder.teaserImage, Uri.parse(imageUrl), R.drawable.placeholder_big);
        } else {
            holder.teaserImage.setVisibility(View.GONE);
        }

        // Null content becomes empty text.
        String content = item.content == null ? "" : item.content.trim();
        // Markup the text view can't show goes to a web view instead; each branch hides the other
        // view, because holders are recycled between teasers.
        if (SpannableHelper.containsIllegalTags(content)) {
            holder.contentTextView.setVisibility(View.GONE);
            holder.contentWebView.setVisibility(View.VISIBLE);
            holder.contentWebView.setWebViewClient(webViewClient);
            // Wraps the content in a page whose head holds the style markup, with a null base URL
            // and history URL.
            holder.contentWebView.loadDataWithBaseURL(null, "<html><head>" + styles + "</head><body style=\"margin:0\">" + content + "</body></html>", "text/html", "UTF-8", null);
            // Registered so resume, pause and destroy reach it.
            webViews.add(holder.contentWebView);
        } else {
            holder.contentWebView.setVisibility(View.GONE);
            TextViewUtil.setHtmlTextOrHideView(holder.contentTextView, content);
        }

        SocialMediaContentModel socialMedia = item.socialMedia;
        // Share data is set only when both the model and the holder's container exist; otherwise
        // the container is left untouched.
        if (socialMedia != null && holder.socialMediaContainer != null) {
            SocialMediaVO socialMediaVO = new SocialMediaVO();
            socialMediaVO.setCount(socialMedia.count);
            socialMediaVO.setHeadline(socialMedia.headline);
            socialMediaVO.setCommonUrl(socialMedia.urls.commonUrl);
            socialMediaVO.setFacebookUrl(socialMedia.urls.facebookUrl);
            socialMediaVO.setTwitterUrl(socialMedia.urls.twitterUrl);
            socialMediaVO.setWhatsappUrl(socialMedia.urls.whatsappUrl);
            holder.socialMediaContainer.setSocialMediaVO(socialMediaVO);
        }
    }

    /**
     * Landscape or tablet: three columns, otherwise two.
     */
    private int computeSpanCount() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return 3;
        }
        return getResources().getBoolean(R.bool.isTablet) ? 3 : 2;
    }

    /**
     * Callbacks for presenters such as StaggeredPicturePresenter; only web view registration,
     * scrolling and picture clicks do anything here.
     */
    private final ViewHolderController viewHolderController = new ViewHolderController() {
        @Override
        public RegioAdapter.ClickHandler getRegioClickHandler() {
            // No regional click handling on this page.
            return null;
        }

        @Override
        public void registerForLifecycleCallbacks(WebView webView) {
            webViews.add(webView);
        }

        @Override
        public void registerForLifecycleCallbacks(BannerFrameView bannerFrameView) {
        }

        @Override
        public void openArticle(Object item) {
        }

        @Override
        public void scrollToItem(int position, int offset) {
            // The offset is dropped; scrolling goes to the position alone.
            scrollToItem(position);
        }

        @Override
        public void scrollToItem(int position) {
            // Null before onCreateView.
            if (recyclerView != null) {
                recyclerView.smoothScrollToPosition(position);
            }
        }

        @Override
        public void onNoAdBanner() {
        }

        @Override
        public void onItemClicked(View view, Object item) {
            // Only pictures react to clicks here.
            if (item instanceof StaggeredPictureContentElement) {
                openModalGallery((StaggeredPictureContentElement) item);
            }
        }
    };

    /**
     * Opens all pictures of the page in the modal gallery, starting with the clicked one.
     */
    private void openModalGallery(StaggeredPictureContentElement picture) {
        // The gallery's requests need the metadata URL.
        if (staggeredGalleryMetaDataSectionModel == null) {
            return;
        }
        ArrayList<PictureModel> pictureModels = new ArrayList<>();
        // Every picture of the page in list order, placeholders included, since only their ids are
        // passed.
        for (ContentElement contentElement : contentElementStorage) {
            if (contentElement instanceof StaggeredPictureContentElement) {
                pictureModels.add(new PictureModel(contentElement.getUniqueID()));
            }
        }
        // Starts the gallery at the clicked picture's id.
        PaginationConfig paginationConfig = new PaginationConfig(10, 10, 10, picture.getUniqueID());
        RequestParams params = new RequestParams(paginationConfig, staggeredGalleryMetaDataSectionModel.metaDataUrl, pictureModels);

        Intent intent = new Intent(getActivity(), ModalGalleryActivity.class);
        intent.putExtra("modal-gallery.screen-tracking-name", getString(R.string.ga_screen_eyewitnesses));
        intent.putExtra("modal-gallery.ga-category-name", getString(R.string.ga_category_slider));
        intent.putExtra("modal-gallery.ga-action-name", getString(R.string.ga_action_slider_gallery));
        intent.putExtra("modal-gallery.ga-label-name", staggeredGalleryMetaDataSectionModel.trackingLabel);
        intent.putExtra("modal-gallery.request-params", params);
        // The request code lets onActivityResult pick this result out.
        startActivityForResult(intent, MODAL_GALLERY_REQUEST_CODE);
    }

    /**
     * Back from the modal gallery, the list scrolls to the picture seen last; every other result
     * belongs to the upload actions.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != MODAL_GALLERY_REQUEST_CODE) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            // The gallery reports the id of the picture seen last.
            Response response = data.getParcelableExtra("modal-gallery.response");
            // The storage index equals the list position because paging starts at index 0; an id
            // not on this page gives -1 and no scroll.
            int position = indexOfKey(response.getLastVisitItem());
            if (position != -1) {
                viewHolderController.scrollToItem(position);
            }
        }
    }

    private int indexOfKey(String key) {
        // Linear search by unique id; if ids repeat, the first match wins.
        for (int i = 0; i < contentElementStorage.size(); i++) {
            if (Objects.equals(contentElementStorage.get(i).getUniqueID(), key)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Pages out of the loaded elements, by the unique id of an element.
     */
    private final ItemKeyedRequestHelper<String, ContentElement> requestHelper = new ItemKeyedRequestHelper<String, ContentElement>() {
        // Size of the whole loaded page, the upper bound for every slice below.
        @Override
        public int getTotalItemCount() {
            return contentElementStorage.size();
        }

        @Override
        public String getItemKey(ContentElement item) {
            return item.getUniqueID();
        }

        @Override
        public void loadInitial(String key, int requestedLoadSize, boolean placeholdersEnabled,
                                InitialLoadItemKeyedDataSourceCallback<String, ContentElement> callback) {
            // A key that isn't found starts at index 0. Example: key at index 5, 10 requested, 12
            // elements gives slice 5..12, seven items, reported at position 5.
            final int fromIndex = Math.max(indexOfKey(key), 0);
            int toIndex = Math.min(fromIndex + requestedLoadSize, getTotalItemCount());
            loadSlice(contentElementStorage.subList(fromIndex, toIndex), list -> callback.onResponse(list, fromIndex), callback::onFailure);
        }

        @Override
        public void loadAfter(String key, int requestedLoadSize, LoadAdjacentItemKeyedDataSourceCallback<ContentElement> callback) {
            // Starts right after the key. Example: key at index 5, 40 requested, 30 elements gives
            // slice 6..30; a key at index 29 gives 30..30, an empty slice.
            int fromIndex = Math.min(indexOfKey(key) + 1, getTotalItemCount());
            int toIndex = Math.min(fromIndex + requestedLoadSize, getTotalItemCount());
            loadSlice(contentElementStorage.subList(fromIndex, toIndex), callback::onResponse, callback::onFailure);
        }

        @Override
        public void loadBefore(String key, int requestedLoadSize, LoadAdjacentItemKeyedDataSourceCallback<ContentElement> callback) {
            // Ends just before the key. Example: key at index 5, 40 requested gives slice 0..5;
            // the first element or an unknown key gives an empty slice.
            int toIndex = Math.max(indexOfKey(key), 0);
            int fromIndex = Math.max(toIndex - requestedLoadSize, 0);
            loadSlice(contentElementStorage.subList(fromIndex, toIndex), callback::onResponse, callback::onFailure);
        }
    };

    /**
     * Answers a slice at once when it holds no placeholder picture; otherwise after one request for
     * the data of its placeholder pictures, each replaced in place by its loaded picture.
     */
    private void loadSlice(List<ContentElement> slice, Consumer<List<ContentElement>> onResponse, Consumer<Throwable> onFailure) {
        // A copy, because subList is a view of contentElementStorage and the replacements below
        // must not change it.
        final List<ContentElement> elements = new ArrayList<>(slice);
        final List<String> placeholderIds = new ArrayList<>();
        for (ContentElement element : elements) {
            // Only placeholder pictures are looked up.
            if (element instanceof StaggeredPictureContentElement && ((StaggeredPictureContentElement) element).isPlaceholder()) {
                placeholderIds.add(element.getUniqueID());
            }
        }
        // With nothing to fetch, or no URL to fetch from, the slice is answered on the calling
        // thread with its placeholders unchanged.
        if (placeholderIds.isEmpty() || staggeredGalleryMetaDataSectionModel == null) {
            try {
                onResponse.accept(elements);
            } catch (Exception e) {
                Log.e(TAG, "loadSlice", e);
            }
            return;
        }

        // One request for all placeholder ids of the slice, run on the io scheduler; results and
        // failures are delivered on that thread too, with no switch to the main thread.
        compositeDisposable.add(Single.fromCallable(() -> loadPictures(placeholderIds))
                .subscribeOn(Schedulers.io())
                .subscribe(pictures -> {
                    Map<String, ContentElement> loaded = new HashMap<>();
                    for (ContentElement picture : pictures) {
                        // Only pictures are kept, each flagged with bottom margin before it goes
                        // into the list.
                        if (picture instanceof StaggeredPictureContentElement) {
                            picture.setMarginBottom(true);
                            loaded.put(picture.getUniqueID(), picture);
                        }
                    }
                    // Replaces each picture with the loaded one of the same id; ids the server
                    // didn't return stay placeholders. Example: ids a and b asked, only a
                    // returned, so a is swapped and b is kept.
                    for (int i = 0; i < elements.size(); i++) {
                        ContentElement replacement = loaded.get(elements.get(i).getUniqueID());
                        if (elements.get(i) instanceof StaggeredPictureContentElement && replacement != null) {
                            elements.set(i, replacement);
                        }
                    }
                    onResponse.accept(elements);
                }, onFailure));
    }

    private List<ContentElement> loadPictures(List<String> imageIds) throws Exception {
        // All ids go into one comma-joined imageIds query parameter, e.g. ids x and y give x,y.
        HttpUrl url = HttpUrl.parse(staggeredGalleryMetaDataSectionModel.metaDataUrl).newBuilder()
                .addQueryParameter("imageIds", TextUtils.join(",", imageIds))
                .build();
        // A blocking call, run on the io scheduler by loadSlice.
        okhttp3.Response response = okHttpClient.newCall(new Request.Builder().url(url).build()).execute();
        if (!response.isSuccessful()) {
            response.close();
            // An unsuccessful status yields no pictures, so every placeholder in the slice stays
            // as it is.
            return new ArrayList<>();
        }
        StaggeredGalleryMetaDataResponse result;
        try {
            result = gson.fromJson(response.body().charStream(), StaggeredGalleryMetaDataResponse.class);
        } finally {
            response.close();
        }
        return result.itemList;
    }
}
