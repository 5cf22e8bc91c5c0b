/*
 * Runs the home screen of tiles: a draggable grid of user-selected tiles, a teaser grid above it
 * and an optional Eilmeldungen ticker. On every resume it downloads tile data, hands it to the
 * BaseTileManager that the subclass supplies, then rebuilds the grid and fades the root view in,
 * or opens edit mode if edit mode was requested before the data arrived. Clicks first play
 * run-away animations, then open a smart link or a fragment through the fragment controller;
 * clicking the last grid child enters or leaves edit mode. The view stays invisible from creation
 * until a fade-in or edit mode shows it, and the static invisibleOnNextResume flag can keep it
 * hidden for one resume. View-bound fields, timers and managers are released in onDestroyView.
 */
package de.valbenix.radioapp.fragments.tile;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.FragmentCreateOptions;
import de.valbenix.radioapp.IFragmentController;
import de.valbenix.radioapp.IMainActivity;
import de.valbenix.radioapp.advertisement.AdController;
import de.valbenix.radioapp.configuration.HelpConfiguration;
import de.valbenix.radioapp.configuration.NotificationConfiguration;
import de.valbenix.radioapp.configuration.ParkhausConfiguration;
import de.valbenix.radioapp.configuration.RadioConfiguration;
import de.valbenix.radioapp.fragments.BaseFragment;
import de.valbenix.radioapp.fragments.IMenuOptionView;
import de.valbenix.radioapp.fragments.benachrichtigungen.UpdateNotificationSettingsTask;
import de.valbenix.radioapp.fragments.service.ParkhausDetailFragment;
import de.valbenix.radioapp.help.HelpManager;
import de.valbenix.radioapp.help.IHelpDecidable;
import de.valbenix.radioapp.help.model.HelpScreenCategoryVO;
import de.valbenix.radioapp.help.model.dao.HelpDAO;
import de.valbenix.radioapp.model.breadcrumb.BreadCrumbItemVO;
import de.valbenix.radioapp.model.eilmeldungen.EilmeldungenVO;
import de.valbenix.radioapp.model.tiles.TileVO;
import de.valbenix.radioapp.network.AsyncDownloadTask;
import de.valbenix.radioapp.network.client.ValbeNixClient;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.AnimationUtil;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.util.SimpleAnimationListener;
import de.valbenix.radioapp.util.SmartLink;
import de.valbenix.radioapp.view.dialog.NoConnectionDialog;
import de.valbenix.radioapp.view.draganddrop.DraggableGridView;
import de.valbenix.radioapp.view.draganddrop.OnDragListener;
import de.valbenix.radioapp.view.draganddrop.OnRearrangeListener;
import de.valbenix.radioapp.view.interfaces.ISupportsConfigurationView;
import de.valbenix.radioapp.view.tile.ITileReceiveLocation;
import de.valbenix.radioapp.view.tile.WebradioTileView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTileFragment extends BaseFragment implements ISupportsConfigurationView, IHelpDecidable {
	public static final String FRAGMENT_NAME = "BaseTileFragment";

	protected static final String TAG = "BaseTileFragment";

	/**
	 * Tracks whether onResume has already seen the current invisibleOnNextResume request;
	 * setInvisibleOnNextResume resets it so that a new request lasts through exactly one resume.
	 */
	private static boolean invisibleOnNextResumeExecuted = false;
	public static boolean invisibleOnNextResume;

	/**
	 * Read once by onCreateView and cleared by initHelpManager, so a forced help display applies
	 * only to the next view creation.
	 */
	public static boolean forceShowHelp = false;

	private DraggableGridView draggableGridView;
	private ViewGroup eilmeldungenContainer;

	private Handler handler;
	private View rootView;

	/**
	 * Set to true once updateGui's fade-in finishes.
	 */
	private boolean viewInitialized;
	private boolean rootViewVisible;
	private boolean isTileEditMode;
	private boolean isTablet;

	private TileAnimation tileAnimationManager;
	private EilmeldungenManager eilmeldungenManager;

	private GridLayout teaserGridLayout;

	/**
	 * At most one pending delay per timer: each new one cancels the previous, so only the latest
	 * drag end or tile click acts.
	 */
	private CountDownTimer rearRangeCountDownTimer;
	private CountDownTimer tileAnimCountDownTimer;

	private BaseTileManager baseTileManager;

	private HelpManager helpManager;

	private IMainActivity mainActivity;

	public static boolean isInvisibleOnNextResume() {
		return invisibleOnNextResume;
	}

	/**
	 * Example: a call with true resets the executed marker; the next onResume sets the marker and
	 * keeps the view hidden, and the resume after that clears both, so the request lasts through
	 * one resume.
	 */
	public static void setInvisibleOnNextResume(boolean invisibleOnNextResume, String caller) {
		Log.w(TAG, "setInvisibleOnNextResume " + invisibleOnNextResume + " / by " + caller);
		BaseTileFragment.invisibleOnNextResume = invisibleOnNextResume;
		invisibleOnNextResumeExecuted = false;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		GlobalTracker.gaTrackScreen(getActivity(), R.string.ga_screen_home);
		
		isTablet = getResources().getBoolean(R.bool.isTablet);
		handler = new Handler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		GlobalTracker.szmTrackEvent(getActivity(), R.string.ga_screen_home);

		rootView = inflater.inflate(R.layout.fragment_kachel, container, false);
		// The root stays invisible until updateGui's fade-in starts or edit mode opens, so the
		// grid is never shown half-built.
		updateRootViewVisible(false, "onCreateView");
		rootViewVisible = false;

		initUiReferences();
		// Must run after initUiReferences and before onViewCreated; the help manager is built
		// while the activity is attached and the view exists.
		helpManager = initHelpManager(forceShowHelp);
		return rootView;
	}

	/**
	 * Only shows or hides the root view and keeps rootViewVisible in step; it requires rootView to
	 * be non-null, so it must not run after onDestroyView.
	 */
	public void updateRootViewVisible(boolean visible, String logInfoCaller) {
		Log.i(TAG, "updateRootViewVisible = " + visible + " / logInfoCaller = " + logInfoCaller);
		if (visible) {
			rootView.setVisibility(View.VISIBLE);
		} else {
			rootView.setVisibility(View.INVISIBLE);
		}
		rootViewVisible = visible;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Order matters: the tile manager must exist first, because initTeaserLayout and
		// initEilmeldungenManager read its tile padding and the grid listeners call into it.
		initTileManager();
		initTeaserLayout();

		initTileAnimationManager();
		initEilmeldungenManager();

		initDraggableGridViewListeners();
	}

	private void initUiReferences() {
		teaserGridLayout = (GridLayout) rootView.findViewById(R.id.teaserGridlayout);
		draggableGridView = (DraggableGridView) rootView.findViewById(R.id.tiles_draggableGridView);
		eilmeldungenContainer = (ViewGroup) rootView.findViewById(R.id.eilmeldungenContainer);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// mainActivity is null when the host does not implement IMainActivity; every later use
		// checks for null. The load view shown here is hidden again by updateGui, by the
		// no-connection path or by edit mode.
		mainActivity =getActivity()instanceof IMainActivity ? (IMainActivity) getActivity(): null;
		if (mainActivity != null) {
			mainActivity.getMenu().maximizeMenubar();
			mainActivity.showLoadView();
		}
	}

	/**
	 * Teasers are opened straight away, with no run-away animation, unlike grid tiles.
	 */
	final BaseTileManager.OnTeaserClickListener onTeaserClickListener = new BaseTileManager.OnTeaserClickListener() {
		@Override
		public void onTeaserClick(final TileVO teaserModel) {
			if(teaserModel==null) return;

			final String breadCrumb = teaserModel.getBreadCrumb();
			final String trackingName = teaserModel.getTrackingName();
			GlobalTracker.gaTrackEvent(getActivity(), R.string.ga_category_home, R.string.ga_action_clickteaser, trackingName);

			trackTileClicked(teaserModel);

			// A smart link wins over the class name; otherwise the fragment is created by teaser
			// class name with a bundle holding the content URL, a one-item breadcrumb list and the
			// breadcrumb as screen tracking id.
			if (SmartLink.containSmartLink(teaserModel.getLink())) {
				openSmartLink(teaserModel.getLink());
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("URL", teaserModel.getClassContent());

				ArrayList<BreadCrumbItemVO> breadCrumbList = new ArrayList<>();
				breadCrumbList.add(new BreadCrumbItemVO(breadCrumb));

				bundle.putParcelableArrayList("BREADCRUMB_LIST", breadCrumbList);
				bundle.putString("SCREEN_TRACKING_ID", breadCrumb);
				
				openFragmentByTeaser(teaserModel.getClassName(), bundle);
			}
		}
	};

	private void initTileManager() {
		baseTileManager = getBaseTileManager();
		baseTileManager.setTablet(isTablet);

		baseTileManager.setDraggableGridView(draggableGridView);
		baseTileManager.setTeaserGridLayout(teaserGridLayout);
		baseTileManager.setOnTeaserClickListener(onTeaserClickListener);
	}

	/**
	 * Only the top padding is replaced, with the manager's tile padding; left, right and bottom
	 * keep their layout values.
	 */
	private void initTeaserLayout() {
		int padding = baseTileManager.getTilePadding(getActivity());
		teaserGridLayout.setPadding(teaserGridLayout.getPaddingLeft(), padding, teaserGridLayout.getPaddingRight(), teaserGridLayout.getPaddingBottom());
	}

	private void initTileAnimationManager() {
		tileAnimationManager = new TileAnimation();
		tileAnimationManager.setDraggableGridView(draggableGridView);
		tileAnimationManager.setEilmeldungenContainer(eilmeldungenContainer);
		tileAnimationManager.setTeaserViewGroup(teaserGridLayout);
	}

	/**
	 * The Eilmeldungen container is optional in the layout; without it eilmeldungenManager stays
	 * null and every later use checks for that.
	 */
	private void initEilmeldungenManager() {
		if (eilmeldungenContainer == null) {
			return;
		}

		eilmeldungenManager = new EilmeldungenManager(eilmeldungenContainer);
		int padding = baseTileManager.getTilePadding(getActivity());
		eilmeldungenManager.setTilePadding(padding);
		eilmeldungenManager.setOnEilmeldungenClickListener(onEilmedlungClickListener);
	}

	/**
	 * The touch listener returns false, so the grid still handles every event itself; the teaser
	 * grid only receives a mirrored copy.
	 */
	private void initDraggableGridViewListeners() {
		draggableGridView.setOnDragListener(onDragListener);
		draggableGridView.setOnRearrangeListener(onRearrangeListener);
		draggableGridView.setOnItemClickListener(onItemClickListener);

		//Touch eventbehandlung vom scrollview weiterleiten an eilmeldungen ticker
		draggableGridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (draggableGridView != null) {
					if (!draggableGridView.isCancelChildTouchEvent()) { //check ob event abgebrochen wurde
						if (teaserGridLayout != null) { //nur passieren lassen wenn TeaserView vorhanden ist
							// A copy is obtained and recycled so that the teaser grid's dispatch
							// cannot change the event the grid goes on to handle.
							MotionEvent copyEvent = MotionEvent.obtain(event);
							teaserGridLayout.dispatchTouchEvent(copyEvent);
							copyEvent.recycle();
						}
					}
				}
				return false;
			}
		});
	}

	/**
	 * Clicks are ignored in edit mode and when the link is null or empty; otherwise every tile
	 * runs away first and the link opens only when that animation ends.
	 */
	EilmeldungenPagerAdapter.OnEilmeldungClickListener onEilmedlungClickListener = new EilmeldungenPagerAdapter.OnEilmeldungClickListener() {
		@Override
		public void onEilmedungClick(final EilmeldungenVO eilmeldungenData) {
			if(eilmeldungenData==null) return;

			if (!isTileEditMode) {
				SimpleAnimationListener animationListener = new SimpleAnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						if (eilmeldungenData == null) return;

						String link = eilmeldungenData.getLink();
						if (link == null) return;

						if (SmartLink.containSmartLink(link)) {
							openSmartLink(link);
						} else {

							// A link without a smart link is read as category:pageId, for example
							// sport:42 opens category sport with article 42; a link without a
							// colon or with a non-numeric id throws inside the try and is only
							// logged.
							String splitByColon[] = link.split(":");
							try {
								int pageId = Integer.parseInt(splitByColon[1]);
								openNewsArticlePage(splitByColon[0], pageId);
							} catch (Exception exception) {
								Log.e(TAG, "parse pageId failed", exception);
							}
						}
					}
				};

				String link = eilmeldungenData.getLink();
				if (link == null || link.isEmpty()) {
					Log.w("KachelFragment", "Eilmendungen Link is null/empty");
					return;
				}

				if (tileAnimationManager != null) {
					tileAnimationManager.startAllRunAwayAnimation(getActivity(), null, animationListener);
				}
			} else {
				Log.w("KachelFragment", "Eilmeldungen Click IGNORED IN EDIT MODE");
			}
		}
	};

	private IMenuOptionView optionView = null;

	/**
	 * Animations are cleared while a tile is dragged and restarted one second after the drag ends;
	 * a new drag end cancels the pending restart.
	 */
	final OnDragListener onDragListener = new OnDragListener() {
		@Override
		public void onDragStart() {
			if (tileAnimationManager != null) tileAnimationManager.clearAllAnimation();
		}

		@Override
		public void onDragEnd() {
			if (rearRangeCountDownTimer != null) rearRangeCountDownTimer.cancel();

			// Interval equals the total time, so this acts as a one-shot one-second delay and
			// onTick does nothing.
			rearRangeCountDownTimer = new CountDownTimer(1000, 1000) {
				@Override
				public void onFinish() {
					if (tileAnimationManager != null) tileAnimationManager.restartAnimation();
				}

				@Override
				public void onTick(long millisUntilFinished) {
				}
			};
			rearRangeCountDownTimer.start();
		}
	};

	/**
	 * Returns the manager's answer on whether the move is accepted, or false when the manager has
	 * already been released.
	 */
	final OnRearrangeListener onRearrangeListener = new OnRearrangeListener() {
		@Override
		public boolean onRearrange(int oldIndex, int newIndex) {
			if (baseTileManager != null) {
				return baseTileManager.onRearrangeUserSelectedTiles(oldIndex, newIndex);
			}
			return false;
		}
	};

	final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View clickedView, final int index, long id) {

			// Webradio tiles bypass both modes and are passed to the activity's click handler,
			// without animation or tracking.
			if (clickedView instanceof WebradioTileView) {
				if (getActivity() instanceof IMainActivity) {
					((IMainActivity) getActivity()).onClick(clickedView);
				}
				return;
			}

			if (isTileEditMode) {
				onItemClickEditMode(clickedView, index);
			} else {
				onItemClickNormalMode(clickedView, index);
			}

		}

		// The last grid child is the edit-mode control: clicking it leaves edit mode. Any other
		// click toggles the tile's used state only if it is deletable, then redraws its corner as
		// check or add and tells the manager.
		private void onItemClickEditMode(View clickedView, int index) {
			int lastItemIndex = draggableGridView.getChildCount() - 1;

			if (index == lastItemIndex) {
				disableEditMode();
				if (getActivity() instanceof IMainActivity) {
					((IMainActivity) getActivity()).getMenu().hideBigBackButton();
				}
				return;
			}

			TileVO tileVO = (TileVO) clickedView.getTag();
			if(tileVO==null) return;

			if (tileVO.isDeletable()) {
				tileVO.setUsed(!tileVO.isUsed());
			}

			// The corner image and tracking event follow the tile's resulting state, so a tile
			// that is not deletable keeps its state but still gets its corner redrawn.
			ImageView corner = (ImageView) draggableGridView.getChildAt(index).findViewById(R.id.kachel_default_layout_iv_add_and_check_corner);
			if (tileVO.isUsed()) {
				corner.setImageResource(R.drawable.check_corner);

				GlobalTracker.gaTrackEvent(getActivity(), R.string.ga_category_home, R.string.ga_action_addteaser, tileVO.getHeadline());
			} else {
				corner.setImageResource(R.drawable.add_corner);

				GlobalTracker.gaTrackEvent(getActivity(), R.string.ga_category_home, R.string.ga_action_removeteaser, tileVO.getHeadline());
			}

			if (baseTileManager != null) {
				baseTileManager.setUseTile(tileVO);
			}
		}

		// All other tiles run away first; the clicked tile's own run-away carries the listener
		// that performs the click action.
		private void onItemClickNormalMode(View clickedView, final int index) {
			// Removes any click listener on the tile view before the animation.
			clickedView.setOnClickListener(null);

			if (tileAnimationManager != null) {
				tileAnimationManager.startAllRunAwayAnimation(getActivity(), clickedView); //wegloopen der anderen teaser/tiles mit listener

				Animation.AnimationListener animationListener = createOnItemClickAnimationListener(clickedView, index);
				tileAnimationManager.startRunAwayAnimation(getActivity(), clickedView, animationListener); //wegloopen der der angeklickten tile
			}
		}

		// Once the clicked tile's animation ends, waits a further 250 ms, then acts by index; if
		// the fragment is no longer added, nothing happens.
		private Animation.AnimationListener createOnItemClickAnimationListener(View clickedView, final int index) {
			return new SimpleAnimationListener() {
				@Override
				public void onAnimationEnd(Animation anim) {
					if (!isAdded()) {
						return;
					}

					if (tileAnimCountDownTimer != null) tileAnimCountDownTimer.cancel();

					tileAnimCountDownTimer = new CountDownTimer(250, 250) {
						@Override
						public void onTick(long millisUntilFinished) {

						}

						@Override
						public void onFinish() {
							// The last child opens edit mode; any other index is resolved through
							// the manager's user-selected tiles, then opened by smart link, by the
							// parking route when the class name is parking, or by tile id.
							int lastIndex = draggableGridView.getChildCount() - 1;

							if (index == lastIndex) {
								onStartEditTileClick();
							} else {
								if(baseTileManager==null) return;

								TileVO tileVO = baseTileManager.getUserSelectedTileByIndex(index);
								if(tileVO==null) return;

								if (SmartLink.containSmartLink(tileVO.getLink())) {
									openSmartLink(tileVO.getLink());

								} else if (tileVO.getClassName().equals("parking")) {
									onParkingTileClick();
								} else {
									openFragmentByTile(tileVO);
								}

								String trackingName = tileVO.getTrackingName();
								GlobalTracker.gaTrackEvent(getActivity(), R.string.ga_category_home, R.string.ga_action_clickteaser, trackingName);

								trackTileClicked(tileVO);
							}
						}
					};
					tileAnimCountDownTimer.start();
				}
			};
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		applyVisibilityOnStartOrResume();
	}

	@Override
	public void onResume() {
		super.onResume();
		// First resume after a request marks it as seen and keeps the flag; the second clears
		// both, so the view is hidden for exactly one resume.
		if (invisibleOnNextResumeExecuted) {
			invisibleOnNextResume = false;
			invisibleOnNextResumeExecuted = false;
		} else {
			invisibleOnNextResumeExecuted = true;
		}
		applyVisibilityOnStartOrResume();
		// Tile data is downloaded again on every resume, not only on first creation.
		startDownloadTask();
	}

	/**
	 * Only hides; showing is left to updateGui or edit mode. Edit mode is never hidden by this
	 * flag.
	 */
	private void applyVisibilityOnStartOrResume() {
		if (!isInEditMode()) {
			if (invisibleOnNextResume) {
				updateRootViewVisible(false, "applyVisibilityOnStartOrResume");
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// In edit mode the view, animations, ticker and load view are left as they are across the
		// pause.
		if (!isInEditMode()) {
			if (rootView != null) updateRootViewVisible(false, "onPause");

			if (tileAnimationManager != null) tileAnimationManager.clearAllAnimation();
			if (eilmeldungenManager != null) eilmeldungenManager.stopEilmeldungenTicker();
			if (mainActivity != null) mainActivity.hideLoadView();
		}

	}

	@Override
	public void onStop() {
		// The bottom ad container is cleared before the superclass stops.
		AdController.getInstance().clearBottomContainer();
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		clearHelp();

		if (tileAnimationManager != null) tileAnimationManager.clearAllAnimation();
		mainActivity = null;

		// Drops the pending 700 ms edit-mode runnable, which would otherwise call
		// updateRootViewVisible after rootView is set to null below.
		if (handler != null) handler.removeCallbacksAndMessages(null);
		rootView = null;

		if (draggableGridView != null) {
			draggableGridView.removeAllViews();
			draggableGridView.stopAll();
			draggableGridView = null;
		}

		if (eilmeldungenContainer != null) {
			eilmeldungenContainer.removeAllViews();
			eilmeldungenContainer.setVisibility(View.GONE);
			eilmeldungenContainer = null;
		}

		if (helpManager != null) {
			helpManager = null;
		}

		if (optionView != null) {
			optionView = null;
		}

		if (configView != null) {
			configView = null;
		}

		if (eilmeldungenManager != null) eilmeldungenManager.onDestroyView();

		if (rearRangeCountDownTimer != null) {
			rearRangeCountDownTimer.cancel();
			rearRangeCountDownTimer = null;
		}
		if (tileAnimCountDownTimer != null) {
			tileAnimCountDownTimer.cancel();
			tileAnimCountDownTimer = null;
		}

		if (baseTileManager != null) {
			baseTileManager.onDestroyView();
			baseTileManager = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler = null;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Runs the download on a background task and delivers the result to onTileDataLoaded; isTablet
	 * is captured in a final local for the anonymous task.
	 */
	private void startDownloadTask() {
		final boolean isTablet = getResources().getBoolean(R.bool.isTablet);

		new AsyncDownloadTask<>(getActivity(), new TileDownloadTask() {

			@Override
			public Context getContext() {
				return getActivity();
			}

			@Override
			public boolean isTablet() {
				return isTablet;
			}

			@Override
			public void updateGuiForData(TileDownloadTask.DownloadHolder downloadHolder) {
				onTileDataLoaded(downloadHolder);
			}
		}).execute();
	}

	private void onTileDataLoaded(TileDownloadTask.DownloadHolder downloadedData) {
		if (downloadedData == null) return;

		// Success needs both the content and the tile list; either being null counts as no
		// connection.
		boolean connectionSuccess = downloadedData.content != null && downloadedData.tileList != null;
		if (!connectionSuccess) {
			if (mainActivity != null) {
				mainActivity.hideLoadView();

				try {
					new NoConnectionDialog().show(getActivity().getSupportFragmentManager(), "no connection dialog");
				} catch (Exception e) {
					Log.e(TAG, "Unknown Exception: " + e.getMessage());
				}
			}
			return;
		}

		// The Eilmeldungen ticker is fetched from the same downloaded content before the tiles are
		// rebuilt.
		if (eilmeldungenManager != null)
			eilmeldungenManager.fetchNewsTickerIfContainActive(this, downloadedData.content);

		if (baseTileManager != null) {
			baseTileManager.setData(downloadedData);
			baseTileManager.updateOnDataChanged();
		}

		// An edit request made before the data arrived, through gotoEditMode, is carried out here.
		if (isInEditMode()) {
			openEditModeWithoutHideAnimation();
		} else {
			updateGui("onTileDataLoaded");
		}
	}

	/**
	 * If data is already loaded, edit mode opens at once; otherwise only the flag is set and
	 * onTileDataLoaded opens it when the download completes.
	 */
	public void gotoEditMode() {
		if (!isInEditMode()) {
			if (baseTileManager != null && baseTileManager.getData() != null) {
				openEditModeWithoutHideAnimation();
			} else {
				isTileEditMode = true;
			}
		}
	}

	/**
	 * Entered from the last tile in normal mode: clears teasers, hides the grid and the ticker,
	 * shows the big back button, blocks fullscreen swipes and disables long-click dragging before
	 * laying out the edit tiles.
	 */
	public void onStartEditTileClick() {
		if (teaserGridLayout != null) teaserGridLayout.removeAllViews();

		draggableGridView.setVisibility(View.INVISIBLE);

		if (eilmeldungenContainer != null) {
			eilmeldungenContainer.setVisibility(View.GONE);

			if (eilmeldungenManager != null) eilmeldungenManager.stopEilmeldungenTicker();
		}

		Toast.makeText(getActivity(), R.string.tile_start_edit, Toast.LENGTH_SHORT).show();

		if (getActivity() instanceof IMainActivity) {
			((IMainActivity) getActivity()).getMenu().showBigBackButton(true);
		}

		isTileEditMode = true;
		
		GlobalTracker.szmTrackEvent(getActivity(), R.string.ga_screen_home);

		if (getActivity() instanceof IMainActivity) {
			((IMainActivity) getActivity()).blockFullscreenSwipe(true);
		}

		draggableGridView.setEnableLongClick(false);

		showEditTiles();
	}

	/**
	 * Same steps as onStartEditTileClick without the screen tracking call, then shows the root
	 * view and hides the load view after 700 ms; used when edit mode is opened programmatically or
	 * after a download.
	 */
	private void openEditModeWithoutHideAnimation() {
		if (teaserGridLayout != null) teaserGridLayout.removeAllViews();

		draggableGridView.setVisibility(View.INVISIBLE);

		if (eilmeldungenContainer != null) {
			eilmeldungenContainer.setVisibility(View.GONE);

			if (eilmeldungenManager != null) eilmeldungenManager.stopEilmeldungenTicker();
		}

		Toast.makeText(getActivity(), R.string.tile_start_edit, Toast.LENGTH_SHORT).show();

		if (getActivity() instanceof IMainActivity) {
			((IMainActivity) getActivity()).getMenu().showBigBackButton(true);
		}

		isTileEditMode = true;

		if (getActivity() instanceof IMainActivity) {
			((IMainActivity) getActivity()).blockFullscreenSwipe(true);
		}

		draggableGridView.setEnableLongClick(false);

		showEditTiles();
		// Posted on the field handler so onDestroyView can cancel it.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				updateRootViewVisible(true, "openEditMode");

				if (mainActivity != null) {
					mainActivity.hideLoadView();
				}
			}
		}, 700);
	}

	/**
	 * The city comes from the stored Parkhaus configuration; openParkingFragment decides between
	 * the detail and the list screen.
	 */
	private void onParkingTileClick() {
		openParkingFragment(new ParkhausConfiguration().getSelectedCity());
	}

	/**
	 * Stops the ticker and sends every tile except the clicked one away.
	 */
	private void startCloseAnimation(View clickedView) {
		if (eilmeldungenManager != null) eilmeldungenManager.stopEilmeldungenTicker();
		if (tileAnimationManager != null) tileAnimationManager.startAllRunAwayAnimation(getActivity(), clickedView);
	}

	// Hilfe

	private HelpManager initHelpManager(boolean forceShowHelp) {
		// Clears help screens left from an earlier view before building a new manager.
		clearHelp();
		// The static flag is reset here, after being passed in, so only this view creation is
		// affected.
		BaseTileFragment.forceShowHelp = false;
		// Loads the HOME help category with this fragment as the decision callback, so answers
		// arrive in helpDecision.
		HelpScreenCategoryVO helpScreenCategorys = new HelpDAO(getActivity()).loadHelpScreenCategoryFromJson(
				HelpConfiguration.EHelpCategory.HOME, this);
		return new HelpManager(getActivity(), forceShowHelp,
				helpScreenCategorys);
	}
	
	private void clearHelp() {
		if (helpManager != null) helpManager.clearHelpScreens();
	}

	@Override
	public void helpDecision(boolean yes, HelpConfiguration.EHelpPage helpScreen) {
		// A PUSH answer sets all five notification options to the same value, stores them and
		// sends them to the server; a RADIO answer sets start at launch and refreshes the player
		// option view.
		if (helpScreen.equals(HelpConfiguration.EHelpPage.PUSH)) {
			NotificationConfiguration config = new NotificationConfiguration();
			config.setEilmeldungen(yes);
			config.setInfos(yes);
			config.setRuhemodus(yes);
			config.setSchulausfaelle(yes);
			config.setStaumeldungen(yes);
			config.store();
			sendNotificationSettings(yes);
		} else if (helpScreen.equals(HelpConfiguration.EHelpPage.RADIO)) {
			RadioConfiguration config = new RadioConfiguration();
			config.setStartAtLaunch(yes);
			config.store();
			// The cast and refresh can fail, for example when the activity is not an
			// IMainActivity; the failure is only logged.
			try {
				((IMainActivity) getActivity()).refreshRadioPlayerOptionView();
			} catch (Exception exception) {
				Log.e("TileFragment", "Could not update radio player option view");
			}
		}
	}

	// Einstellungen
	@Override
	public boolean isOptionIconVisible() {
		return false;
	}

	private View configView;

	/**
	 * Handles the two buttons of the configuration view; any other view id is ignored.
	 */
	private View.OnClickListener onClickConfigureListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tv_startseite_cancle_config: {
					if (optionView != null) {
						optionView.hideOptionView();
					}
					break;
				}

				// Reset restores the manager's tiles, rebuilds the grid and closes the option
				// view.
				case R.id.tv_startseite_reset_config: {
					if (baseTileManager != null) {
						baseTileManager.resetTiles();
						baseTileManager.updateOnDataChanged();
					}
					updateGui("onClickConfigureListener");
					if (optionView != null) {
						optionView.hideOptionView();
					}
					break;
				}
			}
		}
	};


	@Override
	public View getConfigurationView() {
		// Returns null when not attached; otherwise inflates a new view on each call and keeps it
		// in configView until onDestroyView.
		if (!isAdded()) {
			return null;
		}

		configView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_startseite_reset_config, null);
		View tvDone = configView.findViewById(R.id.tv_startseite_reset_config);
		View tvCancle = configView.findViewById(R.id.tv_startseite_cancle_config);
		tvDone.setOnClickListener(onClickConfigureListener);
		tvCancle.setOnClickListener(onClickConfigureListener);

		// The screen is tracked only when mShowConfigMenu is false.
		if (!mShowConfigMenu) {
			GlobalTracker.szmTrackEvent(getActivity(), R.string.ga_screen_home);
		}
		return configView;
	}

	@Override
	public void setOptionView(IMenuOptionView menuOptionView) {
		optionView = menuOptionView;
	}

	@Override
	public void configurationViewCloseNotification() {
		// Clearing the flag makes the next getConfigurationView call track the screen again.
		setShowConfigMenu(false);
	}

	public boolean isInEditMode() {
		return isTileEditMode;
	}

	/**
	 * Removes the ticker's layout listener and skipped grid indexes before the manager adds the
	 * edit tiles; the grid stays invisible until they are added.
	 */
	private void showEditTiles() {
		if (eilmeldungenManager != null) eilmeldungenManager.removeOnGlobalLayoutListener();
		draggableGridView.removeAllViews();
		draggableGridView.setSkipGridIndexs(null);
		baseTileManager.addEditTiles(this);
		draggableGridView.scrollToTop();

		draggableGridView.setVisibility(View.VISIBLE);
	}

	/**
	 * The flag is cleared and swiping unblocked first; the grid is rebuilt only when the fade-out
	 * ends, where the user's selection is saved and updateGui fades the normal tiles in.
	 */
	public void disableEditMode() {

		GlobalTracker.szmTrackEvent(getActivity(), R.string.ga_screen_home);

		isTileEditMode = false;

		if (getActivity() instanceof IMainActivity) {
			((IMainActivity) getActivity()).blockFullscreenSwipe(false);
		}

		if (tileAnimationManager != null) tileAnimationManager.restartAnimation();

		// Cleared so that updateGui's fade-in is not skipped after edit mode ends.
		invisibleOnNextResume = false;
		AnimationUtil.fadeOutContent(getActivity(), rootView, new SimpleAnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				if (mainActivity != null) mainActivity.showLoadView();
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				updateRootViewVisible(false, "disableEditMode");

				if (draggableGridView != null) {
					draggableGridView.removeAllViews();
					draggableGridView.setSkipGridIndexs(null);
				}

				if (baseTileManager != null) {
					// Saving happens only here, so toggles made in edit mode are persisted when
					// edit mode is left.
					baseTileManager.editAndSaveUserSelectedTiles();
					baseTileManager.updateOnDataChanged();
				}
				updateGui("disableEditMode");
			}
		});
	}

	/**
	 * Rebuilds the grid from the manager's current data; does nothing when not attached or after
	 * the manager is released. Teaser tiles and help need both data and tiles; grid tiles need
	 * only the user selection.
	 */
	public void updateGui(String logInfoCaller) {
		if (!isAdded()) return;
		if (baseTileManager == null) return;

		draggableGridView.removeAllViews();

		if (baseTileManager.getData() != null && baseTileManager.getTiles() != null) {
			baseTileManager.setTeaserTiles(baseTileManager.getTeaserTilesFromData());

			// The teaser offset is applied only outside edit mode.
			if (!isTileEditMode) baseTileManager.setTeaserOffsetByTeaserTiles(getActivity());

			showHelpAfterDelay();
		}

		if (baseTileManager.getUserSelectedTiles() != null) {
			baseTileManager.addTiles(this);
			baseTileManager.addTeaserTiles(this);
		}

		// Long-click dragging is turned back on here after edit mode turned it off.
		draggableGridView.setEnableLongClick(true);
		draggableGridView.scrollToTop();

		AdController.getInstance().loadBottomAd(getActivity(), R.string.ad_home);

		// The grid can be rebuilt while the view is being torn down; the fade-in needs rootView.
		if (rootView == null) return;

		// An empty grid keeps the root hidden and the load view showing.
		if (draggableGridView.getChildCount() > 0) {
			if (mainActivity != null) {
				mainActivity.hideLoadView();
			}

			// The root becomes visible when the fade-in starts; tile views are tracked once it
			// ends.
			SimpleAnimationListener animationListener = new SimpleAnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					if (!invisibleOnNextResume) {
						updateRootViewVisible(true, "disableEditMode");
					}
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					super.onAnimationEnd(animation);
					Log.i(TAG, "updateGui onAnimationStart");

					trackTilesViewed();
					viewInitialized = true;
				}
			};

			// While invisibleOnNextResume is set, the grid is built but not faded in, so the root
			// stays invisible.
			if (!invisibleOnNextResume) {
				AnimationUtil.fadeInContent(getActivity(), rootView, animationListener);
			} else {
				Log.w(TAG, "Skip View tiles, invisibleOnNextResume = "+invisibleOnNextResume);
			}
		}
	}

	/**
	 * Waits 50 ms, then shows the next help page only when the back stack is empty and otherwise
	 * clears help. It posts on a new Handler, not the field, so onDestroyView does not remove it.
	 */
	private void showHelpAfterDelay() {
		final int DELAY = 50;
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				FragmentActivity activity = getActivity();

				if (isBackStackEmpty(activity)) {
					showNextHelpPage(helpManager);
				} else {
					clearHelp();
				}
			}
		}, DELAY);
	}

	/**
	 * False when the activity is null, so a detached fragment never shows help.
	 */
	private boolean isBackStackEmpty(FragmentActivity activity) {
		return activity != null && activity.getSupportFragmentManager().getBackStackEntryCount() == 0;
	}

	/**
	 * Subclasses decide which help page comes next.
	 */
	protected abstract void showNextHelpPage(HelpManager helpManager);

	/**
	 * Location updates go only to grid children that implement ITileReceiveLocation; the next
	 * method does the same for availability.
	 */
	@Override
	protected void onLocationChanged(Location location) {
		super.onLocationChanged(location);
		if (draggableGridView != null) {
			for (int i = 0; i < draggableGridView.getChildCount(); i++) {
				View child = draggableGridView.getChildAt(i);
				if (child instanceof ITileReceiveLocation) {
					((ITileReceiveLocation) child).onLocationChanged(location);
				}
			}
		}
	}

	@Override
	protected void onLocationAvailability(boolean available) {
		super.onLocationAvailability(available);
		if (draggableGridView != null) {
			for (int i = 0; i < draggableGridView.getChildCount(); i++) {
				View child = draggableGridView.getChildAt(i);
				if (child instanceof ITileReceiveLocation) {
					((ITileReceiveLocation) child).onLocationAvailability(available);
				}
			}
		}
	}


	/**
	 * Supplies the manager that owns tile data and views; initTileManager calls it once per view
	 * creation.
	 */
	public abstract BaseTileManager getBaseTileManager();

	/**
	 * Diese Methode schickt das Tracking-Pixel für alle Tiles ab. Wird aufgerufen, sobald tiles
	 * in der GUI angemeldet wurden
	 */
	protected void trackTilesViewed() {
		// Teaser tiles and user-selected tiles are both sent; requests run on a background task
		// and responses are ignored.
		if (baseTileManager == null) return;

		List<TileVO> tiles = new ArrayList<>();
		if (baseTileManager.getTeaserTiles() != null) {
			tiles.addAll(baseTileManager.getTeaserTiles());
		}
		if (baseTileManager.getUserSelectedTiles() != null) {
			tiles.addAll(baseTileManager.getUserSelectedTiles());
		}

		new AsyncTask<TileVO, Void, Void>() {
			@Override
			protected Void doInBackground(TileVO... tileVOs) {
				if (tileVOs == null) return null;

				for (int i = 0; i < tileVOs.length; i++) {

					TileVO tileVO = tileVOs[i];
					if (tileVO == null || tileVO.getTracking() == null
							|| tileVO.getTracking().getViewTrackingUrl() == null) continue;

					String url = tileVO.getTracking().getViewTrackingUrl();
					// The cache buster placeholder is replaced by the current time in
					// milliseconds, so repeated requests use different URLs.
					url = url.replace("%%CACHEBUSTER%%", "" + System.currentTimeMillis());

					Log.i(TAG, "Tracking view tile:" + tileVO.toString());
					ValbeNixClient.getInstance().requestAndIgnoreResponse(url);
				}

				return null;
			}
		}.execute(tiles.toArray(new TileVO[tiles.size()]));
	}

	/**
	 * Tracking Request für Click auf Tile schicken
	 */
	protected void trackTileClicked(final TileVO tileVO) {
		// Sends the clicked tile's click tracking URL, with the same cache buster, on a background
		// task; null tiles, missing tracking and blank URLs are skipped.
		new AsyncTask<TileVO, Void, Void>() {
			@Override
			protected Void doInBackground(TileVO... tileVOs) {
				if (tileVOs == null) return null;

				for (int i = 0; i < tileVOs.length; i++) {
					TileVO tileVO = tileVOs[i];

					if (tileVO == null || tileVO.getTracking() == null) continue;

					String url = tileVO.getTracking().getClickTrackingUrl();
					if (url == null || url.trim().isEmpty()) continue;

					url = url.replace("%%CACHEBUSTER%%", "" + System.currentTimeMillis());

					Log.i(TAG, "Tracking click tile:" + tileVO.toString());
					ValbeNixClient.getInstance().requestAndIgnoreResponse(url);

				}
				return null;
			}
		}.execute(tileVO);
	}
	
	@Override
	public void updateGuiAfterConfigChange() {
	}
	
	/**
	 * Sends the same yes or no value for all five notification options.
	 */
	protected void sendNotificationSettings(boolean yes) {
		new UpdateNotificationSettingsTask.UpdateNotificationSettingsTaskBuilder(getActivity())
				.setEilmeldungEnabled(yes)
				.setSchulausfaelleEnabled(yes)
				.setPromotionsEnabled(yes)
				.setNightmuteEnabled(yes)
				.setTrafficNotificationEnabled(yes)
				.execute();
	}
	
	/**
	 * Each open method does nothing when no fragment controller is available.
	 */
	protected void openSmartLink(String link) {
		IFragmentController controller = getFragmentController();
		if (controller != null) {
			controller.openSmartLink(link);
		}
	}

	protected void openFragmentByTeaser(String className, Bundle args) {
		IFragmentController controller = getFragmentController();
		if (controller != null) {
			controller.createFragmentByName(className, args,false);
		}
	}

	/**
	 * The first parameter becomes the smart link category and the second the article id, on the
	 * news page without transition animation.
	 */
	protected void openNewsArticlePage(String pageId, int articleId) {
		IFragmentController controller = getFragmentController();
		if (controller != null) {
			controller.openSmartLink(new SmartLink.Builder()
					.setPageID("news")
					.setCategory(pageId)
					.setArticleID(articleId)
					.disableTransitionAnimation()
					.build());
		}
	}

	/**
	 * The tile id is used as the fragment name and no arguments are passed.
	 */
	protected void openFragmentByTile(TileVO tileVO) {
		IFragmentController controller = getFragmentController();
		if (controller != null) {
			controller.createFragmentByName(tileVO.getId(), null,false);
		}
	}

	/**
	 * A non-empty city opens the Parkhaus detail fragment with the city under CHILD, added to the
	 * back stack; a null or empty city opens the parking screen by name with empty arguments.
	 */
	protected void openParkingFragment(String city) {
		Bundle args = new Bundle();
		
		IFragmentController controller = getFragmentController();
		if (controller != null) {
			if (city != null && !city.equals("")) {
				Log.d("TILES", "city>" + city);
				args.putString("CHILD", city);
				ParkhausDetailFragment fragment = new ParkhausDetailFragment();
				fragment.setArguments(args);

				FragmentCreateOptions options = new FragmentCreateOptions();
				options.setFragment(fragment);
				options.setAddToBackStack(true);
				controller.createFragment(options);
			} else {
				controller.createFragmentByName("parking", args,false);
			}
		}

	}
}
