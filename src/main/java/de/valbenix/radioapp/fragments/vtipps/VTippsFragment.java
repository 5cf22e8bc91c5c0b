/*
 * Shows an events section in one of three modes, chosen from the fragment arguments: a list of
 * regions when no category is given, a list of events for a category, or one event's detail page.
 * On a tablet in landscape, the detail layout also gets the category's event list. onCreate reads
 * the arguments and picks the mode, and onCreateView inflates the matching layout. onResume
 * registers with the shared data store and then either uses cached data or starts a download.
 * Downloads only fill the store, and the screen is built in onReceivedData, which dispatches on
 * the data's type. Clicking an item opens a new instance of this fragment with arguments for the
 * chosen region or event.
 */
package de.valbenix.radioapp.fragments.vtipps;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.IFragmentController;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.advertisement.AdController;
import de.valbenix.radioapp.fragments.BaseFragment;
import de.valbenix.radioapp.fragments.MenuFragment;
import de.valbenix.radioapp.fragments.vtipps.data.VTippsDataStore;
import de.valbenix.radioapp.fragments.vtipps.data.VTippsDetailDownloadTask;
import de.valbenix.radioapp.fragments.vtipps.data.VTippsDownloadTask;
import de.valbenix.radioapp.fragments.vtipps.data.VTippsRegioDownloadTask;
import de.valbenix.radioapp.internal.dagger.component.ActivityComponent;
import de.valbenix.radioapp.model.ScaledImageVO;
import de.valbenix.radioapp.model.breadcrumb.BreadCrumbItemVO;
import de.valbenix.radioapp.model.vtipps.DetailEventVO;
import de.valbenix.radioapp.model.vtipps.EventVO;
import de.valbenix.radioapp.model.vtipps.EventsVO;
import de.valbenix.radioapp.model.vtipps.ReceivedDataListener;
import de.valbenix.radioapp.model.vtipps.RegioEventsVO;
import de.valbenix.radioapp.network.DownloadImageAsyncHelper;
import de.valbenix.radioapp.network.IAsyncDownloadTaskCallbacks;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.AnimationUtil;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.util.SimpleAnimationListener;
import de.valbenix.radioapp.util.SmartLink;
import de.valbenix.radioapp.util.StringUtil;
import de.valbenix.radioapp.util.view.SpannableHelper;
import de.valbenix.radioapp.view.StyleableWebView;

import java.util.Locale;

import javax.inject.Inject;

public class VTippsFragment extends BaseFragment implements ReceivedDataListener
{
	private static final String TAG = VTippsFragment.class.getSimpleName();
	/**
	 * Argument keys read in onCreate and written by onOpenDetailPage and onOpenRegioPage.
	 */
	private static final String EXTRA_CATEGORY = "CATEGORY";
	private static final String EXTRA_DISPLAYED_CATEGORY = "DISPLAYED_CATEGORY";
	private static final String EXTRA_ID = "ARTICLE_ID";

	/**
	 * Set through injectFragment; it is attached to the web view only when detail content needs
	 * HTML rendering.
	 */
	@Inject
	protected WebViewClient webViewClient;

	private VTippsAdapter adapter;
	private VTippsDataStore dataStore;

	private ListView listViewEvents;

	private String category;
	private String trackingCategory;
	/**
	 * Event id from the arguments, where 0 means none was passed. On a tablet in landscape it is
	 * replaced by the first listed event's id once the list arrives.
	 */
	private int id;

	private boolean isDetail = false;
	/**
	 * Set when the content animation ends. While true, onResume skips reloading, and onDestroyView
	 * resets it so that a rebuilt view loads again.
	 */
	private boolean showedContent;
	/**
	 * Set when a detail page has no event id yet, so that the next event list received picks the
	 * event to show.
	 */
	private boolean isWaitingForEventList = false;

	private View parentView;
	private View loadView;
	private View detailScrollView;

	/**
	 * CSS for the web view, loaded once and reused; the detail download callback may also set it.
	 */
	private String m_style = null;

	/**
	 * Kept so that onDestroy can cancel any download still running.
	 */
	private AsyncTask<Integer, Void, DetailEventVO> vTippsDetailDownloadTask = null;
	private AsyncTask<Void, Void, EventsVO[]> vTippsDownloadTask = null;
	private AsyncTask<Void, Void, RegioEventsVO[]> vTippsRegioDownloadTask = null;

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> adapter, final View v, int position, long arg3)
		{
			if (VTippsFragment.this.adapter != null)
			{
				Object item = VTippsFragment.this.adapter.getItem(position);
				if (item == null)
				{
					return;
				}

				if (item instanceof EventVO)
				{
					EventVO eventVO = (EventVO)item;
					String category = eventVO.getCategory();
					// An event without its own category falls back to this screen's category and
					// display name. If no category is known at all, the click does nothing.
					if (category == null || category.isEmpty())
					{
						category = VTippsFragment.this.category;
					}

					String trackingCategory = eventVO.getDisplayedCategory();
					if (trackingCategory == null || trackingCategory.isEmpty())
					{
						trackingCategory = VTippsFragment.this.trackingCategory;
					}

					if (category != null)
					{
						onOpenDetailPage(trackingCategory, category, eventVO);
					}
				}
				else if (item instanceof VTippsAdapter.RegioSection)
				{
					VTippsAdapter.RegioSection regioSection = (VTippsAdapter.RegioSection)item;
					onOpenRegioPage(regioSection);
				}
			}
		}
	};

	@Override
	protected void injectFragment(ActivityComponent activityComponent)
	{
		// Runs the base class injection first, then injects this fragment's own fields such as
		// webViewClient.
		super.injectFragment(activityComponent);
		activityComponent.inject(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		// Without arguments, category stays null, so the fragment shows the region list.
		if (bundle == null)
		{
			return;
		}

		category = bundle.getString(EXTRA_CATEGORY);

		if (category != null)
		{
			trackingCategory = bundle.getString(EXTRA_DISPLAYED_CATEGORY);
			// The display name defaults to the category itself when none was passed.
			if (trackingCategory == null)
			{
				trackingCategory = category;
			}

			// A category page on a tablet in landscape uses the detail layout, and any nonzero id
			// forces detail mode. Example: on a phone in portrait with id 7, isDetail is true, and
			// only the detail loads, because initEventListData requires !isDetail or tablet
			// landscape.
			isDetail = isTabletLandscape() && category != null;
			id = bundle.getInt(EXTRA_ID);

			if (id != 0)
			{
				isDetail = true;
			}
		}

		Log.i(TAG, "onCreate category = " + this.category + " / trackingCategory = " + trackingCategory + " / id = " + id + " / isDetail = " + isDetail);
		// The breadcrumb is built and shown here; onStart rebuilds it without changing its
		// visibility.
		updateBreadCrumb(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		parentView = inflater.inflate((isDetail ? R.layout.fragment_vtipps_detail : R.layout.fragment_vtipps), container, false);
		referenceUIElements();
		trackPage();
		return parentView;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		updateBreadCrumb(false);

		if (!isDetail)
		{
			// Only list screens preload the back navigation ad.
			AdController.getInstance().preloadBackNavigationAd(getActivity(), R.string.ad_events);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Content that is already shown needs no reload. Each init call checks the mode itself, so
		// only the relevant ones act.
		if (!showedContent)
		{
			dataStore = VTippsDataStore.getInstance();
			dataStore.registerDataListener(this);

			// initDetailEventData must run before initEventListData, so that isWaitingForEventList
			// is already set when cached events are delivered synchronously through
			// onReceivedData.
			initRegioEventListData();
			initDetailEventData();
			initEventListData();
		}
	}

	private void updateBreadCrumb(boolean makeBreadCrumbVisible)
	{
		// Assumes the host is MainActivity; any other host makes this cast throw
		// ClassCastException.
		MainActivity mainActivity = (MainActivity)getActivity();
		MenuFragment menuFragment = mainActivity.getMenu();

		if (menuFragment != null)
		{
			// Rebuilds from scratch: two fixed items that both link to the vtipps page, plus, for
			// a category, an item labelled with the display name whose link carries the category.
			menuFragment.clearBreadCrumb();

			String eventsTitle = getString(R.string.breadcrumb_label_events).toUpperCase(Locale.getDefault());
			String vtippsTitle = getString(R.string.breadcrumb_label_vtipps).toUpperCase(Locale.getDefault());

			SmartLink link = new SmartLink.Builder().setPageID("vtipps").build();
			BreadCrumbItemVO breadCrumbItemVOEvents = new BreadCrumbItemVO(eventsTitle, link);
			BreadCrumbItemVO breadCrumbItemVOVTipps = new BreadCrumbItemVO(vtippsTitle, link);

			menuFragment.addItemToBreadCrumb(breadCrumbItemVOEvents);
			menuFragment.addItemToBreadCrumb(breadCrumbItemVOVTipps);

			if (category != null)
			{
				SmartLink linkCategory = new SmartLink.Builder().setPageID("vtipps").setCategory(category).build();
				BreadCrumbItemVO breadCrumbItemVOVTippsCategory = new BreadCrumbItemVO(trackingCategory, linkCategory);
				menuFragment.addItemToBreadCrumb(breadCrumbItemVOVTippsCategory);
			}

			menuFragment.makeAllBreadcrumbsClickable();

			if (makeBreadCrumbVisible)
			{
				menuFragment.showBreadCrumb();
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (dataStore != null)
		{
			// Registration is renewed in onResume only while content still has to be loaded.
			dataStore.unregisterDataListener(this);
		}
	}

	@Override
	public void onDestroy()
	{
		// Only list screens clear the store; detail pages leave it as it is.
		if (!isDetail && dataStore != null)
		{
			dataStore.clearData();
		}

		if (vTippsDownloadTask != null)
		{
			vTippsDownloadTask.cancel(true);
		}
		if (vTippsDetailDownloadTask != null)
		{
			vTippsDetailDownloadTask.cancel(true);
		}

		if (vTippsRegioDownloadTask != null)
		{
			vTippsRegioDownloadTask.cancel(true);
		}

		super.onDestroy();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		showedContent = false;
	}

	private void referenceUIElements()
	{
		// detailScrollView is looked up only in the detail layout and stays null otherwise.
		listViewEvents = (ListView)parentView.findViewById(R.id.listView_vtipps);

		loadView = parentView.findViewById(R.id.vtipps_load_view);

		if (isDetail)
		{
			detailScrollView = parentView.findViewById(R.id.vtipps_detail_scrollView);
		}
	}

	private void initRegioEventListData()
	{
		// The region list appears only when there is no category. Cached regions are shown at
		// once; otherwise the list stays invisible until the download result arrives.
		if (category == null)
		{
			if (dataStore.hasRegioEvents())
			{
				onReceivedData(dataStore.getRegioEvents());
			}
			else
			{
				listViewEvents.setVisibility(View.INVISIBLE);
				initVTippsRegioDownloadTask();
			}
		}
	}

	private void initEventListData()
	{
		// Loads the event list for a category page, or alongside the detail on a tablet in
		// landscape; detail pages on a phone skip it.
		if (category != null && (!isDetail || isTabletLandscape()))
		{
			if (dataStore.hasEvents(category))
			{
				onReceivedData(dataStore.getEvents(category));
			}
			else
			{
				listViewEvents.setVisibility(View.INVISIBLE);
				initVTippsDownloadTask();
			}
		}
	}

	private void initDetailEventData()
	{
		// With no id yet, the detail waits for the event list, whose first event supplies the id.
		if (isDetail && id > 0)
		{
			if (dataStore.hasDetailEvent(id))
			{
				onReceivedData(dataStore.getDetailEvent());
			}
			else
			{
				initVTippsDetailDownloadTask();
			}
		}
		else
		{
			isWaitingForEventList = true;
		}
	}

	private void initEventList(EventsVO[] eventsVO)
	{
		// Both overloads replace the adapter, so the click listener always reads the latest data.
		adapter = new VTippsAdapter(getActivity(), eventsVO, isDetail);
		listViewEvents.setAdapter(adapter);
		listViewEvents.setOnItemClickListener(onItemClickListener);
	}

	private void initEventList(RegioEventsVO[] regioEventsVO)
	{
		adapter = new VTippsAdapter(getActivity(), regioEventsVO, isDetail);
		listViewEvents.setAdapter(adapter);
		listViewEvents.setOnItemClickListener(onItemClickListener);
	}

	private void initDetailEvent(DetailEventVO detailEventVO)
	{
		ImageView image = (ImageView)parentView.findViewById(R.id.vtipps_detail_image);
		TextView headline = (TextView)parentView.findViewById(R.id.vtipps_detail_headline);
		StyleableWebView webview = (StyleableWebView)parentView.findViewById(R.id.vtipps_detail_content_webview);
		TextView contentText = (TextView)parentView.findViewById(R.id.vtipps_detail_content_textview);

		headline.setText(interceptHeadlineByTarget(detailEventVO.getHeadline()));

		String content = detailEventVO.getContent();

		// Content with tags that SpannableHelper rejects goes to the styled web view. Other HTML
		// is converted to spans and trimmed into the TextView, and the view not used is set to
		// GONE.
		if (SpannableHelper.containsIllegalTags(content))
		{
			webview.setWebViewClient(webViewClient);

			if (m_style == null)
			{
				m_style = loadCssStyles(isTablet(), false);
			}

			webview.loadContent(m_style, content);
			webview.setVisibility(View.VISIBLE);
			contentText.setVisibility(View.GONE);
		}
		else
		{
			contentText.setText(SpannableHelper.trim(Html.fromHtml(content)));
			contentText.setVisibility(View.VISIBLE);
			webview.setVisibility(View.GONE);
		}

		// The last matching rule wins: a phone in portrait gets SMALL, a tablet in portrait gets
		// MEDIUM, and any landscape gets BIG, so a tablet in landscape ends with BIG.
		String scaleSize = ScaledImageVO.ImageSize.SMALL.toString();
		if (isTablet())
		{
			scaleSize = ScaledImageVO.ImageSize.MEDIUM.toString();
		}

		if (isLandscape())
		{
			scaleSize = ScaledImageVO.ImageSize.BIG.toString();
		}

		ScaledImageVO scaledImageVO = detailEventVO.getImages();
		DownloadImageAsyncHelper.loadImageAsync(getActivity(), image, scaledImageVO, scaleSize);

		// loadImageAsync runs either way, but the image view is hidden when the event has no
		// image.
		if (!scaledImageVO.containImage() && image != null)
		{
			image.setVisibility(View.GONE);
		}
	}

	private void showEventList()
	{
		startContentAnimation(listViewEvents, loadView);
	}

	@Override protected void onFinishedContentAnimation()
	{
		super.onFinishedContentAnimation();

		showedContent = true;
	}

	private void showDetailEvent()
	{
		final View container = parentView.findViewById(R.id.vtipps_detail_event);
		// The loading view is hidden and the container shown at animation start, so the slide
		// reveals filled content; showedContent is set only at the end.
		AnimationUtil.slideInContent(getActivity(), detailScrollView, new SimpleAnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				loadView.setVisibility(View.GONE);
				container.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				showedContent = true;
			}
		});
	}

	private void trackPage()
	{
		final String screenName;
		// With a display name, the screen name comes from the detail or region string with the
		// name capitalized; otherwise the general events name is used. Both trackers receive the
		// same name.
		if (trackingCategory != null)
		{
			int res = isDetail ? R.string.ga_screen_events_detail : R.string.ga_screen_events_region;
			screenName = getString(res, StringUtil.capitalize(trackingCategory));
		}
		else
		{
			screenName = getString(R.string.ga_screen_events);
		}

		Log.i(TAG, "TRACK = " + screenName);

		GlobalTracker.gaTrackScreen(getActivity(), screenName);
		GlobalTracker.szmTrackEvent(getActivity(), screenName);
	}

	//////////////////////////////////
	// DATA
	//////////////////////////////////

	private void initVTippsRegioDownloadTask()
	{
		vTippsRegioDownloadTask = new VTippsRegioDownloadTask(getActivity(), new DownloadVTippsRegioAsyncTask()).execute();
	}

	private class DownloadVTippsRegioAsyncTask implements IAsyncDownloadTaskCallbacks<Void, RegioEventsVO[]>
	{
		@Override
		public void updateGuiForData(RegioEventsVO[] data)
		{
			// Only stores the result; the list is built when the store calls onReceivedData on
			// this registered listener.
			dataStore.setRegioEvents(data);
		}

		@Override
		public String getProgressText()
		{
			return null;
		}

		@Override
		public RegioEventsVO[] loadDataInBackground(boolean forceOnlineData, Void... ids)
		{
			return null;
		}

		@Override
		public void onFailed()
		{

		}
	}

	private void initVTippsDownloadTask()
	{
		vTippsDownloadTask = new VTippsDownloadTask(getActivity(), new DownloadVTippsAsyncTask(), category).execute();
	}

	private class DownloadVTippsAsyncTask implements IAsyncDownloadTaskCallbacks<Void, EventsVO[]>
	{
		@Override
		public void updateGuiForData(EventsVO[] data)
		{
			// Results are stored under the category this fragment was opened for.
			dataStore.setEvents(category, data);
		}

		@Override
		public String getProgressText()
		{
			return null;
		}

		@Override
		public EventsVO[] loadDataInBackground(boolean forceOnlineData, Void... ids)
		{
			return null;
		}

		@Override
		public void onFailed()
		{

		}
	}

	private void initVTippsDetailDownloadTask()
	{
		vTippsDetailDownloadTask = new VTippsDetailDownloadTask(getActivity(), new DownloadVTippsDetailAsyncTask()).execute(id);
	}

	private class DownloadVTippsDetailAsyncTask implements IAsyncDownloadTaskCallbacks<Integer, DetailEventVO>
	{
		@Override
		public DetailEventVO loadDataInBackground(boolean forceOnlineData, Integer... ids)
		{
			// Fetches the CSS ahead of rendering and passes forceOnlineData through, so
			// initDetailEvent finds m_style already set.
			m_style = loadCssStyles(isTablet(), forceOnlineData);
			return null;
		}

		@Override
		public void updateGuiForData(DetailEventVO detailEventVO)
		{
			// Stores the detail, which reaches the screen through onReceivedData like the lists.
			dataStore.setDetailEvent(detailEventVO);
		}

		@Override
		public void onFailed()
		{
		}

		@Override
		public String getProgressText()
		{
			return null;
		}
	}

	@Override
	public void onReceivedData(Object data)
	{
		Log.d(TAG, "onReceivedData");

		// Null data is ignored, which leaves the loading view in place.
		if (data == null)
		{
			return;
		}

		if (data instanceof RegioEventsVO[])
		{
			initEventList((RegioEventsVO[])data);
			showEventList();
		}
		else if (data instanceof EventsVO[])
		{
			EventsVO[] eventsVOArray = (EventsVO[])data;
			initEventList(eventsVOArray);
			showEventList();

			// Example: on a tablet in landscape, a category page opened without an id takes the
			// first event of the first EventsVO group as its id. initDetailEventData then finds id
			// > 0 and loads that event.
			if (eventsVOArray.length > 0 && eventsVOArray[0].getEvents() != null && eventsVOArray[0].getEvents().length > 0
			    && isDetail && isWaitingForEventList)
			{
				id = eventsVOArray[0].getEvents()[0].getId();
				initDetailEventData();
			}
		}
		else if (data instanceof DetailEventVO)
		{
			DetailEventVO detailEventVO = (DetailEventVO)data;
			initDetailEvent(detailEventVO);
			showDetailEvent();

			// Each detail shown reports an event with its category and headline.
			GlobalTracker.gaTrackEvent(getActivity(), R.string.ga_event_events_category, category, detailEventVO.getHeadline());
		}
	}

	//////////////////////////////////
	// OPEN DETAIL PAGE
	//////////////////////////////////

	public void onOpenDetailPage(String trackingCategory, String category, EventVO eventVO)
	{
		Fragment fragmentNew = new VTippsFragment();
		Bundle arguments = new Bundle();
		// Passes the id and category. The display name is added only when known; otherwise
		// onCreate falls back to the category.
		arguments.putInt(EXTRA_ID, eventVO.getId());
		arguments.putString(EXTRA_CATEGORY, category);
		if (trackingCategory != null)
		{
			arguments.putString(EXTRA_DISPLAYED_CATEGORY, trackingCategory);
		}

		arguments.putBoolean("isDetail", true);
		fragmentNew.setArguments(arguments);

		IFragmentController fragmentController = getFragmentController();
		if (fragmentController != null)
		{
			fragmentController.createFragment(fragmentNew, true);
		}
	}

	public void onOpenRegioPage(VTippsAdapter.RegioSection regioSection)
	{
		Fragment fragmentNew = new VTippsFragment();
		Bundle arguments = new Bundle();
		// Passes the category and display name but no id, so onCreate opens a category list, or
		// the detail layout on a tablet in landscape.
		arguments.putString(EXTRA_CATEGORY, regioSection.getCategory());
		arguments.putString(EXTRA_DISPLAYED_CATEGORY, regioSection.getDisplayedName());

		fragmentNew.setArguments(arguments);

		IFragmentController fragmentController = getFragmentController();
		if (fragmentController != null)
		{
			fragmentController.createFragment(fragmentNew, true);
		}
	}
}
