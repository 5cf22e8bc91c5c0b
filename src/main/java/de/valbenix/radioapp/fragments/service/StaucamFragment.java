/*
 * Shows the traffic-camera screen. Each onStart runs an AsyncDownloadTask whose callbacks load
 * StaucamVO items through StaucamDAO in the background, store them in the StaucamStore singleton
 * and call updateGui, or show the error page when loading fails or yields null. updateGui reads
 * the stored list. On a landscape tablet it fills a three-column table of camera tiles and adds a
 * sidebar; elsewhere it builds an image slider, a camera spinner bound to it, a notice and a tile
 * grid. A tile tap opens one enlarged camera image, tracked by isBigCamOpen, until the overlay is
 * tapped. Because the instance is retained, onDestroyView clears the view references and they are
 * rebuilt with the next view.
 */
package de.valbenix.radioapp.fragments.service;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.IMainActivity;
import de.valbenix.radioapp.adapter.imagepager.ImagePagerAdapter;
import de.valbenix.radioapp.adapter.imagepager.ImagePagerItemList;
import de.valbenix.radioapp.advertisement.AdController;
import de.valbenix.radioapp.advertisement.banner.BannerFrameView;
import de.valbenix.radioapp.fragments.BaseTypefacedFragment;
import de.valbenix.radioapp.fragments.IMenuFragment;
import de.valbenix.radioapp.fragments.service.VerkehrsSidebarView.Boxes;
import de.valbenix.radioapp.model.breadcrumb.BreadCrumbItemVO;
import de.valbenix.radioapp.model.traffic.StaucamVO;
import de.valbenix.radioapp.model.traffic.dao.StaucamDAO;
import de.valbenix.radioapp.model.traffic.dao.StaucamStore;
import de.valbenix.radioapp.network.AsyncDownloadTask;
import de.valbenix.radioapp.network.DownloadImageAsyncHelper;
import de.valbenix.radioapp.network.IAsyncDownloadTaskCallbacks;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.FontUtil;
import de.valbenix.radioapp.util.OnGlobalLayoutUtil;
import de.valbenix.radioapp.util.SmartLink;
import de.valbenix.radioapp.util.TypefacedArrayAdapter;
import de.valbenix.radioapp.view.StaucamSpinner;
import de.valbenix.radioapp.view.pager.InfinitePagerAdapter;
import de.valbenix.radioapp.view.pager.PagerContainer;
import de.valbenix.radioapp.view.tile.BaseTrafficTileGridView;
import de.valbenix.radioapp.view.tile.TrafficTileGridView;

import java.util.ArrayList;
import java.util.List;

public class StaucamFragment extends BaseTypefacedFragment {

	private static final String TAG = "StaucamFragment";

	/**
	 * Null until the slider is built. initStaucamImageSlider builds only while this is null, and
	 * onDestroyView resets it so a recreated view gets a new slider.
	 */
	private PagerContainer pagerContainer = null;
	private View rootView;
	private View globalContainer = null;
	private View loadView = null;
	private LinearLayout paginaContainer;
	/**
	 * Number of cameras the slider holds; each gets one page indicator.
	 */
	private int realCountItems;
	private LayoutInflater inflater;
	private ViewPager viewPager;
	/**
	 * True while the enlarged camera overlay is shown. Tile taps are ignored until a tap on the
	 * overlay sets it back to false.
	 */
	private boolean isBigCamOpen = false;
	/**
	 * Camera titles in store-list order, filled by initStaucamImageSlider and used as spinner
	 * entries, so a spinner position equals a list index.
	 */
	private List<String> staucamNameList;
	private boolean hasStarted = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance is retained across configuration changes, so fields such as staucamNameList
		// outlive the view; only view references are reset in onDestroyView.
		setRetainInstance(true);
		IMenuFragment menu = ((IMainActivity) getActivity()).getMenu();
		if (menu != null) {
			updateBreadCrumb();
			menu.showBreadCrumb();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		updateBreadCrumb();
		// A new download runs on every start, and its callbacks act only while the fragment is
		// still added.
		AsyncDownloadTask<Void, Void, List<StaucamVO>> getContentTask = new AsyncDownloadTask<Void, Void, List<StaucamVO>>(getActivity(), new DownloadFilesTaskCallbacks());
		getContentTask.execute();

		AdController.getInstance().preloadBackNavigationAd(getActivity(), R.string.ad_jam_camera);
	}

	private void updateBreadCrumb() {
		IMenuFragment menu = ((IMainActivity) getActivity()).getMenu();
		if (menu != null) {
			menu.clearBreadCrumb();
			SmartLink smartLink = new SmartLink.Builder().setPageID("verkehr").build();
			menu.addItemToBreadCrumb(new BreadCrumbItemVO(getString(R.string.breadcrumb_label_service), smartLink));
			menu.addItemToBreadCrumb(R.string.breadcrumb_label_cctvcameras);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		rootView = null;
		pagerContainer = null;
		viewPager = null;
		isBigCamOpen = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		rootView = inflater.inflate(R.layout.fragment_verkehr_staucam, null);
		if (getActivity() instanceof IMainActivity)
			((IMainActivity) getActivity()).disableNavigationSwipe(true);
		
		globalContainer = (View) rootView.findViewById(R.id.fragment_verkehr_staucam_sv_globalContainer);
		// Content stays hidden and the loading view stays shown until updateGui has data.
		globalContainer.setVisibility(View.GONE);

		loadView = rootView.findViewById(R.id.fragment_verkehr_staucam_sw_loadingScreen);
		loadView.setVisibility(View.VISIBLE);

		GlobalTracker.gaTrackScreen(getActivity(), R.string.ga_screen_jam_camera);
		GlobalTracker.szmTrackEvent(getActivity(), R.string.ga_screen_jam_camera);

		return rootView;
	}

	private class DownloadFilesTaskCallbacks implements IAsyncDownloadTaskCallbacks<Void, List<StaucamVO>> {

		@Override
		public String getProgressText() {
			return null;
		}

		@Override
		public void onFailed() {
			displayErrorPage();
		}

		@Override
		public List<StaucamVO> loadDataInBackground(boolean isCancelled, Void... parameters) {
			StaucamDAO dao = new StaucamDAO(getActivity(), false);
			return dao.getData();
		}

		@Override
		public void updateGuiForData(List<StaucamVO> data) {
			// The download can finish after the fragment was removed; the result is then dropped
			// and nothing is stored.
			if (!isAdded())
				return;

			if (data != null) {
				// Stored before updateGui, because updateGui and the init methods read the list
				// back from the store rather than from this parameter.
				StaucamStore.getInstance().setList(data);
				updateGui();
			} else {
				// Fehler
				displayErrorPage();
			}
		}
	}

	private void initStaucamImageSlider() {

		// Builds once per view; a later updateGui on the same view keeps the existing slider and
		// name list.
		if (pagerContainer == null) {
			ImagePagerItemList itemList = new ImagePagerItemList();
			itemList.setFolder("verkehr");
			List<StaucamVO> staucamList = StaucamStore.getInstance().getList();

			staucamNameList = new ArrayList<String>();

			for (int i = 0; i < staucamList.size(); i++) {
				StaucamVO item = staucamList.get(i);
				itemList.add(getCurrentImageName(item), item.getTitle(), item.getLocation());
				staucamNameList.add(item.getTitle());
			}

			pagerContainer = (PagerContainer) rootView.findViewById(R.id.pager_container);
			pagerContainer.setBackgroundResource(R.color.transparent);
			pagerContainer.setTrackingAction(R.string.ga_action_slider_jam_camera);
			pagerContainer.setTrackingLabel(R.string.ga_label_slider_jam_camera);
			pagerContainer.setScreenTrackingName(R.string.ga_screen_jam_camera);
			viewPager = pagerContainer.getViewPager();

			FragmentActivity activity = getActivity();
			// Slider width is the display width minus the left and right content margins, and the
			// height is that width times the fixed factor; for example, a width of 550 px gives a
			// height of 450 px.
			int width = activity.getWindowManager().getDefaultDisplay().getWidth() - getResources().getDimensionPixelSize(R.dimen.contentFragmentMarginLeftRight) * 2;
			viewPager.getLayoutParams().width = width;
			viewPager.getLayoutParams().height = (int) ((double) width * (double) 0.818181818181818181);

			ImagePagerAdapter adapter = new ImagePagerAdapter(activity, itemList, R.drawable.placeholder_staucam);

			InfinitePagerAdapter pagerAdapter = new InfinitePagerAdapter(adapter);

			viewPager.setAdapter(pagerAdapter);
			viewPager.setOffscreenPageLimit(2);
			viewPager.setPageMargin(15);
			viewPager.setClipChildren(false);
			paginaContainer = (LinearLayout) rootView.findViewById(R.id.paginaContainer);
			pagerContainer.setPaginaContainer(paginaContainer);

			// One indicator per real camera, not per page of the infinite adapter. Marking the
			// first one selected needs a non-empty list, which the check in updateGui ensures.
			realCountItems = pagerAdapter.getRealCount();
			for (int i = 0; i < realCountItems; i++) {
				ImageView imgView = new ImageView(activity);
				imgView.setImageResource(R.drawable.slider_page_indicator);
				imgView.setBackgroundResource(R.drawable.pagina_border);
				paginaContainer.addView(imgView);
			}
			paginaContainer.getChildAt(0).setSelected(true);

		}

	}

	private Uri getCurrentImageName(StaucamVO staucamVO) {
		return staucamVO.getCurrentImageName();
	}

	private void initStaucamSpinner() {
		StaucamSpinner spinner = (StaucamSpinner) rootView.findViewById(R.id.fragment_verkehr_staucam_cameraSpinner);
		// staucamNameList must already be filled, so this runs after initStaucamImageSlider.
		TypefacedArrayAdapter<String> adapter = new TypefacedArrayAdapter<String>(getActivity(), R.layout.verkehr_staucam_spinner_item, staucamNameList);
		adapter.setTypeface(FontUtil.getRobotoFont(getActivity()));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (!isAdded())
					return;

				// Jumps to the chosen camera without animation, then scrolls the containing
				// ScrollView to its top.
				ViewPager viewPager = pagerContainer.getViewPager();
				if (viewPager != null) {
					viewPager.setCurrentItem(position, false);
				}
				ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.fragment_verkehr_staucam_sv_globalContainer);
				if (scrollView != null) {
					scrollView.fullScroll(View.FOCUS_UP);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void initStaucamNotice() {
		TextView notice = (TextView) rootView.findViewById(R.id.fragment_verkehr_staucam_notice);
		notice.setTypeface(FontUtil.getRobotoFont(getActivity()));
		notice.setText(getResources().getString(R.string.staucam_notice));
	}

	private void initKachelView() {
		RelativeLayout wrapper = (RelativeLayout) rootView.findViewById(R.id.staupilotVerkehrKachelWrapper);

		if (getActivity() instanceof IMainActivity) {
			// Walks backwards so removing a child does not shift the indices still to be visited;
			// any earlier tile grid is replaced by a fresh one.
			for (int i = wrapper.getChildCount() - 1; i >= 0; i--) {
				if (wrapper.getChildAt(i) instanceof BaseTrafficTileGridView)
					wrapper.removeViewAt(i);
			}
			BaseTrafficTileGridView trafficTileGridView = new TrafficTileGridView(getActivity());
			trafficTileGridView.initAllTiles();
			wrapper.addView(trafficTileGridView);
		}
	}

	private void updateGui() {
		StaucamStore staucamStore = StaucamStore.getInstance();
		// With no cameras nothing is built and the loading view stays shown.
		if (staucamStore.getList() == null || staucamStore.getList().size() == 0) {
			// TODO Fehler
			return;
		}

		// INVISIBLE rather than GONE lets the content take part in layout while hidden, before
		// startContentAnimation receives it together with the loading view.
		globalContainer.setVisibility(View.INVISIBLE);

		// Landscape tablets get the three-column table and a sidebar. Every other device gets
		// slider, spinner, notice and tiles, in that order, since the spinner needs the slider's
		// name list.
		if (getActivity().getResources().getBoolean(R.bool.isTablet) && getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LinearLayout sidebarView = (LinearLayout) rootView.findViewById(R.id.secondContentWrapper);
			sidebarView.removeAllViews();
			sidebarView.setVisibility(View.VISIBLE);
			initStaucamList();
			createSidebarFromStaucam(sidebarView, getActivity(), this);
		} else {
			initStaucamImageSlider();
			initStaucamSpinner();
			initStaucamNotice();
			initKachelView();
		}

		// The banner is loaded here but made visible only in onFinishedContentAnimation.
		BannerFrameView bannerView = (BannerFrameView) globalContainer.findViewById(R.id.banner_frame_view1);
		if (bannerView != null) {
			bannerView.setAdvertisementCategory(R.string.ad_jam_camera);
			bannerView.load(getActivity(), false);
		}

		startContentAnimation(globalContainer, loadView);
	}

	private void createSidebarFromStaucam(ViewGroup sidebar, Context context, Fragment fragment) {
		Boxes[] boxes = { Boxes.STAUPILOT, Boxes.BLITZER, Boxes.PARKHAEUSER, Boxes.SCHULAUSFAELLE, Boxes.FLUGPLAN };
		VerkehrsSidebarView.createSidebar(sidebar, context, fragment, true, boxes);
	}

	@Override
	protected void onFinishedContentAnimation() {
		super.onFinishedContentAnimation();
		// The animation can end after the fragment was removed, and then the banner is left alone.
		if (!isAdded())
			return;

		BannerFrameView bannerView = (BannerFrameView) globalContainer.findViewById(R.id.banner_frame_view1);
		if (bannerView != null) {
			bannerView.updateAutomaticVisibility(true);
		}
	}

	protected void initStaucamList() {
		TableLayout tableLayout = (TableLayout) rootView.findViewById(R.id.tl_staucams);
		if (tableLayout == null)
			return;

		tableLayout.removeAllViews();

		List<StaucamVO> staucamList = StaucamStore.getInstance().getList();

		// Rows run from 0 to totalItems / 3 inclusive, and cells past the end get an empty
		// FrameLayout so every row keeps three weighted cells. With 7 cameras there are rows 0 to
		// 2: index 6 is a camera, and 7 and 8 are fillers.
		int numColumns = 3;
		int totalItems = staucamList.size();
		boolean lastItem = false;

		for (int i = 0; i <= totalItems / numColumns; i++) {
			TableRow tableRow = new TableRow(getActivity());

			for (int j = 0; j < numColumns; j++) {

				final int index = i * numColumns + j;

				// Becomes true at the row holding the last camera and is never reset. With 7
				// cameras it first holds at row 2 (2*3+3 = 9 >= 7), and that row's camera tile
				// loses its bottom padding.
				if ((i * numColumns) + numColumns >= totalItems) {
					lastItem = true;
				}

				final View view;
				if (index >= totalItems) {
					view = new FrameLayout(getActivity());
				} else {
					StaucamVO item = staucamList.get(index);
					view = inflater.inflate(R.layout.layout_verkehr_staucam_item, null);
					if (lastItem)
						view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), 0);
					final ImageView ivWebcam = (ImageView) view.findViewById(R.id.imageHolder);
					DownloadImageAsyncHelper.loadImageAsync(getActivity(), ivWebcam, getCurrentImageName(item), R.drawable.placeholder_staucam);
					ImageView imageView = ivWebcam;
					ViewTreeObserver viewTreeObserver = imageView.getViewTreeObserver();
					viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							// Removes itself first so it runs only once, then sets the image
							// height to its measured width, making the image square.
							OnGlobalLayoutUtil.removeOnGlobalLayoutListener(ivWebcam, this);

							int width = ivWebcam.getMeasuredWidth();
							ivWebcam.getLayoutParams().width = width;
							ivWebcam.getLayoutParams().height = width;
						}
					});

					TextView headline = (TextView) view.findViewById(R.id.staucam_item_headline);
					// The title is wrapped in bold tags; the location goes to Html.fromHtml as
					// given, so any markup in it is rendered.
					headline.setText(Html.fromHtml("<b>" + item.getTitle() + "</b>"));
					headline.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

					TextView subheadline = (TextView) view.findViewById(R.id.staucam_item_location);
					subheadline.setText(Html.fromHtml(item.getLocation()));
					subheadline.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

					// The click listener reads the camera back from this tag.
					view.setTag(item);

					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							if (v.getTag() != null) {
								// Only one enlarged camera at a time: this loads that camera's
								// current image into the overlay and shows it, and a tap on the
								// overlay hides it and clears the flag.
								if (!isBigCamOpen) {
									StaucamVO item = (StaucamVO) v.getTag();

									final View vContainer = rootView.findViewById(R.id.containerBigCam);
									ImageView bigImage = (ImageView) rootView.findViewById(R.id.imageHolderBigCam);
									DownloadImageAsyncHelper.loadImageAsync(getActivity(), bigImage, getCurrentImageName(item), R.drawable.placeholder_staucam);
									vContainer.setVisibility(View.VISIBLE);
									isBigCamOpen = true;

									vContainer.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											isBigCamOpen = false;
											vContainer.setVisibility(View.GONE);
										}
									});

									isBigCamOpen = true;
									vContainer.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											isBigCamOpen = false;
											vContainer.setVisibility(View.GONE);
										}
									});

								}

							}

						}
					});

				}

				tableRow.addView(view);
				// Width 0 with weight 1 splits the row into three equal columns; these TableRow
				// params exist only after addView to the row.
				TableRow.LayoutParams params = (TableRow.LayoutParams) view.getLayoutParams();
				params.column = j;
				params.weight = 1;
				params.width = 0;
				params.height = TableRow.LayoutParams.MATCH_PARENT;
				view.setLayoutParams(params);
			}
			tableLayout.addView(tableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
		}
	}
}
