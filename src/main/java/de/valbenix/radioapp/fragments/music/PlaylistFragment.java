/*
 * Shows the song playlist for one radio channel at a chosen day and time, with an accordion to
 * pick the time and one to pick the channel. reloadPlaylist starts a download with this fragment
 * as the callback: loadDataInBackground fetches the CSS into m_style and returns the PlaylistVO,
 * and updateGuiForData stores it and calls updateGui. updateGui fills the teaser, song list,
 * wheels and day labels, then slides the content in. Day clicks and channel clicks fade the
 * content out and then call reloadPlaylist again. When the channel list is empty,
 * ReloadChannelListTaskCallback downloads it first and then rebuilds the channel list and reloads
 * the playlist.
 */
package de.valbenix.radioapp.fragments.music;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.IMainActivity;
import de.valbenix.radioapp.adapter.channellist.ChannelAdapter;
import de.valbenix.radioapp.advertisement.AdController;
import de.valbenix.radioapp.advertisement.banner.BannerFrameView;
import de.valbenix.radioapp.fragments.IMenuFragment;
import de.valbenix.radioapp.model.CssVO;
import de.valbenix.radioapp.model.ListVO;
import de.valbenix.radioapp.model.TeaserContentSectionVO;
import de.valbenix.radioapp.model.dao.CssDAO;
import de.valbenix.radioapp.model.music.PlaylistVO;
import de.valbenix.radioapp.model.music.dao.PlaylistDAO;
import de.valbenix.radioapp.model.radio.channel.ChannelController;
import de.valbenix.radioapp.model.radio.channel.ChannelListDAO;
import de.valbenix.radioapp.model.radio.channel.ChannelVO;
import de.valbenix.radioapp.network.AsyncDownloadTask;
import de.valbenix.radioapp.network.IAsyncDownloadTaskCallbacks;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.AnimationUtil;
import de.valbenix.radioapp.util.FontUtil;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.util.view.SpannableHelper;
import de.valbenix.radioapp.view.ContentTeaserView;
import de.valbenix.radioapp.view.radio.channellist.RadioChannelListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ReverseNumericWheelAdapter;

public class PlaylistFragment extends MediaPlayingFragment implements IAsyncDownloadTaskCallbacks<PlaylistDAO, PlaylistVO> {

	private static final String TAG = PlaylistFragment.class.getSimpleName();

	/**
	 * Root of the inflated layout; it stays null until onCreateView runs, and reloadPlaylist
	 * checks it for that reason.
	 */
	private View view = null;
	/**
	 * Loading overlay: made visible when a reload begins and hidden when the slide-in starts.
	 */
	private View loadScreen;
	/**
	 * Content that fades out before a reload and slides in after updateGui; it is kept INVISIBLE
	 * while the download runs.
	 */
	private View animationWrapper;
	/**
	 * Holds the typeface returned by FontUtil.getRobotoFont, which the wheel adapters use for
	 * their numbers.
	 */
	Typeface verdana;
	
	/**
	 * Counts change events from both wheels together, because they share one listener; it is only
	 * incremented, so once it is past three every later change greys out the day picker.
	 */
	private int wheelHasChanged = 0;

	private AccordionHelper acSelectTime;
	private AccordionHelper acSelectChannel;

	/**
	 * Inclusive upper bounds for the wheel adapters, giving the ranges 0..23 and 0..59.
	 */
	private static final int MAX_HOURS = 23;
	private static final int MAX_MINUTES = 59;
	private WheelView hours;
	private WheelView minutes;
	private LinearLayout llDayPicker;
	private ArrayList<TextView> tvDayPickers;
	private ContentTeaserView ctvTeaser;
	/**
	 * Channels from ChannelController.getPlaylist(); activeChannelIdx indexes into this list, and
	 * every read is range-checked first.
	 */
	private List<ChannelVO> mChannels = null;
	private RadioChannelListView radioChannelListView;
	private int activeChannelIdx = 0;
	
	/**
	 * Passed both to PlaylistDAO and to the songs adapter.
	 */
	private String imageFolder = "musik/playlist";
	/**
	 * The initial "" makes reloadPlaylist use the PlaylistDAO constructor without day or time;
	 * after a day click or a response it holds a tag or m_data.getDay() value.
	 */
	private String selectedDay = "";
	private int selectedHour = 0;
	private int selectedMinute = 0;
	
	/**
	 * Last received playlist; because the instance is retained, onCreateView can render it again
	 * without a new download.
	 */
	private PlaylistVO m_data = null;
	/**
	 * Set once the teaser content has been wrapped in an HTML document, so a second updateGui on
	 * the same data does not wrap it twice.
	 */
	private boolean m_teaserWrapped = false;
	/**
	 * Written by loadDataInBackground; updateGui renders nothing while it is null.
	 */
	private CssVO m_style = null;
	/**
	 * Only the channel-list download is kept here, so it can be cancelled in onDestroy and before
	 * a new one starts.
	 */
	private AsyncDownloadTask<Void, Void, Boolean> updateChannelTask;
	/**
	 * Activity from onAttach, cleared in onDetach; the wheel adapters, fonts, resources and the
	 * channel list view use it.
	 */
	private Activity m_activity;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		m_activity = activity;
		
	}

	@Override 
	public void onDetach() {
		super.onDetach();
		m_activity = null;
	}
	
	/**
	 * setRetainInstance(true) keeps this instance and its fields across configuration changes, so
	 * onCreate and the first download run once while onCreateView rebuilds the views.
	 * reloadPlaylist runs here before any view exists, so only the download starts; its null
	 * checks skip the view work.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		
		mChannels = ChannelController.getInstance().getPlaylist();
		
		if(getActivity() instanceof IMainActivity){
			IMenuFragment menu = ((IMainActivity) getActivity()).getMenu();
			if(menu != null){
				menu.clearBreadCrumb();
				menu.addItemToBreadCrumb(R.string.breadcrumb_label_music);
				menu.addItemToBreadCrumb(R.string.breadcrumb_label_playlist);
				menu.showBreadCrumb();
			}
		}
		
		reloadPlaylist();
	}

	/**
	 * Rebuilds the breadcrumb each time the fragment becomes visible, without calling
	 * showBreadCrumb, and preloads the back-navigation ad for the playlist category.
	 */
	@Override 
	public void onStart() {
		super.onStart();

		if(getActivity() instanceof IMainActivity){
			IMenuFragment menu = ((IMainActivity) getActivity()).getMenu();
			if(menu != null){
				menu.clearBreadCrumb();
				menu.addItemToBreadCrumb(R.string.breadcrumb_label_music);
				menu.addItemToBreadCrumb(R.string.breadcrumb_label_playlist);
			}
		}

		AdController.getInstance().preloadBackNavigationAd(getActivity(), R.string.ad_playlist);
	}
	
	/**
	 * Cancels a pending channel-list download and drops the cached data, style and channels.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		cancelUpdateChannelTask();

		m_data = null;
		m_style = null;
		mChannels = null;
	}
	
	/**
	 * The layout is inflated with no parent, which the lint suppression allows; onCreateView
	 * returns the view so the framework attaches it.
	 */
	@SuppressLint("InflateParams")
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// On a tablet in landscape no accordions are built, and every later use of acSelectTime
		// and acSelectChannel is guarded by this condition or a null check.
		boolean isTabletAndLandscape = isTabletLandscape();
		
		view = inflater.inflate(R.layout.fragment_musik_playlist, null);
		
		loadScreen = view.findViewById(R.id.fragment_news_detail_sw_loadingScreen);
		loadScreen.setVisibility(View.VISIBLE);
		
		animationWrapper = view.findViewById(R.id.fragment_playlist_animation_wrapper); 
		animationWrapper.setVisibility(View.INVISIBLE);

		verdana = FontUtil.getRobotoFont(m_activity);
		
		ctvTeaser = (ContentTeaserView) view.findViewById(R.id.ctv_musik_playlist);
		
		//Accordions
		if (!isTabletAndLandscape) {
			acSelectTime = new AccordionHelper(view, R.id.tv_playlist_accordion_selecttime_heading, R.id.fl_playlist_accordion_selecttime_content, false);
			acSelectChannel = new AccordionHelper(view, R.id.tv_playlist_accordion_selectchannel_heading, R.id.fl_playlist_accordion_selectchannel_content, false);
		}
		
		//Load time wheel view
		initWheelView();
		
		initChannelList();
		
		// Fetches the channels again when the field is null at this point.
		if(mChannels == null){
			mChannels = ChannelController.getInstance().getPlaylist();
		}
		
		// Shows the active channel's name. An empty list or an out-of-range index throws here, and
		// a null list fails on size(). Either way the catch logs it and calls reloadChannelList,
		// which downloads channels only when the controller has none.
		try
		{
			if(mChannels.size() > activeChannelIdx && activeChannelIdx >= 0){
				
				ChannelVO channelListItem = mChannels.get(activeChannelIdx);
				TextView tvHeader = (TextView) view.findViewById(R.id.tv_playlist_playlist_heading);
				tvHeader.setText(channelListItem.getChannelName());
			}else{
				throw new Exception("Channel liste ist Leer");
			}
		}catch(Exception e){
			Log.e(TAG, e.getLocalizedMessage());
			reloadChannelList();
		}
		
		if (!isTabletAndLandscape) {

            // Init Accordion States
            acSelectTime.setAccordionState(false);
            acSelectChannel.setAccordionState(false);
        }

        initTimePicker();

        //Init new ContentSectionVO
        TeaserContentSectionVO contentSection = new TeaserContentSectionVO("", "", null, null);

        ctvTeaser.setContentSectionVO(contentSection);

        // With retained m_data and m_style this renders at once; otherwise it only hides the
        // content and returns until the download ends.
        updateGui();

        GlobalTracker.gaTrackScreen(getActivity(), R.string.ga_screen_playlist);
        GlobalTracker.szmTrackEvent(getActivity(), R.string.ga_screen_playlist);

		return view;
	}

    @Override
    protected boolean isTabletLandscape() {
        // True only when the isTablet resource is set and the current orientation is landscape.
        return getActivity().getResources().getBoolean(R.bool.isTablet) && getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

	/**
	 * Initialisierung des Zeit-Picker.
	 */
	protected void initTimePicker() {

		llDayPicker = (LinearLayout) view.findViewById(R.id.ll_musik_playlist_daypicker);

		// The order is fixed as today, yesterday, day before; updateGui uses indexes 0, 1 and 2 to
		// highlight the matching label.
		tvDayPickers = new ArrayList<TextView>();
		TextView tvToday = (TextView) view.findViewById(R.id.tv_musik_playlist_heute);
		tvDayPickers.add(tvToday);
		TextView tvYesterday = (TextView) view.findViewById(R.id.tv_musik_playlist_gestern);
		tvDayPickers.add(tvYesterday);
		TextView tvDayBefore = (TextView) view.findViewById(R.id.tv_musik_playlist_vorgestern);
		tvDayPickers.add(tvDayBefore);
		
		// add a click handler that reloads playlist if set different date / time
		for (TextView tv : tvDayPickers) {
			
			connectClickListener(tv, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The view's tag is the day value sent to PlaylistDAO; updateGui treats
					// "yesterday" and "daybefore" as special and any other value as today.
					selectedDay = v.getTag().toString();

					// The hour and minute go through a Calendar set to the epoch and are read
					// back. In-range items pass through unchanged: items 14 and 5 give
					// selectedHour 14 and selectedMinute 5.
					Calendar cal = Calendar.getInstance();
					cal.setTime(new Date(0));
					cal.set(Calendar.HOUR_OF_DAY, hours.getCurrentItem());
					cal.set(Calendar.MINUTE, minutes.getCurrentItem());

					selectedHour = cal.get(Calendar.HOUR_OF_DAY);
					selectedMinute = cal.get(Calendar.MINUTE);
					
					fadeOutAndReloadPlaylist();
				}
			});
		}			
	}

	protected void initChannelList(){
		// The adapter wraps the current mChannels, so rebuilding it after a channel download shows
		// the new list.
		ChannelAdapter playlistChannelListAdapter = new ChannelAdapter(m_activity, mChannels, R.layout.playlist_channel_item);

		// build the navigation item
		if (radioChannelListView != null && radioChannelListView.getParent() instanceof ViewGroup) {
			((ViewGroup) radioChannelListView.getParent()).removeView(radioChannelListView);
		}
		// A fresh list view is built on each call; the block above first removes the old one from
		// its parent, so a rebuild leaves only one list in the container.
		radioChannelListView = new RadioChannelListView(m_activity);
		radioChannelListView.setVerticalScrollBarEnabled(false);
		radioChannelListView.setAdapter(playlistChannelListAdapter);
		
		FrameLayout container = (FrameLayout) view.findViewById(R.id.fl_playlist_accordion_selectchannel_content);
		container.addView(radioChannelListView);
		// Sets the list height from its items, the same way as for the songs list in updateGui.
		setListViewHeightBasedOnChildren(radioChannelListView);		
		
		radioChannelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
        		// Stops any playing audio before the playlist of the newly chosen channel is
        		// loaded.
        		activeChannelIdx = position;
				killMediaPlayer();
        		fadeOutAndReloadPlaylist();
            }
        });
        
		// A rebuild of the list keeps the selected channel and selects the first channel again
		// only when the index no longer fits the list.
		if (mChannels == null || activeChannelIdx >= mChannels.size()) {
			activeChannelIdx = 0;
		}
	}	

	private void fadeOutAndReloadPlaylist() {

		// Loading a playlist flows in steps: fade out, then reloadPlaylist starts the download,
		// then updateGuiForData leads to updateGui, which slides the content back in.
		GlobalTracker.szmTrackEvent(getActivity(), R.string.ga_screen_playlist);

		Animation.AnimationListener animListener = new Animation.AnimationListener() {
			// Shows the loading overlay and makes the wrapper visible so the fade-out can be seen.
			@Override public void onAnimationStart(Animation animation) {
				if (loadScreen != null) {
					loadScreen.setVisibility(View.VISIBLE);
				}

				if (animationWrapper != null) {
					animationWrapper.setVisibility(View.VISIBLE);
				}
			}
			@Override public void onAnimationRepeat(Animation animation) {}
			@Override public void onAnimationEnd(Animation animation) {
				// Starts the download only after the fade ends; reloadPlaylist then hides the
				// wrapper until the new data arrives.
				reloadPlaylist();
			}
		};

        AnimationUtil.fadeOutContent(getActivity(), animationWrapper, animListener, true);
	}
	

	private void reloadPlaylist() {
		if(animationWrapper != null){
			animationWrapper.setVisibility(View.INVISIBLE);	
		}
		
		// An index outside the list does nothing at all: no download, no accordion change, no
		// header update.
		if(mChannels.size() > activeChannelIdx && activeChannelIdx >= 0){
			ChannelVO channelListItem = mChannels.get(activeChannelIdx);
			String id = channelListItem.getPlaylist();
			// A channel without a playlist id starts no download; once the view exists it shows
			// the error page.
			if(!id.trim().isEmpty()){
				// Without a chosen day the short DAO constructor is used; otherwise the day, hour
				// and minute are passed along as well.
				if(selectedDay == ""){
					AsyncDownloadTask<PlaylistDAO, Void, PlaylistVO> asyncTask = new AsyncDownloadTask<PlaylistDAO, Void, PlaylistVO>(getActivity(), this);
					asyncTask.execute(new PlaylistDAO(getActivity(), false, imageFolder, id));
				}else{
					AsyncDownloadTask<PlaylistDAO, Void, PlaylistVO> asyncTask = new AsyncDownloadTask<PlaylistDAO, Void, PlaylistVO>(getActivity(), this);
					asyncTask.execute(new PlaylistDAO(getActivity(), false, imageFolder, id, selectedDay, selectedHour, selectedMinute));
				}
			} else if (view != null) {
				displayErrorPage();
			}
			
   		    // Closes both accordions after a selection, whether or not a download was started.
   		    if (acSelectTime != null) { acSelectTime.setAccordionState(false); }
		    if (acSelectChannel != null) { acSelectChannel.setAccordionState(false); }
		    
			if(view != null) {
				TextView tvHeader = (TextView) view.findViewById(R.id.tv_playlist_playlist_heading);
				if(tvHeader != null)
				{
					tvHeader.setText(channelListItem.getChannelName());
				}
			}   		    
		}
	}
	
	/**
	 * Stores each accordion's container id and open state as tags on its header TextView. The
	 * state is kept as the string "true" or "false" and read back with Boolean.valueOf, so
	 * toggling reads the last value that was set.
	 */
	private class AccordionHelper {
		
	    // Accordion container holen und separates Handling vornehmen
	    final private static int CONTAINER_ID = R.id.ACCORDION_CONTAINER_ID;
	    final private static int IS_OPEN = R.id.ACCORDION_OPEN_STATE;
	    private TextView tvHeader;
		/**
		 * Root view used to find both the header and the content container.
		 */
		private View view;

	    public AccordionHelper(View view, int headerId, int containerId, Boolean isOpen) {
			this.view = view;
			initAccordion(headerId, containerId, isOpen);
		}
		
	    // Inits an Accordion Header/Content pair.
	    protected void initAccordion(int headerId, int containerId, Boolean isOpen) {
	    	tvHeader = (TextView) view.findViewById(headerId);
	    	tvHeader.setTag(CONTAINER_ID, containerId);
	    	tvHeader.setTag(IS_OPEN, isOpen.toString());
	    	setAccordionState(isOpen);

	    	tvHeader.setOnClickListener(new AccordionHeaderClickListener());
	    }

	    // Opens/Closes Accordion content field.
	    protected void openCloseAccordion() {
	    	// Does nothing when the header has no state tag; otherwise it sets the opposite of the
	    	// stored state.
	    	if (tvHeader.getTag(IS_OPEN) != null) {
		    	boolean newState = !(Boolean.valueOf(tvHeader.getTag(IS_OPEN).toString()));
		    	setAccordionState(newState);
	    	}
	    }
	    
	    // Sets the current state of an accordion.
	    public void setAccordionState(Boolean isOpen) {
	    	// Acts only when a container id tag exists and the id is positive. It stores the new
	    	// state, swaps the arrow between up (open) and down (closed), and shows or hides the
	    	// container.
	    	if (tvHeader.getTag(CONTAINER_ID) != null) {

	    		int containerId = Integer.valueOf(tvHeader.getTag(CONTAINER_ID).toString());
	    	    if (tvHeader != null && containerId > 0) {

	    	    	tvHeader.setTag(IS_OPEN, isOpen.toString());
	
	    	    	// switch arrow icon
	    	    	int icon = R.drawable.ic_red_arrow_down;
	    	    	if (isOpen) { icon = R.drawable.ic_red_arrow_up; }
	    	    	
	    			tvHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
	    	    	
	    	    	// Open/Close content
	    	    	View container = (View) view.findViewById(containerId); 
	    	    	if (container != null) {
	    	    		setViewVisible(container, isOpen);
	    	    	}
	    	    }
	    	}
		}
	
	    private final class AccordionHeaderClickListener implements View.OnClickListener {
	    	@Override public void onClick(View view) {
	    		openCloseAccordion();
			}
	    }		
	}
	
	private void initWheelView() {
		
		
		// Stop parent scrolling when scrolling the time picker
		View.OnTouchListener timePickerClickListener = new View.OnTouchListener() {
			
			// Stops the enclosing ScrollView from taking over the gesture, so a vertical drag
			// turns the wheel instead of scrolling the page. In tablet landscape that is the
			// sidebar scroll view, otherwise the main layout. Returning false still lets the wheel
			// handle the event.
			public boolean onTouch(View v, MotionEvent e) {
				ScrollView scrollview;
				
				if(isTabletLandscape()){
					 scrollview = (ScrollView) view.findViewById(R.id.sideBarScrollView);			 
				}else{
					 scrollview = (ScrollView) view.findViewById(R.id.layout_fragment_musik_playlist);					 
				}
				
				scrollview.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		};
		
		OnWheelChangedListener timeWheelChangeListener = new OnWheelChangedListener() {
			
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				
				// Once the count passes three, no day is shown as selected and all three labels
				// turn inactive; clicking a day label then reloads with the wheel time.
				wheelHasChanged++;
				if(wheelHasChanged > 3){
					llDayPicker.setBackgroundResource(R.drawable.playlist_selecttime_none);
					Resources res = getActivity().getResources();
					int inactiveColor = res.getColor(R.color.songFinderDayTextColorInactive);
					tvDayPickers.get(0).setTextColor(inactiveColor);
					tvDayPickers.get(1).setTextColor(inactiveColor);
					tvDayPickers.get(2).setTextColor(inactiveColor);
				}
			}
		};
		
		hours = (WheelView) view.findViewById(R.id.fragment_playlist_row_time_picker_hours);
		// Items cover 0..MAX_HOURS; initTime sets the current item directly to the hour value.
		hours.setViewAdapter(new ReverseNumericWheelAdapter(verdana, m_activity, 0, MAX_HOURS));
		hours.addChangingListener(timeWheelChangeListener);
		hours.setOnTouchListener(timePickerClickListener);
		
		minutes = (WheelView) view.findViewById(R.id.fragment_playlist_row_time_picker_minutes);
		minutes.setViewAdapter(new ReverseNumericWheelAdapter(verdana, m_activity, 0, MAX_MINUTES));
		minutes.addChangingListener(timeWheelChangeListener);
		minutes.setOnTouchListener(timePickerClickListener);
		
		// Set time to now
		initTime();
	}
	
	private void initTime() {
		initTime(new Date());
	}
	
	/**
	 * Initialisiert den Zeit Picker.
	 */
	protected void initTime(Date date) {
		// Uses the default time zone: a date at 09:41 sets the hours item to 9 and the minutes
		// item to 41.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		
		hours.setCurrentItem(cal.get(Calendar.HOUR_OF_DAY));
		minutes.setCurrentItem(cal.get(Calendar.MINUTE));
	}
	
	@Override
	public void onFailed() {
		displayErrorPage();
		
	}

	@Override
	public PlaylistVO loadDataInBackground(boolean useCache, PlaylistDAO... daos) {
		if(daos.length == 1) {
			
			boolean isTablet = getResources().getBoolean(R.bool.isTablet);
			CssDAO styleDao = new CssDAO(getActivity(), isTablet, useCache);
			m_style = styleDao.getData();
			
			PlaylistDAO playlistDao = daos[0];
			return playlistDao.getData();
		}
		
		return null;
	}	
	
	@Override
	public void updateGuiForData(PlaylistVO data) {

		// The download can end after the fragment has been removed; in that case the result is
		// dropped.
		if(!isAdded()) {
    		return;
    	}
		
		m_data = data;
		// New data carries unwrapped teaser content, so the flag is reset before rendering.
		m_teaserWrapped = false;
		updateGui();
	}
	
	public void updateGui()
	{
		// With m_data or m_style missing, the method returns after this step and the loading
		// overlay stays visible.
		animationWrapper.setVisibility(View.INVISIBLE);

		if(m_data == null || m_style == null) {
			return;
		}
		
		TeaserContentSectionVO contentSection = m_data.getTeaser();
		// Content with tags that SpannableHelper cannot render is wrapped once in an HTML document
		// whose head holds the loaded styles and whose body has a 5px margin. Content without such
		// tags is set back unchanged.
		if(!m_teaserWrapped && SpannableHelper.containsIllegalTags(contentSection.getContent())) {
			contentSection.setContent("<html><head>" + m_style.getStyles() + "</head><body style=\"margin:5px\">" + contentSection.getContent() + "</body></html>");
			m_teaserWrapped = true;
		}
		else {
			contentSection.setContent(contentSection.getContent());
		}   	
    	ctvTeaser.setContentSectionVO(contentSection);

    	initSocialMedia((FrameLayout) view.findViewById(R.id.playlistSocialMediaContainer), m_data.getSocial());

    	// Always scroll to top on load
        ScrollView scrollView = (ScrollView) view.findViewById(R.id.layout_fragment_musik_playlist);
        scrollView.fullScroll(View.FOCUS_UP);
		
		// The time selection is taken from the response, so the wheels, the day labels and the
		// next reload follow what the server returned rather than what was clicked.
		selectedDay = m_data.getDay();
		
		// Select correct hour / minute according to received data node
		Date selectedDate = new Date();
		selectedHour = m_data.getHour();
		selectedMinute = m_data.getMinute();
		
		selectedDate.setHours(m_data.getHour());
		selectedDate.setMinutes(m_data.getMinute());
		initTime(selectedDate);

		Resources res = m_activity.getResources();
		
		// Mark selected day
		for (TextView view : tvDayPickers) {
			// All labels are reset to inactive first, so exactly one ends up highlighted below.
			view.setTextColor(res.getColor(R.color.songFinderDayTextColorInactive));
		}
		
		String dayName = "";
		// "yesterday" highlights index 1, "daybefore" highlights index 2, and any other value
		// falls back to today at index 0 with the today background.
		if(selectedDay.equals("yesterday")) {
			dayName = res.getString(R.string.musik_playlist_gestern);
			llDayPicker.setBackgroundResource(R.drawable.playlist_selecttime_gestern);
			tvDayPickers.get(1).setTextColor(res.getColor(R.color.ffh_white));
		}
		else if(selectedDay.equals("daybefore")) {
			dayName = res.getString(R.string.musik_playlist_vorgestern);
			llDayPicker.setBackgroundResource(R.drawable.playlist_selecttime_vorgestern);
			tvDayPickers.get(2).setTextColor(res.getColor(R.color.ffh_white));
		}
		else {
			dayName = res.getString(R.string.musik_playlist_heute);
			llDayPicker.setBackgroundResource(R.drawable.playlist_selecttime_heute);
			tvDayPickers.get(0).setTextColor(m_activity.getResources().getColor(R.color.ffh_white));
		}
		
		TextView heading = (TextView) view.findViewById(R.id.tv_playlist_accordion_selecttime_heading);
    	// The full heading is filled with hour, minute and day name; on a tablet in landscape a
    	// short fixed text is used instead.
    	if (!isTabletAndLandscape()) {
    		
    		heading.setText(
    			res.getString(R.string.musik_playlist_selecttime_heading, selectedHour, selectedMinute, dayName));
    	}
    	else {
    		heading.setText(res.getString(R.string.musik_playlist_selecttime_heaading_short));
    	}

        PlaylistSongsAdapter songsAdapter = new PlaylistSongsAdapter(getActivity(), android.R.layout.simple_list_item_1, m_activity, imageFolder, this, m_data.getSongs());
		
		try
		{
			// If the index no longer fits the list, or the list is null, the error is logged and
			// an empty channel name is used.
			songsAdapter.setChannelName(mChannels.get(activeChannelIdx).getChannelName());
		}catch(Exception e){
			Log.e(TAG, "Error Set channel name.", e);
			songsAdapter.setChannelName("");
		}

        ListView songList = (ListView) view.findViewById(R.id.lv_musik_playlist_songs);
	    songList.setAdapter(songsAdapter);
        setListViewHeightBasedOnChildren(songList);
        
        BannerFrameView bannerFrameView = (BannerFrameView) view.findViewById(R.id.banner_frame_view1);
        if(bannerFrameView != null) {
	        bannerFrameView.setAdvertisementCategory(R.string.ad_playlist);
	        bannerFrameView.load(m_activity, false);
        }

        // animation
        animationWrapper.clearAnimation();

        Handler handler = new Handler();
        // Posts the slide-in to the main thread's queue, so it starts after this pass has finished
        // changing the views.
        handler.post(new Runnable() {
               public void run() {

               	AnimationUtil.slideInContent(getActivity(), animationWrapper, new Animation.AnimationListener() {
               		// When the slide-in starts, the overlay is removed, the content is shown and
               		// the scroll position goes back to the top.
               		@Override public void onAnimationStart(Animation animation) {
               			
               			if(loadScreen != null) {
               				loadScreen.setVisibility(View.GONE);
               			}

               			if(animationWrapper != null) {
               				animationWrapper.setVisibility(View.VISIBLE);
               			}
               			
               	        if(view != null) {
               		        ScrollView scrollView = (ScrollView) view.findViewById(R.id.layout_fragment_musik_playlist);
               		        if(scrollView != null) {
                  	        	scrollView.scrollTo(0, 0);
               		        }	
               	        }	               			               			
               		}
   	
               		@Override public void onAnimationRepeat(Animation animation) {}
               		@Override public void onAnimationEnd(Animation animation) {
               			// By the end of the animation the fragment may already be detached; only
               			// while it is added is the banner's automatic visibility turned on.
               			if(!isAdded()) {
               	    		return;
               	    	}
               			
               	        BannerFrameView bannerFrameView = (BannerFrameView) view.findViewById(R.id.banner_frame_view1);
               	        if(bannerFrameView != null) {
               		        bannerFrameView.updateAutomaticVisibility(true);
               	        }
               		}
               	});
               }
          });
		
	}
	
	/**
	 * CallbackHandler AsyncTask for load the ChannelList.
	 */
	private class ReloadChannelListTaskCallback implements IAsyncDownloadTaskCallbacks<Void, Boolean> {

		@Override
		public Boolean loadDataInBackground(boolean useCache, Void... params) {

			// Daten laden
			Activity activity = getActivity();
			// Without an activity the task returns null instead of true or false.
			if (activity == null) {
				return null;
			}
			boolean isTABLET = activity.getResources().getBoolean(R.bool.isTablet);
			ChannelListDAO dao = new ChannelListDAO(activity, isTABLET);
			ListVO<ChannelVO> channelListWrapper = dao.getData();

			// Any non-null response counts as success. A non-empty list is stored in the
			// controller and its last item is flagged with setIsLast; an empty list still returns
			// true, and updateGuiForData then finds no channel and shows the error page.
			if (channelListWrapper != null) {
				ChannelController cc = ChannelController.getInstance();
				if (channelListWrapper.size() > 0) {
					cc.setChannels(channelListWrapper);
		        	cc.getChannelList().get(cc.getChannelList().size()-1).setIsLast(true);
        		}
				return true;
			}
			return false;
		}

		@Override
		public void updateGuiForData(Boolean success) {
			if (success) {
				// Reads the channels stored by the background step and checks the index before
				// using it; an empty list or bad index shows the error page and skips the rebuild.
				mChannels = ChannelController.getInstance().getPlaylist();
				try
				{
					if(mChannels.size() > activeChannelIdx && activeChannelIdx >= 0){
						ChannelVO channelListItem = mChannels.get(activeChannelIdx);
						TextView tvHeader = (TextView) view.findViewById(R.id.tv_playlist_playlist_heading);
						tvHeader.setText(channelListItem.getChannelName());
					}else{
						throw new Exception("Channel liste ist Leer");
					}
				}
				catch(Exception e){
					Log.e(TAG, e.getLocalizedMessage());
					displayErrorPage();
					return;
				}

				// Rebuilds the channel list before reloading, so the list view and the playlist
				// use the same new channel list.
				initChannelList();

				reloadPlaylist();
			} else {
				displayErrorPage();
			}
		}

		@Override
		public void onFailed() {
			displayErrorPage();
		}

		@Override
		public String getProgressText() {
			// Returns no progress text for this task.
			return null;
		}
	};	
	
	private void reloadChannelList(){
		ChannelController cc = ChannelController.getInstance();
		if (cc != null) {
            List<ChannelVO> channelList = cc.getChannelList();
			
			// A download starts only when the controller has no channels; the previous task is
			// cancelled first, so at most one is pending.
			if (channelList == null || channelList.size() <= 0) {
				// no channels available - need to get them first
				cancelUpdateChannelTask();
				updateChannelTask = new AsyncDownloadTask<Void, Void, Boolean>(getActivity(), new ReloadChannelListTaskCallback());
				updateChannelTask.execute();
			}
        }
	}

	/**
	 * The field keeps its reference after cancel; a later call just cancels the same task again.
	 */
	private void cancelUpdateChannelTask() {
		if (updateChannelTask != null) {
			updateChannelTask.cancel(true);
		}
	}

	@Override
	public void trackAudioStart() {
		GlobalTracker.gaTrackEvent(getActivity(), R.string.ga_category_audio, R.string.ga_action_app, R.string.ga_label_playlist_start);
	}

	@Override
	public int getPauseIconResourceId() {
		return R.drawable.ic_pause_green;
	}

	@Override
	public int getPlayIconResourceId() {
		return R.drawable.ic_play_green;
	}

	@Override
	public String getProgressText() {
		return "Playlist wird geladen...";
	}

	@Override
	public int getTrackingScreenName() {
		return R.string.ga_screen_playlist;
	}
}
