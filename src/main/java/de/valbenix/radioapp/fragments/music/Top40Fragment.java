/*
 * Shows the weekly Top 40 chart screen: a styled teaser, the chart weeks and the songs of the
 * selected week, with each song row able to play a hook through this fragment's callbacks.
 * refreshData hands this fragment to an AsyncDownloadTask as its callbacks. loadDataInBackground
 * loads the CSS into m_style and returns the chart data from ChartsDAO, and updateGuiForData
 * stores that result and rebuilds the screen with updateGui. In tablet landscape a week list, a
 * display button and two half-length song lists are used; otherwise a spinner and one list.
 * Picking a new week fades the content out, downloads again and slides the new content in.
 */
package de.valbenix.radioapp.fragments.music;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.advertisement.AdController;
import de.valbenix.radioapp.advertisement.banner.BannerFrameView;
import de.valbenix.radioapp.fragments.MenuFragment;
import de.valbenix.radioapp.model.CssVO;
import de.valbenix.radioapp.model.ListVO;
import de.valbenix.radioapp.model.TeaserContentSectionVO;
import de.valbenix.radioapp.model.music.ChartsVO;
import de.valbenix.radioapp.model.music.ChartweekVO;
import de.valbenix.radioapp.model.music.Top40SongVO;
import de.valbenix.radioapp.model.music.dao.ChartsDAO;
import de.valbenix.radioapp.network.AsyncDownloadTask;
import de.valbenix.radioapp.network.IAsyncDownloadTaskCallbacks;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.AnimationUtil;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.util.view.SpannableHelper;
import de.valbenix.radioapp.view.ContentTeaserView;

import java.util.List;

//*******************************************************************
/**
 * Top40 
 *
 */
public class Top40Fragment extends MediaPlayingFragment implements IAsyncDownloadTaskCallbacks<String, ChartsVO> {
	
	// Member variables

	public Activity m_activity;
	/**
	 * Chart data of the last download, kept across view recreation because the instance is
	 * retained; cleared in onDestroy.
	 */
	private ChartsVO m_data;
    /**
     * Styles loaded together with the data; updateGui draws nothing until both this and m_data are
     * set.
     */
    private CssVO m_style;
    private String imageFolder = "musik/top40";

	private boolean isRefresh = false;
	/**
	 * Chart week key sent to the download and compared with the week tags for highlighting; starts
	 * empty and is replaced by the spinner or week list selection.
	 */
	private String chartweek = "";
	/**
	 * Heading text of the selected week in tablet landscape; while empty, the first week's title
	 * is used.
	 */
	private String weekTitle = "";
	/**
	 * Spinner index restored each time updateGui builds a new week adapter.
	 */
	private int spinnerPosition = 0;
	private View view;
    private View loadScreen;
    private View animationWrapper;
    
    private Spinner spin;
    private ScrollView scrollView;
    private LinearLayout secondContainer;
    
    //*------------------------------------------------------------------*

    /**
     * Called when fragment is attached to an activity
     * @param activity
     */
    @Override
	public void onAttach (Activity activity) {
		super.onAttach (activity);
		// Set here, before onCreate runs, because refreshData, the fade and banner loading use
		// this field rather than getActivity.
		m_activity = activity;
	}
    
    /**
    * Called when fragment is detached from an activity
    */
	@Override
	public void onDetach() {
		super.onDetach();

		m_activity = null;
	}
    
    //*------------------------------------------------------------------*

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The retained instance keeps m_data, m_style and the selection across configuration
		// changes, so onCreate and its download do not repeat while onCreateView redraws from the
		// kept data.
		setRetainInstance(true);
		isRefresh = false;

	    // The host must be MainActivity; any other activity fails this cast.
	    MainActivity activity = ((MainActivity) getActivity());
	    MenuFragment menuFragment = activity.getMenu();
	    
		if (menuFragment != null) {
			menuFragment.clearBreadCrumb();
			menuFragment.addItemToBreadCrumb(R.string.breadcrumb_label_music);
			menuFragment.addItemToBreadCrumb(R.string.breadcrumb_label_top40);
			menuFragment.showBreadCrumb();
		}
		
		// Starts the first download with the initial chart week.
		refreshData(this.chartweek);
	}
	
    @Override
	public void onStart() {
		super.onStart();

	    MainActivity act = ((MainActivity) getActivity());
	    MenuFragment mf = act.getMenu();
		if (mf != null) {
			mf.clearBreadCrumb();
			mf.addItemToBreadCrumb(R.string.breadcrumb_label_music);
			mf.addItemToBreadCrumb(R.string.breadcrumb_label_top40);
		}
			
		// Prepares the back-navigation ad each time the fragment becomes visible.
		AdController.getInstance().preloadBackNavigationAd(getActivity(), R.string.ad_top40);
	}
	
    @Override
	public void onDestroy() {
    	super.onDestroy();
    	m_data = null;
        m_style = null;
	}
	
    @Override
	public void onPause() {
		super.onPause();
	}
	
	//*------------------------------------------------------------------*

	/**
	 * Called to create the content view for this Fragment
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_musik_top40, null);
		
		loadScreen = view.findViewById(R.id.fragment_news_detail_sw_loadingScreen);
		// The loading screen shows and the content stays invisible until updateGui's slide-in
		// animation swaps them.
		loadScreen.setVisibility(View.VISIBLE);
		
		scrollView = (ScrollView) view.findViewById(R.id.layout_fragment_musik_top40);
		
		animationWrapper = view.findViewById(R.id.fragment_top40_animation_wrapper);
		animationWrapper.setVisibility(View.INVISIBLE);
		
		secondContainer = (LinearLayout) view.findViewById(R.id.llsecond_content);
		
		// Draws at once when data is already held, e.g. after a rotation of the retained fragment;
		// before the first download finishes, updateGui returns early and the loading screen
		// stays.
		updateGui();

		GlobalTracker.gaTrackScreen(this.getActivity(), R.string.ga_screen_top40);
		GlobalTracker.szmTrackEvent(this.getActivity(), R.string.ga_screen_top40);
		
		return view;
	}
	
	@Override
	protected boolean isTabletLandscape() {
		// True only on devices whose resources flag them as tablets while in landscape; this picks
		// the two-column layout in updateGui and the week highlighting in ChartweeksAdapter.
		return (this.getActivity().getResources().getBoolean(R.bool.isTablet) &&
				this.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
	} 
	
	//*------------------------------------------------------------------*
	
	private void fadeoutAndRrefreshData(final String chartweek) {
		// animate current content before the view is set to invisible in the animation listener 
		if (this.animationWrapper != null) {
			// The loading screen appears when the fade starts; the content is made invisible and
			// the new download starts only after the fade ends.
			AnimationUtil.fadeOutContent(m_activity, this.animationWrapper, new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					if (loadScreen != null) {
						loadScreen.setVisibility(View.VISIBLE);
					}
					
					if (animationWrapper != null) {
						animationWrapper.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (animationWrapper != null) {
						animationWrapper.setVisibility(View.INVISIBLE);
					}
					
					refreshData(chartweek);
				}
			}, false);
		} else {
			// Without the wrapper there is nothing to animate, so the download starts at once.
			refreshData(chartweek);
		}
	}
	
	/**
	 * This is where the call for new data sits
	 * 
	 */
	protected void refreshData(String chartweek) {
		Log.d("top40", "Chartweek = ("+chartweek+")");
		// A new task is made for every call; with this fragment as its callbacks, results come
		// back through loadDataInBackground, updateGuiForData or onFailed.
		AsyncDownloadTask<String, Void, ChartsVO> task = new AsyncDownloadTask<>(m_activity, this);
		task.execute(chartweek);
	}
	
	//*********************************************************************************

	@Override
	public void onFailed() {
		displayErrorPage();
	}

	@Override @Nullable
	public ChartsVO loadDataInBackground(boolean ignoreCache, String... params) {
		// The style is stored as a side effect, since updateGui needs it as well as the returned
		// data; params[0] is the chart week given to task.execute.
		this.m_style = loadCss(isTablet(), ignoreCache);
		return (new ChartsDAO(getActivity(), false, params[0],
				this.imageFolder)).getData();
	}

	@Override
	public void updateGuiForData(ChartsVO data) {
		if (!this.isAdded()) {
			// the fragment is no longer attached to an activity
			return;
		}
		
		// Storing the data here also keeps it for later view rebuilds of the retained fragment.
		m_data = data;
		updateGui();
    }
	
	public void updateGui() {
		
		// Content stays hidden until the posted slide-in makes it visible; if data or style is
		// still missing, only the loading screen remains.
		this.animationWrapper.setVisibility(View.INVISIBLE);
		
		if (m_data == null || m_style == null) {
			return;
		}
		
		// Wrap the teaser content in an HTML page with styles if it contains unsupported tags
		final ContentTeaserView teaser = (ContentTeaserView)view.findViewById(R.id.contentTeaserView_musik_top40);
        
		TeaserContentSectionVO mContentSectionVO = m_data.getTeaser();
		// The startsWith check stops a second wrap when updateGui runs again on the same retained
		// data, e.g. after a rotation.
		if (SpannableHelper.containsIllegalTags(mContentSectionVO.getContent())
				&& !mContentSectionVO.getContent().startsWith("<html><head>")) {
		    mContentSectionVO.setContent("<html><head>" + m_style.getStyles() + "</head><body style=\"margin:5px\">" + mContentSectionVO.getContent() + "</body></html>");
		} else {
		    mContentSectionVO.setContent(mContentSectionVO.getContent());
		}
		
       teaser.setContentSectionVO(m_data.getTeaser());
       teaser.setImageOnClickListener((MainActivity)getActivity());
       
        initSocialMedia();
		
		// One week adapter serves both layouts: the tablet week list or the spinner.
		final ChartweeksAdapter weekadapter = new ChartweeksAdapter(this.getActivity(), R.layout.verkehr_staucam_spinner_item, m_data.getChartLists());
		
		if (this.isTabletLandscape()) {
			//set weektitle to first element, if required and existing
			String currentWeekTitle = this.weekTitle;
			
			if (currentWeekTitle.isEmpty()) {
				// Falls back to the first week's title, or to an empty string when there are no
				// weeks.
				currentWeekTitle = m_data.getChartLists().size() > 0 ? m_data.getChartLists().get(0).getWeek() : "";
			}
			
			Log.d("top40", "CurrentWeek = ("+currentWeekTitle+")");
	        String title = this.getActivity().getString(R.string.musik_top40_charts_titel_landscape, currentWeekTitle);
	        Log.d("top40", "Title = ("+title+")");
	        this.setViewText(view, R.id.tv_top40_charts_header, title);
	        
			ListView lvTop40_SelectWeek = (ListView) view.findViewById(R.id.listView_top40_selectweek);
			
			lvTop40_SelectWeek.setAdapter(weekadapter);
			lvTop40_SelectWeek.requestLayout();
			
			// Add click listener for chartweeks
			lvTop40_SelectWeek.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Clicking a week only records it and highlights its row; the download starts
					// only when btnDisplayCharts is clicked.
					String channelTag = view.getTag().toString();
					chartweek = channelTag;
					weekTitle = ((TextView)view).getText().toString();
					
					// Highlight the selected chartweek
					for (int i = 0; i < parent.getChildCount(); i++) {
						View weekview = parent.getChildAt(i);
						
						String itemTag = weekview.getTag().toString();
						
						// Only rows whose tag equals the selected week, ignoring case, turn grey;
						// every visible child is repainted, which clears the previous highlight.
						int color = itemTag.equalsIgnoreCase(chartweek) && !chartweek.isEmpty() ? R.color.ffh_light_grey : R.color.ffh_white;
						weekview.setBackgroundColor(getActivity().getResources().getColor(color));	
					}
				}
			});
			//// END Chart Weeks ////
			
			
			//// START Songs List ////
	        List<Top40SongVO> songs = m_data.getSongs();
	        
	        ListVO<Top40SongVO> songs_1 = new ListVO<Top40SongVO>();
	        ListVO<Top40SongVO> songs_2 = new ListVO<Top40SongVO>();
	        
	        // Splits the songs at the midpoint: 40 songs give mitte 20, so songs 1 to 20 go to the
	        // first list and 21 to 40 to the second; with 41 songs the second list gets 21.
	        int mitte = songs.size()/2;
	        
	        int count = 0;
	        for (Top40SongVO sVo : songs) {
	        	if (count < mitte)
	        		songs_1.add(sVo);
	        	else
	        		songs_2.add(sVo);
	        	
	        	count++;
	        }
	        
	        Top40SongsAdapter songsadapter_1 = new Top40SongsAdapter(this.getActivity(), android.R.layout.simple_list_item_1, this.getActivity(), imageFolder, this, songs_1);
			ListView lvSongs_1 = (ListView) view.findViewById(R.id.listView_musik_top40_songs_a);
	        
			lvSongs_1.setAdapter(songsadapter_1);
	        // Applied after setAdapter, since the height is derived from the list's children.
	        setListViewHeightBasedOnChildren(lvSongs_1);
	        
	        Top40SongsAdapter songsadapter_2 = new Top40SongsAdapter(this.getActivity(), android.R.layout.simple_list_item_1, this.getActivity(), imageFolder, this, songs_2);
			ListView lvSongs_2 = (ListView) view.findViewById(R.id.listView_musik_top40_songs_b);
	        
			lvSongs_2.setAdapter(songsadapter_2);
	        setListViewHeightBasedOnChildren(lvSongs_2);
			//// END Songs List ////

	        TextView btnDisplayCharts = (TextView)view.findViewById(R.id.btnDisplayCharts);
	        btnDisplayCharts.setOnClickListener (new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the week last clicked in the list, or the current one if none was
					// clicked.
					fadeoutAndRrefreshData(chartweek);
				}
			});
		} else {
			//// START Chart Weeks ////
			weekadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spin = (Spinner) view.findViewById(R.id.spinner_musik_top40_chartweeks);
			spin.setAdapter (weekadapter);
	        spin.setOnItemSelectedListener(null);
	        // Restores the earlier choice, because the spinner gets a new adapter on every
	        // updateGui call.
	        spin.setSelection (spinnerPosition, false);
	        // attach the listener later so that restoring the selection does not trigger it
	        spin.post(new Runnable() {
	            @Override
	            public void run() {
	        		// From now on every selection starts a fade and a download through
	        		// ChartweekSpinnerListener.
	        		spin.setOnItemSelectedListener (new ChartweekSpinnerListener());
	            }
	        });
			//// END Chart Weeks ////
			
			//// START Songs List ////
	        Top40SongsAdapter songsadapter = new Top40SongsAdapter(this.getActivity(), android.R.layout.simple_list_item_1, this.getActivity(), imageFolder, this, m_data.getSongs());
			ListView lvSongs = (ListView) view.findViewById(R.id.listView_musik_top40_songs);
	        
			lvSongs.setAdapter(songsadapter);
	        setListViewHeightBasedOnChildren(lvSongs);
			//// END Songs List ////
		}
		
		BannerFrameView bfv = (BannerFrameView) this.view
				.findViewById(R.id.banner_frame_view1);
		
		if (bfv != null) {
			// The banner is tied to the Top 40 ad category before loading.
			bfv.setAdvertisementCategory(R.string.ad_top40);
			bfv.load(m_activity, false);
		}
		
		// Drops any leftover fade animation before the slide-in is posted.
		this.animationWrapper.clearAnimation();
		
		Handler handler = new Handler();
        // The slide-in is posted to a Handler on the current thread's looper, so it runs after
        // this pass has set up the lists and views above.
        handler.post(new Runnable() {
            @Override
            public void run() {
        		AnimationUtil.slideInContent(Top40Fragment.this.getActivity(),
						Top40Fragment.this.animationWrapper, new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
								// The loading screen is hidden, the content shown and the scroll
								// position returns to the top as soon as new content slides in.
								if (loadScreen != null) {
									loadScreen.setVisibility(View.GONE);
								}

								animationWrapper.setVisibility(View.VISIBLE);
								
								if (scrollView != null) {
									scrollView.scrollTo(0, 0);
								}
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								// The fragment may have been removed while the animation ran; its
								// view is then left alone.
								if (!Top40Fragment.this.isAdded()) {
									return;
								}

								BannerFrameView bfv = (BannerFrameView) Top40Fragment.this.view
										.findViewById(R.id.banner_frame_view1);

								if (bfv != null) {
									bfv.updateAutomaticVisibility(true);
								}
							}
						});
            }
            });

	}
	
	private void initSocialMedia() {
        // Social media buttons are set up only when the teaser carries social data.
        if (m_data != null && m_data.getTeaser() != null && m_data.getTeaser().getSocial() != null) {
        	FrameLayout layout = (FrameLayout)view.findViewById(R.id.social_media_container);
        	initSocialMedia(layout, m_data.getTeaser().getSocial());
        }
    }

	//*------------------------------------------------------------------*
	/*
	 * Spinner: Selection of a new chartweek
	 */
    private final class ChartweekSpinnerListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Counts each spinner selection as a visit to the Top 40 screen.
            GlobalTracker.szmTrackEvent(Top40Fragment.this.getActivity(), R.string.ga_screen_top40);

            // The index and week key are stored before the download, so the spinner selection and
            // the heading survive the rebuild that follows.
            ChartweekVO cwvo = (ChartweekVO) parent.getItemAtPosition(position);
            
            if (cwvo != null) {
            	spinnerPosition = position;
            	String channel = cwvo.getChartWeek();
            	chartweek = channel;
            	weekTitle = cwvo.getWeek();
            	
            	fadeoutAndRrefreshData(channel);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
	
	//*********************************************************************************

	/*
	 * ChartweeksAdapter: View showing the name and the background of the chartweeks
	 */
	public class ChartweeksAdapter extends ArrayAdapter<ChartweekVO>  {
		
		public ChartweeksAdapter(Context context, int textViewResourceId, List<ChartweekVO> elements) {
			super(context, textViewResourceId, elements);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChartweekVO item = getItem(position);
			TextView chartweekTextView = (TextView) getActivity().getLayoutInflater().inflate (R.layout.verkehr_staucam_spinner_item, null);
			
			if (isTabletLandscape()) {
				// Light grey marks the selected week, or the first row while no week is selected;
				// e.g. with chartweek empty only position 0 is grey, and with chartweek set only
				// rows whose key matches it, ignoring case, are grey.
				int color = (!item.getChartWeek().equalsIgnoreCase(chartweek) || chartweek.isEmpty()) && (chartweek.isEmpty() == false || position != 0) ? R.color.ffh_white : R.color.ffh_light_grey;
				chartweekTextView.setBackgroundColor (getActivity().getResources().getColor(color));
			}
			
			// The tag carries the chart week key that the tablet item click and highlight loop
			// read back.
			chartweekTextView.setTag (item.getChartWeek());
			chartweekTextView.setText(item.getWeek());
			return chartweekTextView;
		}
	}
	
	//********************************************************************************* 
	
	/**
	 * Track an audio message being played
	 */
	@Override
	public void trackAudioStart() {
		// Labels hook playback on this screen as "Top40 Hook" under the audio category.
		GlobalTracker.gaTrackEvent(this.getActivity(),
				R.string.ga_category_audio, R.string.ga_action_app, "Top40 Hook");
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
		return "Charts werden geladen...";
	}

	@Override
	public int getTrackingScreenName() {
		return R.string.ga_screen_top40;
	}
}
