/*
 * Shows the detail screen for one item, picked by the "CHILD" argument, and a settings view for
 * choosing a city. onCreate starts a download of CSS and item data. init then runs from whichever
 * comes last: the download callback or onCreateView. It fills a teaser, a title and an area list,
 * then slides the content in. When the animation ends it adds the list of all items, a map with
 * one marker per facility, and either a sidebar (tablet landscape) or a tile grid. m_style and
 * parkhaeuser are kept across view recreation because the instance is retained. Tapping a marker's
 * info window starts a navigation intent.
 */
package de.valbenix.radioapp.fragments.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.IFragmentController;
import de.valbenix.radioapp.IMainActivity;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.configuration.ParkhausConfiguration;
import de.valbenix.radioapp.fragments.BaseTypefacedFragment;
import de.valbenix.radioapp.fragments.IMenuFragment;
import de.valbenix.radioapp.fragments.IMenuOptionView;
import de.valbenix.radioapp.fragments.MenuFragment;
import de.valbenix.radioapp.internal.dagger.component.ActivityComponent;
import de.valbenix.radioapp.model.CssVO;
import de.valbenix.radioapp.model.breadcrumb.BreadCrumbItemVO;
import de.valbenix.radioapp.model.dao.CssDAO;
import de.valbenix.radioapp.model.parkhaeuser.AreaVO;
import de.valbenix.radioapp.model.parkhaeuser.ContentVO;
import de.valbenix.radioapp.model.parkhaeuser.FacilityVO;
import de.valbenix.radioapp.model.parkhaeuser.MapConfigVO;
import de.valbenix.radioapp.model.parkhaeuser.ParkhausItemVO;
import de.valbenix.radioapp.model.parkhaeuser.ParkhausVO;
import de.valbenix.radioapp.model.parkhaeuser.dao.ParkhaeuserDAO;
import de.valbenix.radioapp.network.AsyncDownloadTask;
import de.valbenix.radioapp.network.IAsyncDownloadTaskCallbacks;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.AnimationUtil;
import de.valbenix.radioapp.util.FontUtil;
import de.valbenix.radioapp.util.OnGlobalLayoutUtil;
import de.valbenix.radioapp.util.SmartLink;
import de.valbenix.radioapp.util.view.SpannableHelper;
import de.valbenix.radioapp.view.interfaces.ISupportsConfigurationView;
import de.valbenix.radioapp.view.tile.TrafficTileGridView;
import de.valbenix.radioapp.view.traffic.ParkhausZiehharmonikaView;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class ParkhausDetailFragment extends BaseTypefacedFragment implements ISupportsConfigurationView {

	static final LatLng HAMBURG = new LatLng(53.558, 9.927);
	static final LatLng KIEL = new LatLng(53.551, 9.993);

	/**
	 * Set through setOptionView and hidden when the settings view is completed; while it is null
	 * there is nothing to hide.
	 */
	IMenuOptionView mOptionView = null;

	/**
	 * Filled by component.inject in injectFragment; the teaser WebView uses it when its HTML
	 * cannot be shown in a TextView.
	 */
	@Inject
	protected WebViewClient webViewClient;

	/**
	 * Key from the "CHILD" argument; init compares it case-insensitively with item keys, and the
	 * download passes it to ParkhaeuserDAO.
	 */
	private String m_child;
	private View m_view;
	/**
	 * Set in onAttach and onCreateView and cleared in onDetach and onDestroyView, so code that
	 * reads it must run while the view exists.
	 */
	private FragmentActivity m_activity;
	/**
	 * m_style and parkhaeuser are written by the download callback, and both must be non-null
	 * before init may run.
	 */
	private CssVO m_style = null;
	private ParkhausVO parkhaeuser;
	private MenuFragment menu;
	/**
	 * Built by initItemList from the selected item's areas and read by the map's marker stream, so
	 * initItemList has to run before initMap.
	 */
	private List<FacilityVO> m_facilities = null;
	private LayoutInflater m_inflater;

	GoogleMap googleMapInstance;
	/**
	 * Replaced by the selected item's map config only when it has one; if it is null or
	 * incomplete, the camera fits the markers instead.
	 */
	MapConfigVO mapConfig = null;
	View googleMapView;

	private View globalContainer = null;
	private View loadView = null;

	/** Konfigurationsvariablen */
	private ParkhausConfiguration mConfig;
	/**
	 * Key of the chosen city; an empty string means none is chosen. It is reloaded from mConfig in
	 * onCreate and onStart.
	 */
	private String mSelectedCity = "";
	private View configView;
	/**
	 * Created once with retained instance, so a later initMap call reuses the same map fragment.
	 */
	private SupportMapFragment temporarySupportMapFragment = null;

	@Override
	protected void injectFragment(final ActivityComponent component) {
		super.injectFragment(component);

		// Fills the @Inject fields of this fragment, such as webViewClient.
		component.inject(this);
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		// The host must be a FragmentActivity, or this cast throws ClassCastException.
		m_activity = (FragmentActivity)activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		m_activity = null;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Bundle pBundle = getArguments();
		// getArguments must not be null here; a missing key gives "", which matches only an item
		// whose key is empty.
		m_child = pBundle.getString("CHILD", "");
		// A retained instance keeps the downloaded data, the map fragment and the map across a
		// configuration change, so onCreate and its download do not run again.
		setRetainInstance(true);

		mConfig = new ParkhausConfiguration();
		mSelectedCity = mConfig.getSelectedCity();

		// The host must be a MainActivity; the breadcrumb is only touched when it has a menu.
		menu = ((MainActivity) getActivity()).getMenu();
		if (menu != null) {
			updateBreadCrumb();
			menu.showBreadCrumb();
		}

		// The callbacks load CSS and items in loadDataInBackground, then pass the result to
		// updateGuiForData or report onFailed.
		final AsyncDownloadTask<Void, Void, DataHolder> downloadFiles = new AsyncDownloadTask<>(getActivity(), new DownloadFilesTaskCallbacks());
		downloadFiles.execute();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Guards against mConfig being null before onCreate has set it.
		if(mConfig == null){
			mConfig = new ParkhausConfiguration();
		}

		mSelectedCity = mConfig.getSelectedCity();
	}

	/**
	 * Clears the trail and adds the two fixed crumbs; init calls it again and then appends the
	 * item name, giving service, parking, item.
	 */
	private void updateBreadCrumb() {
		IMenuFragment menuFragment = ((IMainActivity)getActivity()).getMenu();
		if(menuFragment != null) {
			menuFragment.clearBreadCrumb();
			BreadCrumbItemVO crumbService = new BreadCrumbItemVO(getString(R.string.breadcrumb_label_service),new SmartLink.Builder().setPageID("verkehr").build());
			BreadCrumbItemVO crumbParking = new BreadCrumbItemVO(getString(R.string.breadcrumb_label_parking),new SmartLink.Builder().setPageID("parking").build());

			menuFragment.addItemToBreadCrumb(crumbService);
			menuFragment.addItemToBreadCrumb(crumbParking);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		m_view = inflater.inflate(R.layout.fragment_verkehr_parkhaus_detail, container, false);
		m_inflater = inflater;
		m_activity = getActivity();
		final ScrollView globalScrollView = (ScrollView) m_view.findViewById(R.id.main_scrollview);
		ImageView transparentImageView = (ImageView) m_view.findViewById(R.id.transparent_image);
		// The transparent image lies over the map. On DOWN and MOVE the ScrollView may not
		// intercept, and false lets the touch fall through, so the map gets drag gestures. On UP,
		// interception is allowed again.
		transparentImageView.setOnTouchListener(new ImageView.OnTouchListener() {
			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// Disallow ScrollView to intercept touch events.
					globalScrollView.requestDisallowInterceptTouchEvent(true);
					return false;

				case MotionEvent.ACTION_UP:
					// Allow ScrollView to intercept touch events.
					globalScrollView.requestDisallowInterceptTouchEvent(false);
					return true;

				case MotionEvent.ACTION_MOVE:
					globalScrollView.requestDisallowInterceptTouchEvent(true);
					return false;

				default:
					return true;
				}
			}
		});

		globalContainer = globalScrollView;
		// The content stays hidden behind loadView until init has filled it.
		globalContainer.setVisibility(View.GONE);

		loadView = m_view.findViewById(R.id.fragment_verkehr_parkhaus_detail_sw_loadingScreen);

		// Runs init only when the data came before the view, for example when a retained instance
		// rebuilds its view; otherwise updateGuiForData calls it.
		if(m_style != null && parkhaeuser != null) {
			init();
		}

		GlobalTracker.szmTrackEvent(getActivity(), R.string.ga_screen_parking);

		return m_view;
	}

	/**
	 * Looks up the item whose key matches m_child; if none matches, nothing more happens, the
	 * container stays hidden and the loading view stays shown.
	 */
	private void init() {
		final List<ParkhausItemVO> list = parkhaeuser.getList();

		ParkhausItemVO selectedItem = null;

		for (ParkhausItemVO item : list) {
			if (item.getKey().equalsIgnoreCase(m_child)) {
				selectedItem = item;
				break;
			}
		}

		if(selectedItem != null) {
			// INVISIBLE still lays out the container while it is filled; onAnimationStart then
			// makes it visible.
			globalContainer.setVisibility(View.INVISIBLE);
			String screenName = "";

			// screenName stays empty when there is no menu or no name, and the screen is then
			// tracked with an empty name.
			if (menu != null && selectedItem.getName() != null) {
				updateBreadCrumb();
			    screenName = selectedItem.getName();
				menu.addItemToBreadCrumb(screenName);
			}

			GlobalTracker.gaTrackScreen(getActivity(), R.string.ga_screen_parking, screenName);

			// The order matters: initItemList fills m_facilities, which initMap reads after the
			// animation.
			initParkhausTeaser(selectedItem);
			initParkhausInfoTitleView(selectedItem);
			initItemList(selectedItem);

			final ParkhausItemVO child = selectedItem;

			// The remaining setup waits for the animation's end, and isAdded stops it if the
			// fragment was removed in the meantime.
			AnimationUtil.slideInContent(getActivity(), globalContainer, new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(final Animation animation) {
					globalContainer.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(final Animation animation) { }

				@Override
				public void onAnimationEnd(final Animation animation) {
					if (!isAdded()) {
						return;
					}
					if (loadView != null) {
						loadView.setVisibility(View.GONE);
					}

					initList(list);

					if (child.getMapConfig() != null) {
						mapConfig = child.getMapConfig();
					}

					initMap();

					// Only a tablet in landscape gets the five-box sidebar; every other case gets
					// the tile grid.
					if (getActivity().getResources().getBoolean(R.bool.isTablet)

							&& getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

						final LinearLayout sidebarWrapper = (LinearLayout) m_view.findViewById(R.id.secondContentWrapper);
						sidebarWrapper.setVisibility(View.VISIBLE);
						VerkehrsSidebarView.createSidebar(sidebarWrapper, getActivity(), ParkhausDetailFragment.this, true,

								new VerkehrsSidebarView.Boxes[] {

								VerkehrsSidebarView.Boxes.PARKHAEUSER,

								VerkehrsSidebarView.Boxes.STAUPILOT,

								VerkehrsSidebarView.Boxes.BLITZER,

								VerkehrsSidebarView.Boxes.SCHULAUSFAELLE,

								VerkehrsSidebarView.Boxes.FLUGPLAN

								});
					} else {
						initKacheln();
					}
				}
			});
		}
	}

	/**
	 * Uses the first content entry, or "" when there is none. HTML that SpannableHelper flags is
	 * shown in the WebView with the CSS in its head; any other HTML goes through Html.fromHtml
	 * into the trimmed TextView. Only one of the two views is made visible.
	 */
	private void initParkhausTeaser(final ParkhausItemVO selectedItem) {
		// div.parkhausTeaserText
		final TextView tv = (TextView) m_view.findViewById(R.id.parkhausTeaserTextTV);

		// div.parkhausTeaserWV
		final WebView wv = (WebView) m_view.findViewById(R.id.parkhausTeaserTextWV);

		String content = "";
		final String css = m_style.getStyles();

		if(selectedItem.getContent().size() > 0) {
			content = selectedItem.getContent().get(0).getContent();
		}

		if (SpannableHelper.containsIllegalTags(content)) {

			wv.setWebViewClient(webViewClient);

			wv.loadData(css + content, "text/html; charset=UTF-8", null);

			final StringBuilder html = new StringBuilder();
			html.append("<html><head>");
			html.append(css);
			html.append("</head><body style=\"margin:5px\">");
			html.append(content);
			html.append("</body></html>");

			wv.loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null);

			wv.setVisibility(View.VISIBLE);
		} else {
			tv.setText(SpannableHelper.trim(Html.fromHtml(content)));

			tv.setVisibility(View.VISIBLE);
		}


		// social Media
		initSocialMedia(selectedItem);

	}

	/**
	 * The title is the teaser title string, a space, and the item name passed through
	 * interceptHeadlineByTarget.
	 */
	private void initParkhausInfoTitleView(final ParkhausItemVO selectedItem) {
		((TextView) m_view.findViewById(R.id.parkhausTitle)).setText(m_activity.getResources().getString(R.string.parkhaus_detail_teaserTitle) + " " + interceptHeadlineByTarget(selectedItem.getName()));
	}

	/**
	 * Replaces m_facilities with the facilities of all areas, in area order; for example, areas
	 * with 3 and 2 facilities give 5 entries.
	 */
	private void initItemList(final ParkhausItemVO selectedItem) {
		final LinearLayout wrapper = (LinearLayout) m_view.findViewById(R.id.parkhausAreaWrapper);
		final List<AreaVO> areas = selectedItem.getAreas();

		final ParkhausZiehharmonikaView parkhaus_ziehharmonika_box = new ParkhausZiehharmonikaView(m_activity, m_inflater, areas);

		m_facilities  = new ArrayList<>();
		for(AreaVO area : areas){
			m_facilities.addAll(area.getFacilities());
		}

		wrapper.addView(parkhaus_ziehharmonika_box);
	}

	/**
	 * Adds one row per item. Each row but the last gets a 1-pixel bottom margin, and the last
	 * hides its dotted line; with 3 items, rows 0 and 1 get the margin and row 2 loses the line.
	 */
	private void initList(final List<ParkhausItemVO> list) {
		final LinearLayout wrapper = (LinearLayout) m_view.findViewById(R.id.parkhausItemWrapper);

		for (int i = 0; i < list.size(); i++) {
			final ParkhausItemVO item = list.get(i);

			// Because it is inflated without a parent, the row gets its layout params set in code
			// below.
			final View cell = m_inflater.inflate(R.layout.verkehr_parkhaus_item, null);

			final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			if (i < list.size() - 1) {
				params.setMargins(0, 0, 0, 1);
			} else {

				// remove dotted line
				cell.findViewById(R.id.dottedLine).setVisibility(View.GONE);

			}
			cell.setLayoutParams(params);

			// A tap opens a new detail fragment for that row's key through the fragment
			// controller; nothing happens when there is no controller.
			cell.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {

					final ParkhausDetailFragment detail = new ParkhausDetailFragment();

					final Bundle bundle = new Bundle();
					bundle.putString("CHILD", item.getKey());
					detail.setArguments(bundle);

					final IFragmentController fragmentController = getFragmentController();
					if (fragmentController != null) {
						fragmentController.createFragment(detail, true);
					}
				}
			});

			// Title
			((TextView) cell.findViewById(R.id.parkhausTitle)).setText(item.getName());

			// Percentage
			final TextView percentage = ((TextView) cell.findViewById(R.id.parkhausPercentage));
			percentage.setTypeface(FontUtil.getRobotoBoldFont(m_activity));
			percentage.setText(item.getPercentage() + "%");
			// The percent text takes its color from getColorResourceByValue, for example 12
			// becomes "12%" in the medium color.
			percentage.setTextColor(getColorResourceByValue(item.getPercentage()));

			// Content Textview
			((TextView) cell.findViewById(R.id.parkhausContent)).setTypeface(FontUtil.getRobotoFont(m_activity));

			wrapper.addView(cell);
		}

	}

	private void initKacheln() {

		final RelativeLayout wrapper = (RelativeLayout) m_view.findViewById(R.id.staupilotVerkehrKachelWrapper);

		final TrafficTileGridView gridView = new TrafficTileGridView(m_activity);
		gridView.initAllTiles();

		wrapper.addView(gridView);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		m_activity = null;
		// Drops the view references so a retained instance does not hold the old view;
		// onCreateView sets them again.
		m_view = null;
	}

	/**
	 * Adds the map fragment to its container only while no map exists yet. The async callback then
	 * places the markers and sets the camera; the info-window listener is set in both paths.
	 */
	private void initMap() {



		TextView mapTitle = (TextView) m_view.findViewById(R.id.parkhaus_map_title);
		mapTitle.setTypeface(FontUtil.getGroteskFont(m_activity));

		if(temporarySupportMapFragment == null) {
			temporarySupportMapFragment = new SupportMapFragment();
			temporarySupportMapFragment.setRetainInstance(true);
		}

		if (temporarySupportMapFragment != null) {

			if (googleMapInstance == null) {
				final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
				transaction.replace(R.id.rl_parkhaeuser_map_container, temporarySupportMapFragment);
				transaction.commit();
				// Runs the replace at once, so the map fragment is attached before getMapAsync and
				// getView are called on it.
				getChildFragmentManager().executePendingTransactions();
				temporarySupportMapFragment.getMapAsync(new OnMapReadyCallback() {
					@Override
					public void onMapReady(GoogleMap googleMap) {
						googleMapInstance = googleMap;

						// Sets the listener as soon as the map exists, since the call at the end
						// of initMap found no map on the first pass.
						setNavigationOnInfoWindowClick();

						if(googleMapView == null){
							googleMapView = temporarySupportMapFragment.getView();
						}

						if (googleMapInstance == null || googleMapView == null) {
							return;
						}

						// Every marker position goes into this builder. The Observable below emits
						// each facility of m_facilities in turn, and flatMap with Pair::new pairs
						// each facility with its LatLng, which Double.valueOf parses from strings
						// and which throws NumberFormatException on non-numeric text.
						final LatLngBounds.Builder latLngBounds = new LatLngBounds.Builder();

						//Create Markers
						Observable<FacilityVO> facilityVOObservable = Observable.create(subscriber -> {
							for (FacilityVO facilityVO : m_facilities) {
								subscriber.onNext(facilityVO);
							}
						});

						facilityVOObservable.flatMap(facilityVO -> Observable.just(new LatLng(Double.valueOf(facilityVO.getLat()), Double.valueOf(facilityVO.getLng()))), Pair::new)
								.map(facilityLatLngPair -> googleMapInstance.addMarker(new MarkerOptions()
										.position(facilityLatLngPair.second)
										.title(facilityLatLngPair.first.getName())
										.snippet(getString(R.string.parkhaus_map_tooltipp))
										.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_parking))))
								.subscribe(marker -> {
									// Adds the new marker's position to the bounds used when the
									// camera is set.
									latLngBounds.include(marker.getPosition());

									// Add a global layout listener
									if (googleMapView.getViewTreeObserver().isAlive()) {
										// Adds one layout listener per marker. Each one removes
										// itself after its first call, and then builds the bounds
										// from the positions collected up to that point.
										googleMapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

											@SuppressLint("NewApi")
											@Override
											public void onGlobalLayout() {
												final LatLngBounds mapBounds = latLngBounds.build();
												OnGlobalLayoutUtil.removeOnGlobalLayoutListener(googleMapView, this);

												final CameraUpdate updateBounds;
												// Both updates fit the bounds, with 10 and 50 pixels
												// of padding.
												final CameraUpdate updateBoundsDefaultZoom = CameraUpdateFactory.newLatLngBounds(mapBounds, 10);
												final CameraUpdate updateBoundsDefaultPadding = CameraUpdateFactory.newLatLngBounds(mapBounds, 50);

												// The config center and zoom are used only when the
												// zoom is not -1 and lat and lng are non-empty;
												// otherwise the animation goes to the bounds with
												// 10-pixel padding.
												if (mapConfig != null && mapConfig.getZoom() != -1 && !mapConfig.getLat().isEmpty() && !mapConfig.getLng().isEmpty()) {
													updateBounds = CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(mapConfig.getLat()), Double.valueOf(mapConfig.getLng())), mapConfig.getZoom());
												} else {
													updateBounds = updateBoundsDefaultZoom;
												}

												// The camera first jumps to the bounds with 50-pixel
												// padding and then animates to the chosen update.
												googleMapInstance.moveCamera(updateBoundsDefaultPadding);
												googleMapInstance.animateCamera(updateBounds);

												final UiSettings settings = googleMapInstance.getUiSettings();
												if (settings != null) {
													settings.setAllGesturesEnabled(true);
													settings.setCompassEnabled(true);
													settings.setZoomControlsEnabled(true);
												}
												googleMapInstance.setTrafficEnabled(true);
											}
										});
									}
								});
					}
				});
			}

			// Also covers a map that existed before this call, when the async branch is skipped.
			setNavigationOnInfoWindowClick();
		}
	}

	/** A tap on a marker's info window starts navigation to it, once the map is there. */
	private void setNavigationOnInfoWindowClick() {
		// Builds a navigation URI from the marker; a marker at 53.5, 10.0 gives
		// "google.navigation:ll=53.5,10.0&mode=d". When no app resolves the intent, a toast is
		// shown instead.
		if (googleMapInstance != null) {
			googleMapInstance.setOnInfoWindowClickListener(marker -> {
				final Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse("google.navigation:ll=" + marker.getPosition().latitude + "," + marker.getPosition().longitude + "&mode=d"));
				if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
					getActivity().startActivity(intent);
				} else {
					Toast.makeText(m_activity, R.string.navigation_not_possible, Toast.LENGTH_LONG).show();
				}

			});
		}
	}

	/**
	 * Uses only the first content entry's social data, and returns early when there is no content
	 * or no social data.
	 */
	private void initSocialMedia(final ParkhausItemVO selectedItem) {
		if (selectedItem.getContent().isEmpty()) {
			return;
		}
		final ContentVO contentVO = selectedItem.getContent().get(0);
		if(contentVO.getSocial() == null) {
			return;
		}

    final FrameLayout socialMediaView = (FrameLayout) m_view.findViewById(R.id.social_media_container);
		initSocialMedia(socialMediaView, contentVO.getSocial());
	}

	/**
	 * A value of 20 or more is high, 5 to 19 is medium and anything lower is low; for example, 12
	 * gives medium and 4 gives low.
	 */
	private int getColorResourceByValue(int percentage) {
		int resColor;
		if (percentage >= 20) {
			resColor = R.color.percentage_high;
		}
		else if (percentage >= 5) {
			resColor = R.color.percentage_medium;
		}
		else {
			resColor = R.color.percentage_low;
		}

		return getResources().getColor(resColor);
	}

	/**
	 * Result of the download; either field may be null if its DAO gave nothing.
	 */
	private class DataHolder {
		public CssVO css;
		public ParkhausVO parkhaeuser;
	}

	@Override
	public View getConfigurationView() {
		// Inflates a new settings view on each call and wires its complete button.
		configView = m_inflater.inflate(R.layout.layout_parkhaus_config, null);

		connectClickListener(configView.findViewById(R.id.tv_parkhaus_config_complete), mGlobal_OnClickConfigureCompleteListener);

		RadioGroup group = (RadioGroup)configView.findViewById(R.id.rg_parkhaus_config_cities);
		// Removes any children from the layout, so the group holds only the buttons built below.
		group.removeAllViews();

		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
				RadioGroup.LayoutParams.MATCH_PARENT,
				RadioGroup.LayoutParams.WRAP_CONTENT);

		// Top margin of 15 dp in pixels, rounded: at density 2.0 it is 15 * 2 + 0.5 = 30.5, cast
		// to 30.
		params.setMargins(0, (int)(15 * m_activity.getApplicationContext().getResources().getDisplayMetrics().density + 0.5f), 0, 0);

		// Without data the loop gets an empty list and the group stays empty.
		for (ParkhausItemVO city : parkhaeuser != null ? parkhaeuser.getList() : new ArrayList<ParkhausItemVO>()) {
			String label = city.getName();
			String val = city.getKey();

			RadioButton radioButton = (RadioButton)m_inflater.inflate(R.layout.template_configuration_radiobutton, null);
			radioButton.setLayoutParams(params);
			radioButton.setId(findUnusedId(group));
			radioButton.setText(label);
			// The tag holds the item key; updateConfigGui finds the button by this tag, and the
			// complete listener reads it back.
			radioButton.setTag(val);
			radioButton.setChecked(false);

			group.addView(radioButton);
		}

		updateConfigGui();

		GlobalTracker.gaTrackEvent(getActivity(), R.string.ga_category_settings, R.string.ga_action_settings_parking);

		if(!mShowConfigMenu){
			GlobalTracker.szmTrackEvent(getActivity(), R.string.ga_screen_parking);
		}

		return configView;
	}

	/**
	 * Checks the button whose tag equals mSelectedCity; an empty selection, or a key with no
	 * button, leaves nothing checked.
	 */
	private void updateConfigGui() {
		RadioGroup group = (RadioGroup)configView.findViewById(R.id.rg_parkhaus_config_cities);
		if (!mSelectedCity.equals("")) {
			RadioButton sel = (RadioButton)group.findViewWithTag(mSelectedCity);
			if (sel != null) {
				group.check(sel.getId());
			}
		}
	}

	/**
	 * Reads the checked button's tag as the new city, or "" when none is checked, then stores it,
	 * hides the option view and ends config mode.
	 */
	final View.OnClickListener mGlobal_OnClickConfigureCompleteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final RadioGroup rgStaupilotRoads = (RadioGroup) configView.findViewById(R.id.rg_parkhaus_config_cities);
			int radioButtonID = rgStaupilotRoads.getCheckedRadioButtonId();
			// RadioGroup returns -1 when no button is checked, which sends the code to the branch
			// that clears the selection.
			if(radioButtonID > 0){
				RadioButton radioButton  = (RadioButton)configView.findViewById(radioButtonID);

				if (radioButton != null && radioButton.getTag() != null) {
					Object radioTag = radioButton.getTag();
					mSelectedCity = radioTag.toString();
				}
			} else {
				mSelectedCity = "";
			}

			mConfig.setSelectedCity(mSelectedCity);
			mConfig.store();

			if (mOptionView != null) {
				mOptionView.hideOptionView();
			}
			configurationViewCloseNotification();
		}
	};

	@Override
	public void setOptionView(IMenuOptionView menuView) {
		mOptionView = menuView;
	}

	@Override
	public boolean isOptionIconVisible() {
		return true;
	}

	@Override
	public void configurationViewCloseNotification() {
		// Leaves config mode, so a later getConfigurationView call sends the szm event again.
		setShowConfigMenu(false);
	}

	@Override
	public void updateGuiAfterConfigChange() {
		// Not used in this Fragment
	}


	/*
	 * ##############################################################################
	 * Background Threading to download Data
	 * #
	 */

	private class DownloadFilesTaskCallbacks implements IAsyncDownloadTaskCallbacks<Void, DataHolder> {

		@Override
		public DataHolder loadDataInBackground(boolean isFinalReturn,Void... params) {

			// Returns null when the fragment has lost its activity, and updateGuiForData then does
			// nothing.
			final Context context = getActivity();
			if (context == null) {
				return null;
			}
			final boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);

			final CssDAO cssDAO = new CssDAO(context, isTablet, isFinalReturn);
			final ParkhaeuserDAO parkhaeuserDAO = new ParkhaeuserDAO(context, m_child, isTablet);

			DataHolder holder = new DataHolder();

			// Items are loaded before CSS; either one may come back null.
			holder.parkhaeuser = parkhaeuserDAO.getData();
			holder.css = cssDAO.getData();

			return holder;
		}

		@Override
		public String getProgressText() {
			return null;
		}



		@Override
		public void updateGuiForData(final DataHolder data) {
			// Nothing is shown for a null result or a fragment that is no longer added.
			if (data == null || !isAdded()) {
				return;
			}

			// A null field keeps the value from an earlier load; the error page appears only when
			// either value is still missing.
			if (data.css != null) {
				m_style = data.css;
			}
			if (data.parkhaeuser != null) {
				parkhaeuser = data.parkhaeuser;
			}

			if (m_style != null && parkhaeuser != null) {
				init();
			} else {
				displayErrorPage();
			}
		}

		@Override
		public void onFailed() {
			// A failed download shows the error page, whatever data is already held.
			displayErrorPage();
		}

	}

}
