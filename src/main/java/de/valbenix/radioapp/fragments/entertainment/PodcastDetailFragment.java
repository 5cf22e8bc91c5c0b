package de.valbenix.radioapp.fragments.entertainment;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.IFragmentController;
import de.valbenix.radioapp.IMainActivity;
import de.valbenix.radioapp.advertisement.banner.BannerFrameView;
import de.valbenix.radioapp.fragments.BaseTypefacedFragment;
import de.valbenix.radioapp.fragments.IMenuFragment;
import de.valbenix.radioapp.internal.dagger.component.ActivityComponent;
import de.valbenix.radioapp.model.ScaledImageVO;
import de.valbenix.radioapp.model.breadcrumb.BreadCrumbItemVO;
import de.valbenix.radioapp.model.news.NewsItemVO;
import de.valbenix.radioapp.model.podcast.PodcastEpisodeVO;
import de.valbenix.radioapp.model.podcast.PodcastOverviewVO;
import de.valbenix.radioapp.model.podcast.PodcastVO;
import de.valbenix.radioapp.model.podcast.dao.PodcastOverviewDAO;
import de.valbenix.radioapp.network.AsyncDownloadTask;
import de.valbenix.radioapp.network.IAsyncDownloadTaskCallbacks;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.util.SmartLink;
import de.valbenix.radioapp.util.view.SpannableHelper;
import de.valbenix.radioapp.view.MediaPlayerWrapper;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class PodcastDetailFragment extends BaseTypefacedFragment implements MediaPlayerWrapper.MediaPlayerWrapperListener 
{
	private static final String TAG = "PodcastDetailFragment";
	
	/**
	 * Protected rather than private so the injector in the same package can assign it; it is set
	 * on the WebView that shows HTML content.
	 */
	@Inject
	protected WebViewClient				webViewClient;
	
	/**
	 * Loaded podcast data; null until the download finishes and again after onDestroy. updateGui
	 * does nothing while it is null.
	 */
	PodcastOverviewVO					m_data			= null;
	private View						parentView;
	private View						globalContainer;
	private View						loadView;

	private LayoutInflater 				inflater;
	private boolean						isTablet = false;
	private int 						id;
	private PodcastVO 					podcast;
	
	/**
	 * CSS text prepended to HTML content shown in the WebView; filled by the background load.
	 */
	private String 						css = "";
	
	/**
	 * One wrapper per displayed episode, in list order; rebuilt by initPodcasts and emptied by
	 * resetPlayers.
	 */
	private ArrayList<MediaPlayerWrapper> MPWList;

	/**
	 * Calls the parent first, then has the component set this class's injected fields.
	 */
	@Override
	protected void injectFragment(ActivityComponent activityComponent)
	{
		super.injectFragment(activityComponent);
		activityComponent.inject(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		MPWList = new ArrayList<MediaPlayerWrapper>();
		Bundle bundle 	= this.getArguments();
		// Requires an arguments bundle, as openDetailPage provides; without it getInt is called on
		// null. A missing id falls back to 0, which is passed on to the data access object.
		id 				= bundle.getInt("ARTICLE_ID", 0);
		
		// SETUP BREADCRUMB
		IMenuFragment menuFragment = ((IMainActivity)getActivity()).getMenu();
		if( menuFragment != null )
		{
			updateBreadCrumb();
			menuFragment.showBreadCrumb();
		}
		
		initDownloadTask();
		// Retaining the instance keeps m_data, css and id across activity recreation, so the
		// download started above is not repeated and a new view can be filled from data already
		// held.
		setRetainInstance(true);
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onStart()
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		// Rebuilt on every start, not only in onCreate, so the trail is shown again whenever the
		// fragment starts.
		updateBreadCrumb();
	}
	

	
	/**
	 * Updates the bread crumb.
	 */
	private void updateBreadCrumb()
	{
		IMenuFragment menuFragment = ((IMainActivity) getActivity()).getMenu();
		
		if (menuFragment != null) 
		{

			SmartLink smartLink;
			
			// Cleared first, so the calls from both onCreate and onStart do not append duplicate
			// entries.
			menuFragment.clearBreadCrumb();

			menuFragment.addItemToBreadCrumb(getString(R.string.breadcrumb_label_inside));

			// GO TO PODCASTS
			smartLink = new SmartLink.Builder().setPageID("podcasts").build();
			menuFragment.addItemToBreadCrumb(new BreadCrumbItemVO(getString(R.string.breadcrumb_label_podcasts), smartLink));
		}
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// Players are destroyed and unregistered before the data and styles are dropped.
		detachPlayers();
		m_data = null;
		css = "";
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	@SuppressLint("InlinedApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);

		this.isTablet 		= getActivity().getResources().getBoolean(R.bool.isTablet);
		this.parentView 	= inflater.inflate(R.layout.fragment_podcast_detail, null);
		this.loadView 		= parentView.findViewById(R.id.fragment_podcast_detail_sw_loadingScreen);
		this.globalContainer 	= parentView.findViewById(R.id.fragment_podcast_detail_sv_globalContainer);
		
		// fall back to the scroll view if the layout has no global container
		if(globalContainer == null){globalContainer 	= parentView.findViewById(R.id.fragment_podcast_detail_scrollview);}
		// Hidden until updateGui has content to show. Together with the fallback above, one of the
		// two container ids must exist in the layout, or this throws.
		globalContainer.setVisibility(View.GONE);
		GlobalTracker.szmTrackEvent(getActivity(), R.string.ga_screen_podcasts);
		this.inflater = inflater;
		
		// Wrappers from a previous view are destroyed before new ones are built, since they belong
		// to views that are no longer shown.
		resetPlayers();
		
		// If the download already finished, for example on the retained fragment after rotation,
		// the new view is filled at once; otherwise the download callback calls updateGui later.
		updateGui();
		
		return this.parentView;
	}
	
	/**
	 * resets ALL player worker
	 */
	private void resetPlayers()
	{
		detachPlayers();
		MPWList.clear();
	}

	@Override
	public void onDestroyView() 
	{
		super.onDestroyView();
		resetPlayers();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		attachPlayers();
	}

	private void attachPlayers() {
		// Each wrapper is registered as an activity listener only when the host implements
		// IMainActivity.
		for(MediaPlayerWrapper MPW : MPWList){
			if( getActivity() instanceof IMainActivity )
				((IMainActivity) getActivity()).addListener(MPW);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Destroys each player and removes it from the activity's listeners but leaves MPWList as it
	 * is; resetPlayers also empties the list.
	 */
	private void detachPlayers() {
		for(MediaPlayerWrapper MPW : MPWList){
			if (MPW != null) {
				MPW.destroyPlayer();
			}
			if( getActivity() instanceof IMainActivity )
					((IMainActivity) getActivity()).removeListener(MPW);
		}
	}
	
	/**
	 * called to create and execute task to load article
	 * uses callbacks Class to interact between UI and Background
	 */
	private void initDownloadTask() 
	{
		// The callbacks object supplies the background load, the GUI update and the failure
		// handling.
		new AsyncDownloadTask<Void, Void, PodcastOverviewVO>(getActivity(), new DownloadFilesTaskCallbacks()).execute();
	}

	
	/**
	 * fills Teaser fields - Image, Headline, Content, Copyright
	 * @param headline
	 * @param content 
	 * @param image
	 * @param copyright
	 */
	private void initTeaser(String headline, String content, ScaledImageVO image, String copyright) 
	{		
		TextView categoryHeadlineTV = (TextView) parentView.findViewById(R.id.titleTextView).findViewById(R.id.baseTitle);
	            
		CharSequence headlineNew =  interceptHeadlineByTarget(headline);
		categoryHeadlineTV.setText(headlineNew);

		loadImageAsync(parentView, R.id.teaserImage, image, "BIG");
		
		TextView tvCopyright = (TextView)parentView.findViewById(R.id.podcast_copyright);
		if(copyright != null && ! copyright.isEmpty()){
			tvCopyright.setText(Html.fromHtml(copyright));
		}else{
			tvCopyright.setVisibility(View.GONE);
		}
		
		if(content != null && ! content.isEmpty()){
			WebView contentWV = (WebView) parentView.findViewById(R.id.teaserContentWV);
			TextView contentTV = (TextView) parentView.findViewById(R.id.teaserContentTV);

			// content with tags the TextView can't render is shown in the WebView
			if(SpannableHelper.containsIllegalTags(content)){
				// Content the TextView cannot render goes to the WebView with the loaded CSS
				// prepended and no base URL; other content is shown as trimmed spanned text.
				contentWV.setWebViewClient(this.webViewClient);

				contentWV.setVisibility(View.VISIBLE);
				contentWV.loadDataWithBaseURL(null, css + content, "text/html", "UTF-8", null);
			}else{
				contentTV.setText(SpannableHelper.trim(Html.fromHtml(content)));
				contentTV.setVisibility(View.VISIBLE);
			}
		}

		
		// Social links are set up only when the data carries a podcast.
		if(m_data.getPodcast() != null)
			initSocialMedia((FrameLayout) parentView.findViewById(R.id.social_media_container), m_data.getPodcast().getSocial());
	}
	

	/**
	 * fills Podcast List
	 * @param additionalContent
	 */
	private void initPodcasts(List<PodcastEpisodeVO> additionalContent, final int layoutRessourceID )
	{	
		TextView additionalContentTitle = (TextView) parentView.findViewById(R.id.additionalContentTitle).findViewById(R.id.baseTitle);
		additionalContentTitle.setText(getResources().getString(R.string.podcasts_additional_podcasts));

		LinearLayout contentContainer = (LinearLayout) parentView.findViewById(R.id.podcastContainer);
		// Destroys and drops players from any earlier pass before one is created per episode.
		resetPlayers();

        
		for(int i=0; i < additionalContent.size(); i++)
		{
			final PodcastEpisodeVO item 	= additionalContent.get(i);

			final MediaPlayerWrapper mpw;

			// one player per episode
			if (getActivity() instanceof IMainActivity) {
				// When the host is an IMainActivity, it also receives the wrapper's callbacks and
				// registers the wrapper as a listener; otherwise only this fragment listens.
				mpw = new MediaPlayerWrapper(this.inflater, getActivity(), item.getMp3Url(), R.string.ga_screen_podcasts,
						new MediaPlayerWrapper.MediaPlayerWrapperListener[]{this, (IMainActivity) getActivity()});
				((IMainActivity) getActivity()).addListener(mpw);
			} else {
				mpw = new MediaPlayerWrapper(this.inflater, getActivity(), item.getMp3Url(), R.string.ga_screen_podcasts,
						new MediaPlayerWrapper.MediaPlayerWrapperListener[]{this});
			}

			MPWList.add(mpw);

			View childView = mpw.createView(item.getTitle(), item.getVisibleDate(), Html.fromHtml(item.getDescription()).toString(), layoutRessourceID);

			// zebra styling
			if( i%2 == 0)
			{
				// Even positions get a light grey background: items 0, 2 and 4 are shaded, while 1
				// and 3 keep the layout's own color.
				int newbackgroundColor = getResources().getColor( R.color.ffh_light_grey );
				childView.findViewById(R.id.layout2_audio_contentWrapper).setBackgroundColor(newbackgroundColor);
			}

			childView.findViewById(R.id.dottedLine).setVisibility( View.VISIBLE );


			// LOAD IMAGE
			final ImageView imageView = (ImageView) childView.findViewById(R.id.layout2_image);
			Handler handler = new Handler();
			// Each image load is posted 200 ms later on this thread's looper. Any exception it
			// throws is logged, so one bad image does not stop the others.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						loadImageAsync(imageView, item.getImages(), "BIG");
					} catch (Exception e) {
						Log.e(TAG, "" + e.getMessage());
					}
				}
			}, 200);
			contentContainer.addView(childView);
		}
	}
	
	
	/**
	 * fills Additional Content List
	 * @param additionalContent
	 */
	private void initAdditionalPodcasts(List<NewsItemVO> additionalContent)
	{
		final int currentOrientation = getResources().getConfiguration().orientation;
		final boolean isLandscapeMode = (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) ? true : false;
		final boolean useListPreviewLayout = isTablet && isLandscapeMode;
		final int tabletLayoutResourceID = (useListPreviewLayout) ? R.layout.layout_list_preview : R.layout.layout2;
		// A tablet in landscape uses the list preview layout; a tablet in portrait and every phone
		// use layout2. Example: a phone in landscape has isTablet false, so it gets layout2.
		final int  layoutRessourceID = (isTablet) ? tabletLayoutResourceID : R.layout.layout2;

		TextView additionalContentTitle = (TextView) parentView.findViewById(R.id.additionalContentTitle).findViewById(R.id.baseTitle);
		additionalContentTitle.setText(getResources().getString(R.string.podcasts_additional_podcasts));

		LinearLayout contentContainer = (LinearLayout) parentView.findViewById(R.id.contentContainer);
		
		for(int i=0; i < additionalContent.size(); i++)
		{
			final NewsItemVO item = additionalContent.get(i);
			View childView = inflater.inflate(layoutRessourceID, null);
			
			int lineVisibility = View.GONE;
			// lineVisibility stays GONE for layout2 and for any layout not matched below.
			switch (layoutRessourceID) 
			{
			case R.layout.layout2:
				   lineVisibility = View.GONE;
				   break;
			case R.layout.layout2_audio_content:
				   lineVisibility = View.VISIBLE;
				   break;
			}

			View dottedLineView = childView.findViewById(R.id.dottedLine);
			
			// Only the first item gets lineVisibility; later items keep the dotted line's
			// visibility from the inflated layout unless the preview rules below apply.
			if( i == 0)
				dottedLineView.setVisibility( lineVisibility );
			
			// predefine hide line cases
			if( useListPreviewLayout )
			{
				// In the list preview layout, the line is hidden for the first item and for every
				// item that has an image.
				if( i == 0)
					dottedLineView.setVisibility( View.GONE );
				else if ((((NewsItemVO)item).getImage()) != null)
					dottedLineView.setVisibility( View.GONE );
			}
			
			TextView headlineTV = (TextView) childView.findViewById(R.id.layout2_headline);
			headlineTV.setText(SpannableHelper.trim(Html.fromHtml(item.getHeadline())));
			
			TextView teasertextTV = (TextView) childView.findViewById(R.id.layout2_teasertext);
			teasertextTV.setText(SpannableHelper.trim(Html.fromHtml(item.getTeasertext())));
			
			loadImageAsync(childView, R.id.layout2_image, item.getImage(), "BIG");
			
			// The click handler captures this item's id and opens it in a new detail fragment.
			childView.setOnClickListener
			(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						openDetailPage(item.getId());
					}
				}
			);
			
			contentContainer.addView(childView);
		}
	}
	
	/**
	 * opens the given item in a new detail page
	 * @param id
	 */
	protected void openDetailPage(int id) 
	{
		// The id goes under the same ARTICLE_ID key that onCreate reads. Nothing happens when no
		// fragment controller is available.
		Fragment detailFragment = new PodcastDetailFragment();
		
		Bundle bundle = new Bundle();
		bundle.putInt("ARTICLE_ID", id);
		detailFragment.setArguments(bundle);

		IFragmentController fragmentController = getFragmentController();
		if( fragmentController != null )
			fragmentController.createFragment(detailFragment, true);
	}
	
	
	/************************************************* LOAD ASYNCH ***************************************************/

	/**
	 * Inner Class for Data interaction between UI Thread and Background
	 */
	private class DownloadFilesTaskCallbacks implements IAsyncDownloadTaskCallbacks<Void, PodcastOverviewVO>
	{
		/**
		 * Loads the podcast overview and the CSS together, so both are ready before
		 * updateGuiForData runs; the refresh flag is passed on to both loaders.
		 */
		@Override
		public PodcastOverviewVO loadDataInBackground(boolean refresh, Void... params) 
		{
			// load data
			PodcastOverviewDAO dao = new PodcastOverviewDAO(getActivity(),isTablet, id, refresh);
			PodcastOverviewVO data = dao.getData();
			css = loadCssStyles(isTablet, refresh);

			return  data;
		}
		
		@Override
		public void onFailed() 
		{
			displayErrorPage();
		}

		@Override
		public void updateGuiForData(PodcastOverviewVO data) 
		{
			// The result may arrive after the fragment was removed, and using its views or
			// resources then would fail, so the result is dropped.
			if(!isAdded()) return;
			
			// call GUI
			if( data != null)
			{
				// Stored before updateGui, so a later onCreateView on the retained fragment can
				// rebuild from it.
				m_data = data;
				updateGui();
			}
			else
			{
				displayErrorPage();
			}
		}
		
		@Override
		public String getProgressText()
		{
			return "Podcasts werden geladen...";
		}
	}


	/************************************************* UPDATE GUI ***************************************************/

	
	/**
	 * USe this method to refresh GUI on Controllerside
	 */
	public void updateGui() 
	{
		// Set to INVISIBLE before the data check, so the container stays hidden while loading;
		// onCreateView has already made it GONE.
		if(globalContainer != null)
			globalContainer.setVisibility(View.INVISIBLE);

		if (m_data == null) 
			return;
		
		// Kept in a field so the playback callback can report the headline.
		podcast = m_data.getPodcast();
		
		// fill views
		initTeaser(podcast.getHeadline(), podcast.getContent(), podcast.getImage(), podcast.getCopyright());
		initPodcasts(podcast.getPodcastEpisodes(), R.layout.layout2_audio_content);
		initAdditionalPodcasts(m_data.getAdditionalPodcasts());
		
		// The banner is optional in the layout; when present, it gets the podcast ad category
		// before loading.
		BannerFrameView banner = (BannerFrameView)globalContainer.findViewById(R.id.banner_frame_view1);
        if(banner != null){banner.setAdvertisementCategory(R.string.ad_podcasts); banner.load(getActivity(), false);}
		
		startContentAnimation(globalContainer, loadView);
	}
	

	@Override
	protected void onFinishedContentAnimation() {
		super.onFinishedContentAnimation();

		// The animation can finish after the fragment was removed, so the banner is touched only
		// while the fragment is added.
		if (! isAdded()) {
			return;
		}

        BannerFrameView banner = (BannerFrameView)globalContainer.findViewById(R.id.banner_frame_view1);
        if(banner != null){banner.updateAutomaticVisibility(true);}
	}
	

	/*
	 * (non-Javadoc)
	 * @see de.valbenix.radioapp.fragments.BaseTypefacedFragment#getDesiredImageSize(android.widget.ImageView, java.lang.String)
	 */
	@Override
	protected ScaledImageVO.ImageSize getDesiredImageSize(ImageView imageView, String defaultSize)
	{
		// A non-blank tag on the ImageView overrides defaultSize; a null or blank tag keeps it.
		// Example: no tag and default BIG gives ImageSize.valueOf("BIG"). A tag that is not the
		// name of an ImageSize constant makes valueOf throw IllegalArgumentException.
		String desiredSize = defaultSize;
		if( imageView.getTag() != null)
			desiredSize = imageView.getTag().toString();
		
		if( desiredSize == null || desiredSize.trim().isEmpty() )
			desiredSize = defaultSize;
		
		return ScaledImageVO.ImageSize.valueOf(desiredSize);
	}


	@Override
	public void onStartPlaybackCallback(MediaPlayerWrapper MPW) {
		//Stop all other players.
		if(podcast != null)
			GlobalTracker.gaTrackEvent(getActivity(), R.string.ga_category_audio, R.string.ga_action_app, podcast.getHeadline());
		// Compared by reference, so every wrapper except the one that started is destroyed and
		// only one episode plays at a time. The tracking event is sent only when podcast is set.
		for(MediaPlayerWrapper m : MPWList){
			if(m == MPW){continue;}
			m.destroyPlayer();
		}

	}


	@Override
	public void onFinishedPlaybackCallback(MediaPlayerWrapper MPW) {
	}
}
