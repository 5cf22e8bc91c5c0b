/*
 * Shows the news items of one topic category, downloaded in the background and rendered through
 * the inherited topics layout. onCreate reads the arguments bundle, fills the breadcrumb trail and
 * starts a download keyed by the category. The download callback stores a non-empty result in
 * topicItems and calls updateGui, which builds the topic views and runs the reveal animation.
 * Because the instance is retained, topicItems outlives its views, so onCreateView calls updateGui
 * again to rebuild from the stored list. A null or empty result, or a failed download, shows the
 * error page instead.
 */
package de.valbenix.radioapp.fragments.topics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.IMainActivity;
import de.valbenix.radioapp.advertisement.AdController;
import de.valbenix.radioapp.advertisement.banner.BannerFrameView;
import de.valbenix.radioapp.fragments.IMenuFragment;
import de.valbenix.radioapp.model.breadcrumb.BreadCrumbItemVO;
import de.valbenix.radioapp.model.news.NewsItemVO;
import de.valbenix.radioapp.model.news.dao.TopicsDAO;
import de.valbenix.radioapp.network.AsyncDownloadTask;
import de.valbenix.radioapp.network.IAsyncDownloadTaskCallbacks;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.util.view.ContentBlockSpacingUtil;

import java.util.List;

public class TopicsFragment extends BaseTopicsFragment<List<NewsItemVO>> {

	private static final String TAG = "TopicsFragment";

	public static final String EXTRA_BREAD_CRUMB_ITEMS = "BREADCRUMB_LIST";
	public static final String EXTRA_CATEGORY = "CATEGORY";
	public static final String EXTRA_TOPIC_TITLE = "TOPIC_TITLE";
	public static final String EXTRA_AD_TRACKING_ID = "AD_TRACKING_ID";
	public static final String EXTRA_SCREEN_TRACKING_ID = "SCREEN_TRACKING_ID";
	public static final String EXTRA_ADDITIONAL_TOPIC_TITLE = "TOPIC_ADDITIONAL_TITLE";
	public static final String EXTRA_IS_UNKNOWN_TOPIC_PAGE = "TOPIC_UNKOWN_PAGE";
	

	private String topicTitle;
	private String category;
	private String adTrackingId;
	private String screenTrackingId;
	private View rootView;
	private List<BreadCrumbItemVO> breadCrumbItemVOs;
	/**
	 * Stays null until the download delivers a non-empty list, and onDestroy resets it to null.
	 * While it is null, updateGui does nothing.
	 */
	private List<NewsItemVO> topicItems = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A retained instance keeps its fields across configuration changes. onCreate, and so the
		// download, runs once, while onCreateView can run many times against the same topicItems.
		setRetainInstance(true);

		readArguments();
		
		if (getActivity() instanceof IMainActivity) {
			IMenuFragment menu = ((IMainActivity)getActivity()).getMenu();
			if (menu != null) {
				updateBreadCrumb();
				menu.showBreadCrumb();
			}
		}
		
		initDownloadTask();
	}

	/**
	 * With no bundle, every field stays null and isUnkownTopicPage keeps its inherited value, so
	 * initDownloadTask starts nothing. Missing values are only logged here; each later use checks
	 * for null itself.
	 */
	private void readArguments() {
		Bundle arguments = getArguments();
		if (arguments == null) {
			Log.i(TAG, "readArguments arguments is null");
			return;
		}

		topicTitle = arguments.getString(EXTRA_TOPIC_TITLE);
		category = arguments.getString(EXTRA_CATEGORY);
		adTrackingId = arguments.getString(EXTRA_AD_TRACKING_ID);
		screenTrackingId = arguments.getString(EXTRA_SCREEN_TRACKING_ID);
		breadCrumbItemVOs = arguments.getParcelableArrayList(EXTRA_BREAD_CRUMB_ITEMS);
		isUnkownTopicPage = arguments.getBoolean(EXTRA_IS_UNKNOWN_TOPIC_PAGE, false);

		Log.i(TAG, "arguments:  topicTitle = " + topicTitle + " category = " + category + " screenTrackingId = " + screenTrackingId + " breadCrumbItemVOs = " + breadCrumbItemVOs);
		if (adTrackingId == null) {
			Log.e(TAG, "adTrackingId is null");
		}
		if (screenTrackingId == null) {
			Log.e(TAG, "screenTrackingId is null");
		}
		if (category == null) {
			Log.e(TAG, "category is null");
		}
		if (breadCrumbItemVOs == null) {
			Log.e(TAG, "breadCrumbItemVOs is null");
		}
	}
	
	private void initDownloadTask() {
		// Without a category no task runs, so updateGuiForData is never called and updateGui never
		// gets data.
		if (category != null) {
			AsyncDownloadTask<Void, Void, List<NewsItemVO>> downloadTask = new AsyncDownloadTask<Void, Void, List<NewsItemVO>>(getActivity(), new DownloadFilesTaskCallbacks(category));
			downloadTask.execute();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// This runs every time the fragment starts, not just once. clearBreadCrumb drops whatever
		// trail another screen left in the shared menu, and then this fragment's own items are
		// added back.
		updateBreadCrumb();
		
		if (adTrackingId != null) {
			AdController.getInstance().preloadBackNavigationAd(getActivity(), adTrackingId);
		}
	}

	private void updateBreadCrumb() {
		IMenuFragment menu = ((IMainActivity)getActivity()).getMenu();
		if (menu != null) {
			menu.clearBreadCrumb();
			if (breadCrumbItemVOs != null) {
				menu.addBreadCrumbList(breadCrumbItemVOs);
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView = super.onCreateView(inflater, container, savedInstanceState);
		if (this.rootView != null) {
			rootView.findViewById(R.id.news_base_hessen).setVisibility(View.GONE);
			View newsbase = rootView.findViewById(R.id.newsBaseWrapper);
			if (newsbase != null) {
				ContentBlockSpacingUtil.clearPaddingBottom(newsbase);
			}
			if (secondContentContainer != null){
				secondContentContainer.setVisibility(View.INVISIBLE);
			}

			// On first creation topicItems is normally still null, so nothing is built yet. After
			// the views are recreated, this call rebuilds them at once from the list already
			// downloaded.
			updateGui();

			if (screenTrackingId != null) {
				GlobalTracker.gaTrackScreen(getActivity(), screenTrackingId);
				GlobalTracker.szmTrackEvent(getActivity(), screenTrackingId);
			}
		}
		return this.rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		topicItems = null;
	}

	@Override
	public void updateGui() {
		// The steps run in a fixed order: hide the content, build the topics, then reveal it with
		// startContentAnimation. onStartContentAnimation then shows the containers, and
		// onFinishedContentAnimation lets the banner decide its own visibility.
		if (topicItems != null) {

			BannerFrameView bannerFrame = (BannerFrameView) rootView.findViewById(R.id.banner_frame_view1);
			if (bannerFrame != null) {
				bannerFrame.setAdvertisementCategory(adTrackingId);
				bannerFrame.load(getActivity(), false); // Bild noch laden nicht anzeigen
			}

			// Den contentWrapper verstecken waehrend der View entwichelt wird
			contentWrapper.setVisibility(View.INVISIBLE);
			
			if (secondContentContainer != null){
				secondContentContainer.setVisibility(View.INVISIBLE);
			}
			
			initTopics(topicItems, interceptHeadlineByTarget(topicTitle));

			// Animation starten wenn content im hintergrund geladen wurde
			if (contentWrapper != null) {
				startContentAnimation(contentWrapper, loadView);
			}
		}

	}

	@Override
	protected void onStartContentAnimation() {
		super.onStartContentAnimation();

		contentContainer.setVisibility(View.VISIBLE);
		if (secondContentContainer != null){
			secondContentContainer.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onFinishedContentAnimation() {
		super.onFinishedContentAnimation();

		BannerFrameView bannerFrame = (BannerFrameView) rootView.findViewById(R.id.banner_frame_view1);
		if (bannerFrame != null) {
			bannerFrame.updateAutomaticVisibility(true);
		}
	}

	/**
	 * Left empty so the base class triggers no load of its own. Items arrive only through
	 * DownloadFilesTaskCallbacks.
	 */
	@Override
	protected void initData() {
		// Data is loaded by the download task instead
	}

	@Override
	protected View createTitleView(LayoutInflater inflator) {
		return super.createTitleView(topicTitle, inflator);
	}

	@Override
	public void openArticle(String title, int index) {
		// A null or empty title falls back to the category. For example, openArticle("", 3) opens
		// index 3 under the category value.
		if (title == null || title.isEmpty()) {
			title = this.category;
		}
		super.openArticle(title, index);
	}

	@Override
	protected String getImageFolder() {
		return "topics";
	}

	/**
	 * Bridges AsyncDownloadTask to this fragment. loadDataInBackground fetches the list through a
	 * TopicsDAO, and updateGuiForData or onFailed sends the outcome to the views.
	 */
	private class DownloadFilesTaskCallbacks implements IAsyncDownloadTaskCallbacks<Void, List<NewsItemVO>> {

		/**
		 * Holds the category passed in when the task was created, so the DAO query does not read
		 * the outer field.
		 */
		private final String category;

		public DownloadFilesTaskCallbacks(final String category) {
			this.category = category;
		}

		@Override
		public String getProgressText() {
			return getString(R.string.topic_loading);
		}

		@Override
		public List<NewsItemVO> loadDataInBackground(boolean ignoreCacheExpiration, Void... params) {
			return new TopicsDAO(getActivity(), isTablet, category, ignoreCacheExpiration).getData();
		}

		@Override
		public void updateGuiForData(List<NewsItemVO> result) {
			// If the fragment is no longer attached, the result is dropped without being stored,
			// so later views will not see it.
			if (!isAdded()) {
				return;
			}

			// An empty list is handled like a failure: the error page is shown rather than a blank
			// topic view.
			if (isValidData(result)) {
				topicItems = result;

				updateGui();
			}
			else {
				displayErrorPage();
			}
		}

		private boolean isValidData(List<NewsItemVO> result) {
			return result != null && !result.isEmpty();
		}

		@Override
		public void onFailed() {
			displayErrorPage();
		}
	}
}
