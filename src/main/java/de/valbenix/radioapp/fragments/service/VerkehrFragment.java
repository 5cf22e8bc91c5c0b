/*
 * Builds the traffic overview screen in onCreateView. It hands wrapper layouts, item layouts and
 * the inflater to download-task objects for the Staupilot and Blitzer boxes; on devices other than
 * landscape tablets it also does this for the car-park and school-closure boxes and adds a tile
 * grid. It then loads the banner and starts the content animation. After the animation, landscape
 * tablets get a sidebar and the banner is made visible. Taps on views with a non-empty tag open
 * the fragment named by that tag through the fragment controller.
 */
package de.valbenix.radioapp.fragments.service;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.IFragmentController;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.advertisement.AdController;
import de.valbenix.radioapp.advertisement.banner.BannerFrameView;
import de.valbenix.radioapp.fragments.BaseTypefacedFragment;
import de.valbenix.radioapp.fragments.MenuFragment;
import de.valbenix.radioapp.fragments.service.VerkehrsSidebarView.Boxes;
import de.valbenix.radioapp.fragments.service.data.BlitzerDownloadContentTask;
import de.valbenix.radioapp.fragments.service.data.ParkhaeuserDownloadContentTask;
import de.valbenix.radioapp.fragments.service.data.SchulausfaelleDownloadTask;
import de.valbenix.radioapp.fragments.service.data.StaupilotDownloadContentTask;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.view.tile.TrafficTileGridView;

/**
 * Verkehrsbereich
 */
public class VerkehrFragment extends BaseTypefacedFragment implements View.OnClickListener {

	private View m_view;
	private LayoutInflater m_inflater;
	private Context m_context;

	/**
	 * Count handed to the Staupilot and Blitzer download tasks.
	 */
	private int amountOfItems = 3;

	private final String TAG_FLUGPLAN = "flightdata";
	private final String TAG_STAUCAMS = "cctvcameras";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained instance; the view-bound m_view is cleared in onDestroyView.
		setRetainInstance(true);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The breadcrumb is rebuilt on each start with the single service label, and the cast
		// requires a MainActivity host.
		MenuFragment menu = ((MainActivity) getActivity()).getMenu();
		if (menu != null) {
			menu.clearBreadCrumb();
			menu.addItemToBreadCrumb(R.string.breadcrumb_label_service);
			menu.showBreadCrumb();
		}

		AdController.getInstance().preloadBackNavigationAd(getActivity(), R.string.ad_traffic);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		m_view = inflater.inflate(R.layout.fragment_verkehr_overview, container, false);
		m_inflater = inflater;
		m_context = getActivity();

		initGui();

		GlobalTracker.gaTrackScreen(getActivity(), R.string.ga_screen_traffic);
		GlobalTracker.szmTrackEvent(getActivity(), R.string.ga_screen_traffic);
		return m_view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Resource: Cleanup
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropped with the view; onCreateView assigns it again when the view is recreated.
		m_view = null;
	}

	protected boolean isTabletLand() {
		// Read anew on every call, so the current orientation decides each check in initContent,
		// initGui and onFinishedContentAnimation.
		return getActivity().getResources().getBoolean(R.bool.isTablet) && getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	private void initGui() {
		RelativeLayout loadView = (RelativeLayout) m_view.findViewById(R.id.fragmentVerkehrOverviewLoadingScreen);
		ScrollView content = (ScrollView) m_view.findViewById(R.id.fragmentVerkehrOverviewContentWrapper);

		// Content tasks are created before the tiles and the banner, and all of them before the
		// animation starts.
		initContent();

		if (!isTabletLand()) {
			initTiles();
		}

		loadBanners();

		startContentAnimation(m_view, loadView);
	}

	@Override
	protected void onFinishedContentAnimation() {
		super.onFinishedContentAnimation();
		// The animation can end after the view was destroyed; m_view is then null and nothing is
		// done.
		if (!isAdded() || m_view == null)
			return;
		// The sidebar is built only after the animation and only on landscape tablets, where
		// initContent skipped the car-park and school boxes and initGui skipped the tiles.
		if (isTabletLand())
			initSidebar();
		showBanners();
	}

	protected void loadBanners() {
		BannerFrameView bannerView = (BannerFrameView) m_view.findViewById(R.id.banner_frame_view1);
		if (bannerView != null) {
			bannerView.setAdvertisementCategory(R.string.ad_traffic);
			bannerView.load(m_context, false);
		}
	}

	protected void showBanners() {
		BannerFrameView bannerView = (BannerFrameView) m_view.findViewById(R.id.banner_frame_view1);
		if (bannerView != null) {
			bannerView.updateAutomaticVisibility(true);
		}
	}

	private void initContent() {
		/**
		 * Content-Boxen befuellen
		 */

		LinearLayout mainContentWrapper = (LinearLayout) m_view.findViewById(R.id.staupilotWrapper);
		// The tasks are only constructed here with their target wrapper, and the created objects
		// are not kept.
		new StaupilotDownloadContentTask(m_context, mainContentWrapper, m_inflater, R.layout.verkehr_view_staupilot, R.layout.verkehr_staupilot_item, amountOfItems);

		mainContentWrapper = (LinearLayout) m_view.findViewById(R.id.blitzerWrapper);
		new BlitzerDownloadContentTask(m_context, mainContentWrapper, m_inflater, R.layout.verkehr_view_blitzer, R.layout.verkehr_blitzer_item, amountOfItems);

		if (!isTabletLand()) {
			mainContentWrapper = (LinearLayout) m_view.findViewById(R.id.parkhaeuserWrapper);
			new ParkhaeuserDownloadContentTask(m_context, mainContentWrapper, m_inflater, R.layout.layout_box_parkhaueser);

			mainContentWrapper = (LinearLayout) m_view.findViewById(R.id.schulausfaelleWrapper);
			new SchulausfaelleDownloadTask(m_context, mainContentWrapper, m_inflater, R.layout.verkehr_view_schulausfaelle);
		}

	}

	/**
	 * Wird nur fuer Tablets verwendet
	 */
	private void initSidebar() {
		LinearLayout sidebarView = (LinearLayout) m_view.findViewById(R.id.secondContentWrapper);
		sidebarView.setVisibility(View.VISIBLE);
		// Boxes shown on the tablet sidebar, including the car-park and school boxes that
		// initContent leaves out in this mode.
		Boxes[] boxes = { Boxes.STAUCAMS, Boxes.PARKHAEUSER, Boxes.SCHULAUSFAELLE, Boxes.FLUGPLAN };
		VerkehrsSidebarView.createSidebar(sidebarView, m_context, this, true, boxes);
	}

	private void initTiles() {
		TrafficTileGridView trafficTileGridView = new TrafficTileGridView(getActivity());
		trafficTileGridView.initTrafficOverviewTiles();
		LinearLayout tileLayout = (LinearLayout) m_view.findViewById(R.id.kachelWrapper);
		// Clears the wrapper first so it holds only the new grid.
		tileLayout.removeAllViews();
		tileLayout.addView(trafficTileGridView);
	}
	

	@Override
	public void onClick(View v) {
		// Null or empty tags are ignored. Otherwise the tag string names the fragment to create,
		// and nothing happens when there is no controller.
		String tag = v.getTag() != null ? v.getTag().toString() : null;
		if (tag != null && !tag.equals("")) {
			IFragmentController controller = getFragmentController();
			if(controller != null){						
				controller.createFragmentByName(tag, null, true);
			}
		}
	}

}
