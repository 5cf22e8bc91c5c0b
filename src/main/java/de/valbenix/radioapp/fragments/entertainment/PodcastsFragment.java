/*
 * Shows a podcast list inside the topics layout. Each start resets the breadcrumb, preloads a
 * back-navigation ad and runs an AsyncDownloadTask whose callbacks build a PodcastsDAO and fetch
 * the items. When a non-empty list comes back while the fragment is still attached, it is stored
 * with setData, and updateGui hides unneeded views, initialises the topics under a title, loads a
 * banner and starts the content animation. A null or empty result, or a failed download, shows the
 * error page instead. The banner only gets automatic visibility once the content animation has
 * finished, and tapped articles open through a SmartLink.
 */
package de.valbenix.radioapp.fragments.entertainment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.IMainActivity;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.advertisement.AdController;
import de.valbenix.radioapp.advertisement.banner.BannerFrameView;
import de.valbenix.radioapp.fragments.MenuFragment;
import de.valbenix.radioapp.fragments.topics.BaseTopicsFragment;
import de.valbenix.radioapp.model.news.NewsItemVO;
import de.valbenix.radioapp.model.news.dao.PodcastsDAO;
import de.valbenix.radioapp.network.AsyncDownloadTask;
import de.valbenix.radioapp.network.IAsyncDownloadTaskCallbacks;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.SmartLink;

import java.util.List;

public class PodcastsFragment extends BaseTopicsFragment<List<NewsItemVO>> {

    /**
     * Set in loadDataInBackground from the isTablet boolean resource and handed to the
     * PodcastsDAO; it stays false until the first download has run.
     */
    private boolean isTablet = false;

    /**
     * The cast assumes the host is a MainActivity; without a menu the breadcrumb step is skipped,
     * otherwise it gets two entries (inside, then podcasts) and is made visible.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity act = (MainActivity) getActivity();
        MenuFragment menu = act.getMenu();
        if (menu != null) {
            menu.clearBreadCrumb();
            menu.addItemToBreadCrumb(getString(R.string.breadcrumb_label_inside));
            menu.addItemToBreadCrumb(getString(R.string.breadcrumb_label_podcasts));
            menu.showBreadCrumb();
        }
    }

    @Override
    protected void initData() {
        // Nothing
    }

    @Override
    public void onStart() {
        // Rebuilds the same two-entry breadcrumb without calling showBreadCrumb, and starts a new
        // download on every start, so the list is reloaded each time the fragment becomes visible
        // again.
        super.onStart();
        MainActivity act = (MainActivity) getActivity();
        MenuFragment menu = act.getMenu();
        if (menu != null) {
            menu.clearBreadCrumb();
            menu.addItemToBreadCrumb(getString(R.string.breadcrumb_label_inside));
            menu.addItemToBreadCrumb(getString(R.string.breadcrumb_label_podcasts));

        }
        AsyncDownloadTask<Void, Void, List<NewsItemVO>> downloadTask = new AsyncDownloadTask<>(getActivity(), new DownloadFilesTaskCallbacks());
        downloadTask.execute();

        // Preload ad for back navigation
        AdController.getInstance().preloadBackNavigationAd(getActivity(), R.string.ad_podcasts);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both trackers record the screen each time a view is created; the layout itself comes
        // from the base class.
        GlobalTracker.gaTrackScreen(getActivity(), R.string.ga_screen_podcasts);
        GlobalTracker.szmTrackEvent(getActivity(), R.string.ga_screen_podcasts);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected String getImageFolder() {
        return "podcasts";
    }

    /**
     * The SmartLink carries only the page ID and the article ID. If the host does not implement
     * IMainActivity the tap does nothing.
     */
    @Override
    public void openArticle(String title, int articleId) {
        // Handle podcasts specially with a SmartLink
        SmartLink link = new SmartLink.Builder().setPageID("podcasts").setArticleID(articleId).build();
        if (getActivity() instanceof IMainActivity) {
            ((IMainActivity) getActivity()).getFragmentController().openSmartLink(link);
        }
    }

    protected void updateGui() {
        // Is complete data available?
        if (getData() == null) {
            return;
        }

        // Hide the content wrapper while the animation is in progress
        contentWrapper.setVisibility(View.INVISIBLE);

        // Hide some views
        int[] hideViews = new int[] {
                R.id.news_base_hessen,
                R.id.paginaContainer,
                isTabletLandscape() ? 0 : R.id.secondContentWrapper,
                R.id.social_media_container
        };

        // Set main content view padding to 0
        View newsBaseWrapper = parentView.findViewById(R.id.newsBaseWrapper);
        if (newsBaseWrapper != null) {
            newsBaseWrapper.setPadding(0, 0, 0, 0);
        }

        for (int resourceID : hideViews) {
            if (resourceID > 0) {
                View viewToHide = parentView.findViewById(resourceID);
                // Ids with no view in this layout are ignored rather than failing.
                if (viewToHide != null) {
                    viewToHide.setVisibility(View.GONE);
                }
            }
        }

        String topicName;
        // updateGuiForData only calls this with a non-empty list, so index 0 exists.
        NewsItemVO mainArticle = getData().get(0);

        // On a landscape tablet the first article's headline becomes the topic name and is then
        // blanked on the article itself; otherwise the podcast title string is used as the topic
        // name.
        if (isTabletLandscape()) {
            topicName = interceptHeadlineByTarget(mainArticle.getHeadline());
            mainArticle.setHeadline("");
        } else {
            topicName = interceptHeadlineByTarget(getResources().getString(R.string.podcast_title));
            mainArticle.setHeadline(mainArticle.getHeadline());
        }

        // Initialize the topics
        initTopics(getData(), topicName);

        // Load a banner ad
        if (contentWrapper != null) {
            BannerFrameView bannerFrameView = (BannerFrameView)contentWrapper.findViewById(R.id.banner_frame_view1);
            if (bannerFrameView != null) {
                // Initial ad load
                bannerFrameView.setAdvertisementCategory(R.string.ad_podcasts);
                bannerFrameView.load(getActivity(), false);
            }
        }

        // Start the animation
        startContentAnimation(contentWrapper, loadView);
    }

    @Override
    protected void onFinishedContentAnimation() {
        super.onFinishedContentAnimation();

        // The animation can end after the fragment has been detached; the check stops view work in
        // that case.
        if (!isAdded()) {
            return;
        }

        // Enable banner ads
        if (contentWrapper != null) {
            BannerFrameView bannerFrameView = (BannerFrameView)contentWrapper.findViewById(R.id.banner_frame_view1);
            if (bannerFrameView != null) {
                // Turned on only now, so the banner's automatic visibility begins after the
                // content has animated in.
                bannerFrameView.updateAutomaticVisibility(true);
            }
        }
    }

    @Override
    protected View createTitleView(LayoutInflater inflater) {
        // Uses the same intercepted podcast title that updateGui uses as the topic name outside
        // landscape tablets.
        return super.createTitleView(interceptHeadlineByTarget(getResources().getString(R.string.podcast_title)), inflater);
    }

    private class DownloadFilesTaskCallbacks implements IAsyncDownloadTaskCallbacks<Void, List<NewsItemVO>> {

        public void onFailed() {
            displayErrorPage();
        }

        @Nullable
        @Override
        public List<NewsItemVO> loadDataInBackground(boolean isOnline, Void... params) {
            // Entscheidung zwischen Tablet und Mobile
            Activity activity = getActivity();
            if (activity == null) {
                // Without an activity there is no resource or DAO context, so null is returned,
                // which updateGuiForData turns into the error page if the fragment is still added.
                return null;
            }
            isTablet = activity.getResources().getBoolean(R.bool.isTablet);

            PodcastsDAO podcastsDao = new PodcastsDAO(activity, isTablet, isOnline);

            return podcastsDao.getData();
        }

        @Override
        public void updateGuiForData(List<NewsItemVO> podcastsData) {
            // Results arriving after the fragment was removed are dropped, so no views are
            // touched.
            if (!isAdded()) {
                return;
            }

            if (podcastsData != null && !podcastsData.isEmpty()) {
                setData(podcastsData);
                updateGui();
            } else {
                displayErrorPage();
            }
        }

        @Override
        public String getProgressText() {
            return "Podcasts werden geladen...";
        }
    }
}
