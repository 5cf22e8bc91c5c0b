/*
 * Loads a flight schedule and shows it as two switchable lists, arrivals and departures, with a
 * flight-number search, a traffic tile grid and an ad banner. onStart starts an AsyncDownloadTask
 * whose DownloadTask callbacks store the FlugplanVO in flugplan and call init, which builds the
 * rows, picks the visible list from the arguments, loads the banner and starts the content
 * animation; onFinishedContentAnimation then shows the banner. A search runs SearchTask, which
 * rebuilds both lists from the search result without touching flugplan. The view fields are
 * cleared in onDestroyView, while flugplan survives in the retained instance until onDestroy, so a
 * recreated view can be filled at once from the data already loaded.
 */
package de.valbenix.radioapp.fragments.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.IMainActivity;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.advertisement.AdController;
import de.valbenix.radioapp.advertisement.banner.BannerFrameView;
import de.valbenix.radioapp.fragments.BaseFragment;
import de.valbenix.radioapp.fragments.IMenuFragment;
import de.valbenix.radioapp.fragments.MenuFragment;
import de.valbenix.radioapp.model.breadcrumb.BreadCrumbItemVO;
import de.valbenix.radioapp.model.flugplan.FlugVO;
import de.valbenix.radioapp.model.flugplan.FlugplanVO;
import de.valbenix.radioapp.model.flugplan.dao.FlugplanDAO;
import de.valbenix.radioapp.network.AsyncDownloadTask;
import de.valbenix.radioapp.network.IAsyncDownloadTaskCallbacks;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.FontUtil;
import de.valbenix.radioapp.util.SmartLink;
import de.valbenix.radioapp.view.tile.TrafficTileGridView;

import java.util.List;

import org.json.JSONException;

public class FlugplanFragment extends BaseFragment{
	
	/**
	 * Argument key read in init: a missing value or true shows arrivals, false shows departures.
	 * With no arguments at all, neither display method runs, so only the departures list is hidden
	 * and the headline and legend keep their layout text.
	 */
	public static final String SHOW_ANKUNFT = "SHOW_ANKUNFT";
	
	/**
	 * Type codes passed to initList; ABFLUG replaces the detail label of the route field with the
	 * "to" string, ANKUNFT keeps the layout's label.
	 */
	public static final int ANKUNFT = 0;
	public static final int ABFLUG = 1;

	/**
	 * Full schedule from the last successful download; kept across view recreation because the
	 * instance is retained, and cleared only in onDestroy. Search results never replace it.
	 */
	private FlugplanVO flugplan;
	private LinearLayout m_ankunft;
	private LinearLayout m_abflug;
	/**
	 * Root of the inflated layout, set in onCreateView and nulled in onDestroyView; init,
	 * initUIElements and both display methods look up their children through it, so they must not
	 * run while it is null.
	 */
	private View view;
	private FragmentActivity m_activity;
	/**
	 * Kept from onCreateView so initList, which also runs after a search, can inflate rows; nulled
	 * together with the view.
	 */
	private LayoutInflater inflater;
	private TextView greenLabel;
	
	/**
	 * Whichever of the two container ids the inflated layout has; kept invisible until
	 * startContentAnimation reveals the content.
	 */
	private View globalContainer = null;
	private View loadView = null;
	/**
	 * Dialog of the most recent search, held so onDestroyView can dismiss it; each new SearchTask
	 * overwrites it.
	 */
	private ProgressDialog searchDialog = null;
	
	@Override
	@SuppressWarnings("deprecation")
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The host must be a FragmentActivity or this cast throws; m_activity then serves as
		// context for downloads, fonts and banner lookups and is null again after onDetach.
		m_activity = (FragmentActivity)activity;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		
		m_activity = null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps flugplan across configuration changes, while onAttach and onDetach swap m_activity
		// for the new host.
		setRetainInstance(true);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Starts with the keyboard hidden and the window panning instead of resizing; onStop sets
		// the mode back to ADJUST_RESIZE.
		int softInputMode = LayoutParams.SOFT_INPUT_STATE_HIDDEN | LayoutParams.SOFT_INPUT_ADJUST_PAN;
		this.getActivity().getWindow().setSoftInputMode(softInputMode);
		
		// The breadcrumb is only rebuilt and shown when the activity has a menu; the host must be
		// a MainActivity for this cast.
		MenuFragment ms = ((MainActivity)getActivity()).getMenu();
		if(ms != null){
			updateBreadCrumb();
			ms.showBreadCrumb();
		}

		// Every onStart downloads again, even when a retained flugplan is already shown; the
		// result reaches the fragment through DownloadTask.updateGuiForData or onFailed.
		new AsyncDownloadTask<Void, Void, FlugplanVO>(m_activity, new DownloadTask()).execute();
		
		AdController.getInstance().preloadBackNavigationAd(getActivity(),R.string.ad_flightplan);
	}
	
	/**
	 * Clears the trail and rebuilds it with two items: a service entry linking to the page id
	 * "verkehr", then the flight-data label.
	 */
	private void updateBreadCrumb(){
		
		IMenuFragment ms = ((IMainActivity)getActivity()).getMenu();
		if(ms != null){
			ms.clearBreadCrumb();
		
			SmartLink rootSL = new SmartLink.Builder().setPageID("verkehr").build();
			
			ms.addItemToBreadCrumb(new BreadCrumbItemVO(getString(R.string.breadcrumb_label_service),rootSL));
			ms.addItemToBreadCrumb(R.string.breadcrumb_label_flightdata);
			
		}
	}
	
	@Override
	public void onStop() {		
		// The mode is restored before super.onStop, while getActivity still returns the host.
		this.getActivity().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		this.flugplan = null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the layout params of the root element are not applied by a
		// container.
		view = inflater.inflate(R.layout.fragment_verkehr_flugplan,null);
		this.inflater = inflater;

		m_ankunft = (LinearLayout) view.findViewById(R.id.flugplanFlugWrapperAnkunft);
		m_abflug = (LinearLayout) view.findViewById(R.id.flugplanFlugWrapperAbflug);

		View globalContainerWrapper = view.findViewById(R.id.flugplanContainerWrapper);
		if(globalContainerWrapper!=null){
			globalContainer = globalContainerWrapper;
		}else{
			globalContainer = view.findViewById(R.id.flugplanContainer);
		}
		
		globalContainer.setVisibility(View.INVISIBLE);
		this.makeViewGroupsHeightMatchParent(globalContainer);
		
		loadView = view.findViewById(R.id.fragment_verkehr_flugplan_sw_loadingScreen);
		
		greenLabel = (TextView) view.findViewById(R.id.greenLabel);
		
		// On first creation flugplan is still null, so init returns at once and the download fills
		// the view later; after a rotation the retained schedule is drawn immediately.
		init();
		
		GlobalTracker.gaTrackScreen(getActivity(), R.string.ga_screen_flightplan);
		GlobalTracker.szmTrackEvent(getActivity(), R.string.ga_screen_flightplan);
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		view = null;
		inflater = null;
		
		// Closes a search dialog still open when the view goes, so it does not remain on screen
		// for a view that no longer exists.
		if(searchDialog != null){
			searchDialog.dismiss();
			searchDialog = null;
		}
		
		m_ankunft = null;
		m_abflug = null;
	}

	private void init() {
		// Nothing is built until data exists; the download callback calls init again once flugplan
		// is set.
		if(flugplan == null) return;
		
		// Hidden again because init can run on a view already revealed, for example when a new
		// download finishes after the retained data was shown.
		globalContainer.setVisibility(View.INVISIBLE);
		this.initUIElements();
		
		Bundle args = getArguments();
		if(args != null){
			boolean showAnkunft = args.getBoolean(SHOW_ANKUNFT, true);
			if(showAnkunft)
				this.displayAnkunft();
			else
				this.displayAbflug();
		}
		
		// The banner is only loaded here; it is made visible in onFinishedContentAnimation, after
		// the content animation.
		this.loadBanners();
		
		LinearLayout searchContainer = (LinearLayout) view.findViewById(R.id.flugplan_search);
		if(searchContainer != null){
			searchContainer.setVisibility(View.VISIBLE);
		}
		
		this.startContentAnimation(globalContainer,loadView);
	}
	
	@Override
	protected void onFinishedContentAnimation() {
		super.onFinishedContentAnimation();
		
		// The animation can end after the fragment was removed or detached, and showBanners needs
		// m_activity for its lookup.
		if(isAdded()==false || m_activity == null){
			return;
		}
		
		this.showBanners();
	}
	
	protected void loadBanners(){
		
		// The banner frame is looked up in the activity's layout, not in this fragment's view, so
		// a host without it simply gets no banner.
		BannerFrameView bfv1 = (BannerFrameView)m_activity.findViewById(R.id.banner_frame_view1);
		if(bfv1 != null){
			bfv1.setAdvertisementCategory(R.string.ad_flightplan);
			bfv1.load(m_activity, false);
		}
	}
	
	protected void showBanners(){
		BannerFrameView bfv1 = (BannerFrameView)m_activity.findViewById(R.id.banner_frame_view1);
		if(bfv1 != null){
			bfv1.updateAutomaticVisibility(true);
		}
	}
	
	private void initUIElements(){
		EditText et = (EditText) view.findViewById(R.id.flugplan_search_editText);
		et.setTypeface(FontUtil.getRobotoFont(m_activity));

		// Enter or the D-pad centre key on key-down starts a search and consumes the event; all
		// other keys, and key-up events, return false so the EditText handles them normally.
		et.setOnKeyListener(new OnKeyListener() {
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        if(event.getAction() == KeyEvent.ACTION_DOWN){
		            switch (keyCode){
		                case KeyEvent.KEYCODE_DPAD_CENTER:
		                case KeyEvent.KEYCODE_ENTER:
		                	FlugplanFragment.this.search(v);              
		                	return true;
		                default:
		                    break;
		            }
		        }
		        return false;
		    }
		});
		
		// Rows are built from the full schedule; hiding departures makes arrivals the default
		// until the arguments pick a list.
		initList(flugplan.getArrivals(), m_ankunft, ANKUNFT);
		initList(flugplan.getDepartures(), m_abflug, ABFLUG);
		m_abflug.setVisibility(View.GONE);
		initButtons(view);
		
		//Kacheln laden
		final RelativeLayout llTileWrapper = (RelativeLayout) view
				.findViewById(R.id.staupilotVerkehrKachelWrapper);
		
		// Iterates backwards so removing a child does not shift the indices still to be visited;
		// this drops any tile grid added by an earlier init, leaving only the new one.
		for(int i = llTileWrapper.getChildCount() - 1; i >= 0; i--){
			if(llTileWrapper.getChildAt(i) instanceof TrafficTileGridView)
				llTileWrapper.removeViewAt(i);
		}
		
		TrafficTileGridView ttgv = new TrafficTileGridView(m_activity);
		ttgv.initAllTiles();
		
		llTileWrapper.addView(ttgv);
		
		// On a tablet in landscape the tile area is hidden.
		if(getActivity().getResources().getBoolean(R.bool.isTablet) &&
			   getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				llTileWrapper.setVisibility(View.GONE);
		}
	}
	
	/**
	 * One listener serves all three buttons and dispatches on the clicked id; the parameter is the
	 * fragment root, which search needs to find the EditText.
	 */
	private void initButtons(final View view){
		View.OnClickListener ocl = new View.OnClickListener() {
			@Override
			public void onClick(View dis) {
				switch (dis.getId()) { 
			        case R.id.flugplan_button_ankunft: 
			        	GlobalTracker.szmTrackEvent(getActivity(), R.string.ga_screen_flightplan);
			        	FlugplanFragment.this.displayAnkunft();
			        	break;
			        case R.id.flugplan_button_abflug:
			        	GlobalTracker.szmTrackEvent(getActivity(), R.string.ga_screen_flightplan);
			        	FlugplanFragment.this.displayAbflug();
			        	
			        	break;
			        case R.id.flugplan_button_search:
			        	GlobalTracker.szmTrackEvent(getActivity(), R.string.ga_screen_flightplan);
			        	FlugplanFragment.this.search(view);
			        	break;
				}
			}
		};
		
		TextView buttonAnkunft = (TextView) view.findViewById(R.id.flugplan_button_ankunft);
		TextView buttonAbflug = (TextView) view.findViewById(R.id.flugplan_button_abflug);
		RelativeLayout buttonSearch = (RelativeLayout) view.findViewById(R.id.flugplan_button_search);
		
		buttonAnkunft.setOnClickListener(ocl);
		buttonAbflug.setOnClickListener(ocl);
		buttonSearch.setOnClickListener(ocl);
	}
	
	/**
	 * The keyboard is hidden only when some view has focus, because getCurrentFocus can return
	 * null.
	 */
	private void search(View view){
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		if (getActivity().getCurrentFocus()!=null){
		imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
		}
		EditText et = (EditText) view.findViewById(R.id.flugplan_search_editText);
		String fln = et.getText().toString();
		
		// A new task starts for every request, including an empty text; earlier tasks are not
		// cancelled.
		new SearchTask(m_activity).execute(fln);
	}
	
	/**
	 * Builds one row per flight, each with a collapsed details panel. The holder is shared by all
	 * rows of this call, so within one list opening a row closes the previously opened one.
	 * Example with rows 0 and 1: tap 0 opens panel 0; tap 1 hides 0 and opens 1; tap 1 again hides
	 * it; another tap on 1 shows it again.
	 */
	private void initList(List<FlugVO> list, LinearLayout container, int type){
		final ViewHolder holder = new ViewHolder();
		//Vorhandene Liste leren
		container.removeAllViews();
		
		for (int i = 0; i<list.size(); i++){
			View convertView = inflater.inflate(R.layout.verkehr_flugplan_zm_listitem, null);
			
			final FlugVO flug = list.get(i);

			int bcolor;
			// Alternating stripes: even indices get the light colour, odd ones the dark, so rows
			// 0, 1, 2 are light, dark, light.
			if(i % 2 == 0){
				bcolor = m_activity.getResources().getColor(R.color.parkhaus_zh_list_background_light);
			}else{
				bcolor = m_activity.getResources().getColor(R.color.parkhaus_zh_list_background_dark);
			}
			//Flugnummer
			TextView flug_fln = (TextView) convertView.findViewById(R.id.flugplan_zm_listitem_flug);
			flug_fln.setTypeface(FontUtil.getRobotoBoldFont(m_activity));
			// The flight number is rendered as HTML in the row, but added as plain text in the
			// details panel.
			flug_fln.setText(Html.fromHtml(flug.getFln()));	
			flug_fln.setBackgroundColor(bcolor);
			
			//Von
			TextView flug_roun = (TextView) convertView.findViewById(R.id.flugplan_zm_listitem_von_ueber);
			flug_roun.setTypeface(FontUtil.getRobotoFont(m_activity));
			flug_roun.setText(flug.getRoun());
			flug_roun.setBackgroundColor(bcolor);
			
			//Planzeit
			TextView flug_planzeit = (TextView) convertView.findViewById(R.id.flugplan_zm_listitem_plan);
			flug_planzeit.setTypeface(FontUtil.getRobotoFont(m_activity));
			flug_planzeit.setText(flug.getStd());
			flug_planzeit.setBackgroundColor(bcolor);
			
			//Geschätzte / Verspaetete Zeit
			TextView flug_verspaeteteZeit = (TextView) convertView.findViewById(R.id.flugplan_zm_listitem_erw);
			flug_verspaeteteZeit.setTypeface(FontUtil.getRobotoFont(m_activity));
			flug_verspaeteteZeit.setText(flug.getEtd());
			flug_verspaeteteZeit.setBackgroundColor(bcolor);
			
			//Icon
			ImageView flug_icon = (ImageView) convertView.findViewById(R.id.flugplan_zm_listitem_status);
			// Status mapping: "late" gives icon 2, "landed" and "ontime" give icon 1, "canceled"
			// gives icon 3, and "empty" or any other value gives icon 4. getIcon must not return
			// null, since equals is called on it.
			if(flug.getIcon().equals("late")){
				flug_icon.setImageResource(R.drawable.flugplan_flugstatus_2);
			} else {
				if(flug.getIcon().equals("landed")){
					flug_icon.setImageResource(R.drawable.flugplan_flugstatus_1);
				} else {
					if(flug.getIcon().equals("ontime")){
						flug_icon.setImageResource(R.drawable.flugplan_flugstatus_1);
					} else {
						if(flug.getIcon().equals("empty")){
							flug_icon.setImageResource(R.drawable.flugplan_flugstatus_4);
						} else {
							if(flug.getIcon().equals("canceled")){
								flug_icon.setImageResource(R.drawable.flugplan_flugstatus_3);
							} else {
								flug_icon.setImageResource(R.drawable.flugplan_flugstatus_4);
							}
						}
					}
				}
			}
			
			flug_icon.setBackgroundColor(bcolor);
			
			RelativeLayout flug_details = (RelativeLayout) convertView.findViewById(R.id.flugplan_zm_listitem_detailsWrapper);
			flug_details.setBackgroundColor(bcolor);
			// The row index as tag lets the click handler tell whether the tapped panel is the one
			// opened last.
			flug_details.setTag(i);
			
			//Details Flugnummer
			TextView details_flug_fln = (TextView) convertView.findViewById(R.id.flugplan_details_flugNr);
			details_flug_fln.setText(" "+flug.getFln());
			details_flug_fln.setTypeface(FontUtil.getRobotoFont(m_activity));
			
			TextView details_flug_fln_label = (TextView) convertView.findViewById(R.id.flugplan_details_flugNr_label);
			details_flug_fln_label.setTypeface(FontUtil.getRobotoBoldFont(m_activity));
			
			//Details Von
			TextView details_flug_roun = (TextView) convertView.findViewById(R.id.flugplan_details_von);
			details_flug_roun.setText(" "+flug.getRoun());
			details_flug_roun.setTypeface(FontUtil.getRobotoFont(m_activity));
			
			TextView details_flug_roun_label = (TextView) convertView.findViewById(R.id.flugplan_details_von_label);
			details_flug_roun_label.setTypeface(FontUtil.getRobotoBoldFont(m_activity));
			// For departures the route label reads "to" instead of the layout's default.
			if(type == ABFLUG) 
				details_flug_roun_label.setText(getResources().getString(R.string.flugplan_details_nach));
			
			//Details Planzeit
			TextView details_flug_planzeit = (TextView) convertView.findViewById(R.id.flugplan_details_plan);
			details_flug_planzeit.setText(" "+flug.getStdWithDate());
			details_flug_planzeit.setTypeface(FontUtil.getRobotoFont(m_activity));
			
			TextView details_flug_planzeit_label = (TextView) convertView.findViewById(R.id.flugplan_details_plan_label);
			details_flug_planzeit_label.setTypeface(FontUtil.getRobotoBoldFont(m_activity));

			//Details erwartete / verspaetete Zeit
			TextView details_flug_verspaeteteZeit = (TextView) convertView.findViewById(R.id.flugplan_details_erw);
			details_flug_verspaeteteZeit.setText(" "+flug.getEtdWithDate());
			details_flug_verspaeteteZeit.setTypeface(FontUtil.getRobotoFont(m_activity));
			
			TextView details_flug_verspaeteteZeit_label = (TextView) convertView.findViewById(R.id.flugplan_details_erw_label);
			details_flug_verspaeteteZeit_label.setTypeface(FontUtil.getRobotoBoldFont(m_activity));

			//Details Fluggesellschaft
			TextView details_flug_fluggesellschaft = (TextView) convertView.findViewById(R.id.flugplan_details_fluggesellschaft);
			details_flug_fluggesellschaft.setText(" "+flug.getLvg());
			details_flug_fluggesellschaft.setTypeface(FontUtil.getRobotoFont(m_activity));
			
			TextView details_flug_fluggesellschaft_label = (TextView) convertView.findViewById(R.id.flugplan_details_fluggesellschaft_label);
			details_flug_fluggesellschaft_label.setTypeface(FontUtil.getRobotoBoldFont(m_activity));
						
			//Details Flugzeugtyp
			TextView details_flug_flugzeugtyp = (TextView) convertView.findViewById(R.id.flugplan_details_flugzeugtyp);
			details_flug_flugzeugtyp.setText(" "+flug.getTyp());
			details_flug_flugzeugtyp.setTypeface(FontUtil.getRobotoFont(m_activity));
			
			TextView details_flug_flugzeugtyp_label = (TextView) convertView.findViewById(R.id.flugplan_details_flugzeugtyp_label);
			details_flug_flugzeugtyp_label.setTypeface(FontUtil.getRobotoBoldFont(m_activity));
						
			//Details Terminal
			TextView details_flug_terminal = (TextView) convertView.findViewById(R.id.flugplan_details_terminal);
			details_flug_terminal.setText(" "+flug.getTml());
			details_flug_terminal.setTypeface(FontUtil.getRobotoFont(m_activity));
			
			TextView details_flug_terminal_label = (TextView) convertView.findViewById(R.id.flugplan_details_terminal_label);
			details_flug_terminal_label.setTypeface(FontUtil.getRobotoBoldFont(m_activity));
						
			//Details Halle
			TextView details_flug_halle = (TextView) convertView.findViewById(R.id.flugplan_details_halle);
			details_flug_halle.setText(" "+flug.getHal());
			details_flug_halle.setTypeface(FontUtil.getRobotoFont(m_activity));
			
			TextView details_flug_halle_label = (TextView) convertView.findViewById(R.id.flugplan_details_halle_label);
			details_flug_halle_label.setTypeface(FontUtil.getRobotoBoldFont(m_activity));
						
			//Details Ausgang
			TextView details_flug_ausgang = (TextView) convertView.findViewById(R.id.flugplan_details_ausgang);
			details_flug_ausgang.setText(" "+flug.getAus());
			details_flug_ausgang.setTypeface(FontUtil.getRobotoFont(m_activity));
			
			TextView details_flug_ausgang_label = (TextView) convertView.findViewById(R.id.flugplan_details_ausgang_label);
			details_flug_ausgang_label.setTypeface(FontUtil.getRobotoBoldFont(m_activity));

			// A non-empty ase value shows the gate line instead of the exit line, formatted as
			// ase, slash, sre; for example ase "B" and sre "7" give " B / 7". getAse must not
			// return null.
			if(!flug.getAse().equals("")){
				//Gate statt Ausgang anzeigen
				TextView details_flug_gate_label = (TextView) convertView.findViewById(R.id.flugplan_details_gate_label);
				details_flug_gate_label.setTypeface(FontUtil.getRobotoBoldFont(m_activity));
				details_flug_gate_label.setVisibility(View.VISIBLE);
				TextView details_flug_gate = (TextView) convertView.findViewById(R.id.flugplan_details_gate);
				details_flug_gate.setTypeface(FontUtil.getRobotoFont(m_activity));
				details_flug_gate.setText(" "+flug.getAse()+" / "+flug.getSre());
				details_flug_gate.setVisibility(View.VISIBLE);
				
				details_flug_ausgang.setVisibility(View.GONE);
				details_flug_ausgang_label.setVisibility(View.GONE);
			}
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View lv) {
					View details = (View) lv.findViewById(R.id.flugplan_zm_listitem_detailsWrapper);
					if(holder.getLastView() != null){
						// Same tag means the same row was tapped again, so its panel is toggled
						// instead of switching panels.
						if(holder.getLastView().getTag().equals(details.getTag())){
							//selbe View -> nur anzeigen/ausblenden
							if(holder.getLastView().getVisibility() == View.GONE){
								details.setVisibility(View.VISIBLE);
							} else {
								details.setVisibility(View.GONE);
							}
						} else {
							// Collapses the previously opened panel before opening the new one;
							// the tracking event fires only when a different or first panel opens,
							// not when a panel is toggled.
							holder.getLastView().setVisibility(View.GONE);
							holder.setLastView(details);
							details.setVisibility(View.VISIBLE);
							GlobalTracker.szmTrackEvent(getActivity(), R.string.ga_screen_flightplan);
						}
					} else {
						holder.setLastView(details);
						details.setVisibility(View.VISIBLE);
						GlobalTracker.szmTrackEvent(getActivity(), R.string.ga_screen_flightplan);
					}
				}
			});	
			
			container.addView(convertView);
		}
	}
	
	/**
	 * Moves the arrow marker to the departures button, shows the "to / via" headline, swaps the
	 * visible list and sets the legend for departures.
	 */
	protected void displayAbflug() {
		TextView buttonAnkunft = (TextView) view.findViewById(R.id.flugplan_button_ankunft);
		TextView buttonAbflug = (TextView) view.findViewById(R.id.flugplan_button_abflug);
		
		TextView headline = (TextView) view.findViewById(R.id.flugplanHeadlineVonUeber);
		headline.setText(getResources().getString(R.string.flugplan_headline_nach_ueber));
		
		buttonAnkunft.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0 );
		buttonAbflug.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.ic_red_arrow_down, 0 );
		
		m_ankunft.setVisibility(View.GONE);
		m_abflug.setVisibility(View.VISIBLE);
		
		updateLegend(false);
	}

	/**
	 * Mirror of displayAbflug: marker on the arrivals button, "from / via" headline, arrivals list
	 * visible.
	 */
	protected void displayAnkunft() {
		TextView buttonAnkunft = (TextView) view.findViewById(R.id.flugplan_button_ankunft);
		TextView buttonAbflug = (TextView) view.findViewById(R.id.flugplan_button_abflug);
		
		TextView headline = (TextView) view.findViewById(R.id.flugplanHeadlineVonUeber);
		headline.setText(getResources().getString(R.string.flugplan_headline_von_ueber));
		
		buttonAnkunft.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.ic_red_arrow_down, 0 );
		buttonAbflug.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0 );
		
		m_ankunft.setVisibility(View.VISIBLE);
		m_abflug.setVisibility(View.GONE);
		
		updateLegend(true);
	}
	
	/**
	 * Sets the green legend entry to "landed" for arrivals and "on time" for departures; skipped
	 * when the layout has no such label.
	 */
	private void updateLegend(boolean ankunft){
		if(greenLabel != null){
			if(ankunft){
				greenLabel.setText(getResources().getString(R.string.flightplan_landed));
			}else{
				greenLabel.setText(getResources().getString(R.string.flightplan_ontime));
			}
		}
		
	}
	
	/**
	 * Mutable box for the last opened details panel, needed because the anonymous row listeners
	 * can only capture a final local and must share and update it.
	 */
	private class ViewHolder {
		private View lastView;
		
		public ViewHolder(){
			
		}
		
		public View getLastView(){
			return this.lastView;
		}
		
		public void setLastView(View view) {
			this.lastView = view;
		}
	}
	
	/**
	 * Shows a progress dialog, fetches the search result for the first parameter, and rebuilds
	 * both lists from it. The currently visible list stays selected, since initList does not
	 * change visibility.
	 */
	private class SearchTask extends AsyncTask<String, Void, FlugplanVO> {
		private Context context;
		private ProgressDialog dialog;

		public SearchTask(Activity context) {
			super();
			this.context = context;
			dialog = new ProgressDialog(this.context);
		}
		
		@Override
		protected void onPreExecute() {
			dialog.setMessage(FlugplanFragment.this.getString(R.string.flightplan_search_info));
			dialog.show();
			FlugplanFragment.this.searchDialog = dialog;
		}
		
		@Override
		protected FlugplanVO doInBackground(String... params) {
			
			try {
				// A JSONException leads to a null result, which leaves the lists unchanged and
				// shows no error.
				return new FlugplanDAO(context,getResources().getBoolean(R.bool.isTablet)).getSearchResult(params[0]);
			} catch (JSONException e) {

			}
			return null;
		}
		
		@Override
		protected void onPostExecute(FlugplanVO flugplan) {
			// The dialog is dismissed before the isAdded check so it closes even when the fragment
			// was removed meanwhile.
			if(dialog != null)
				dialog.dismiss();
			
			if(isAdded()==false){
				return;
			}
			// Only the rows are replaced; flugplan keeps the full schedule, so any later init,
			// such as after a rotation, shows the unfiltered lists again.
			if(flugplan != null){
				FlugplanFragment.this.initList(flugplan.getArrivals(), m_ankunft, ANKUNFT);
				FlugplanFragment.this.initList(flugplan.getDepartures(), m_abflug, ABFLUG);			
			}
		}
	}
	
	/**
	 * Callbacks for AsyncDownloadTask: loadDataInBackground fetches the full schedule,
	 * updateGuiForData stores it and calls init, and both a null result and onFailed show the
	 * error page.
	 */
	private class DownloadTask implements IAsyncDownloadTaskCallbacks<Void, FlugplanVO>{

		@Override
		public void onFailed() {
			FlugplanFragment.this.displayErrorPage();
		}

		@Override
		public FlugplanVO loadDataInBackground(boolean isLoggerAlreadyStarted,
				Void... params) {
			
			return new FlugplanDAO(m_activity,getResources().getBoolean(R.bool.isTablet)).getData();
		}

		@Override
		public void updateGuiForData(FlugplanVO data) {
			// The fragment may already be removed when the download finishes; then the result is
			// dropped and flugplan keeps its previous value.
			if(isAdded()==false){
				return;
			}
			
			if(data != null){
				FlugplanFragment.this.flugplan = data;
				FlugplanFragment.this.init();
			}else{
				FlugplanFragment.this.displayErrorPage();
			}
		}

		@Override
		public String getProgressText() {
			// Text for the download's progress display, fixed in code rather than taken from a
			// string resource.
			return "Flugplan wird geladen";
		}
	}
	
}
