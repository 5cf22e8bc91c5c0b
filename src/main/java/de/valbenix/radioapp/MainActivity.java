/*
 * Implements the setup hooks of BaseMainActivity for the navigation list, the radio player view,
 * the menu fragment and the two sliding panels. initSlidingMenu gives the panels the views built
 * by initNavigation and initRadioPlayer, so those views must exist first. The panel listeners
 * track screens, switch menu-bar buttons between active and inactive, and show or clear the radio
 * help overlay. The base class's play state is pushed to the radio view and the webradio tile.
 * Before a panel is opened from the bar, the tile fragment leaves edit mode.
 */
package de.valbenix.radioapp;

import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import com.bumptech.glide.manager.SupportRequestManagerFragment;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.adapter.menu.MenuAdapter;
import de.valbenix.radioapp.advertisement.AdController;
import de.valbenix.radioapp.configuration.HelpConfiguration;
import de.valbenix.radioapp.fragments.MenuFragment;
import de.valbenix.radioapp.fragments.tile.TileFragment;
import de.valbenix.radioapp.help.HelpManager;
import de.valbenix.radioapp.help.model.HelpScreenCategoryVO;
import de.valbenix.radioapp.help.model.dao.HelpDAO;
import de.valbenix.radioapp.model.menu.IMenuData;
import de.valbenix.radioapp.model.radio.player.songinfo.SongInfo;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.util.OnGlobalLayoutUtil;
import de.valbenix.radioapp.util.SleeptimerHelper;
import de.valbenix.radioapp.view.MediaPlayerWrapper;
import de.valbenix.radioapp.view.radio.RadioView;
import de.valbenix.radioapp.view.tile.WebradioTileView;

import java.util.List;

/**
 * Hosts two SlidingMenus. The left one holds the navigation list and the right one holds
 * the radio view. While either is open, the other's sliding is disabled.
 */
public class MainActivity extends BaseMainActivity {

	protected final static String TAG = "MainActivity";
	/**
	 * Radio help overlay; each initHelpManager call replaces it after clearing the previous
	 * manager's screens.
	 */
	private HelpManager helpManager;
	/**
	 * Per instance, so they die with it. Each initSlidingMenu replaces them, and onDestroy
	 * detaches their listeners and releases them.
	 */
	private SlidingMenu menu;
	private SlidingMenu menuRight;
	private MenuAdapter menuAdapter;
	private ListView navigationListView;

	private RadioView radioView;

	/**
	 * Kept so that a later initMenu and onDestroy can remove exactly the listener that was
	 * registered; null until initMenu first runs.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener contentTopMarginOnGlobalLayoutListener = null;
	private MenuFragment menuFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initSlidingMenu() {
		// On tablets a panel gets a fixed width with a minimum content offset; on phones a fixed
		// strip of content stays visible beside the panel.
		final boolean isTablet = getResources().getBoolean(R.bool.isTablet);

		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setFadeDegree(0.75f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		if (isTablet) {
			menu.setMenuWidthRes(R.dimen.slidingmenu_width, R.dimen.slidingmenu_min_offset);
		} else {
			menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		}

		menu.setMenu(navigationListView);
		// With the left menu disabled, both touch modes are NONE and sliding is off, so no swipe
		// can open it.
		if (isShowLeftMenu()) {
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			menu.setTouchModeBehind(SlidingMenu.TOUCHMODE_MARGIN);
		} else {
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			menu.setTouchModeBehind(SlidingMenu.TOUCHMODE_NONE);
			menu.setSlidingEnabled(false);
		}
		menuRight = new SlidingMenu(this);
		menuRight.setMode(SlidingMenu.RIGHT);
		menuRight.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menuRight.setTouchModeBehind(SlidingMenu.TOUCHMODE_MARGIN);
		menuRight.setFadeDegree(0.75f);
		menuRight.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

		// The right panel provides an ad slot, which is handed to the shared AdController.
		AdController.getInstance().registerAdContainer(menuRight.activateVisibleAdvertisementSpace());

		// Phones in landscape use their own right offset, tablets use the same width settings as
		// the left panel, and phones in portrait use the common offset.
		if (!isTablet && getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			menuRight.setBehindOffsetRes(R.dimen.slidingmenu_offset_right);
		} else if (isTablet) {
			menuRight.setMenuWidthRes(R.dimen.slidingmenu_width, R.dimen.slidingmenu_min_offset);
		} else {
			menuRight.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		}
		menuRight.setMenu(radioView);

		// On opening, the left menu also hides the keyboard and clears form errors before updating
		// the bar buttons.
		menu.setOnOpenListener(new SlidingMenu.OnOpenListener() {

			@Override
			public void onOpen() {
				GlobalTracker.gaTrackScreen(getApplicationContext(), R.string.ga_screen_menu);
				menuRight.setSlidingEnabled(false);
				hideKeyboard();
				removeFormErrors();
				getMenu().hideBackButton();
				getMenu().setMenuButtonActive();
			}
		});

		menu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

			@Override
			public void onOpened() {
				GlobalTracker.szmTrackEvent(MainActivity.this, R.string.ga_screen_menu);
			}
		});

		menu.setOnCloseListener(new SlidingMenu.OnCloseListener() {

			@Override
			public void onClose() {
				menuRight.setSlidingEnabled(true);

				// The back button returns only when the fragment back stack holds at least one
				// entry.
				if (getSupportFragmentManager().getBackStackEntryCount() >= 1) {
					getMenu().showBackButton(true);
				}

				getMenu().setMenuButtonInActive();
			}
		});

		menuRight.setSecondaryOnOpenListner(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				GlobalTracker.gaTrackScreen(getApplicationContext(), R.string.ga_screen_webradio);
				menu.setSlidingEnabled(false);
				getMenu().setRadioButtonActive();
				hideKeyboard();
			}
		});

		menuRight.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				// The help overlay appears only once the radio panel is fully open; its close
				// listener clears it again.
				helpManager.showOverlay();
				GlobalTracker.szmTrackEvent(MainActivity.this, R.string.ga_screen_webradio);
			}
		});

		menuRight.setOnCloseListener(new SlidingMenu.OnCloseListener() {

			@Override
			public void onClose() {
				clearHelp();
				// The left panel is re-enabled only if it is allowed at all, so closing the radio
				// panel never turns on a disabled left menu.
				if (isShowLeftMenu()) {
					menu.setSlidingEnabled(true);
				}
				getMenu().setRadioButtonInActive();
			}
		});

	}

	@Override
	protected void initMenu() {
		// The menu fragment comes from the layout, and this activity receives its clicks.
		this.menuFragment = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.menuFragment);
		this.menuFragment.setOnClickListener(this);

		final View fragmentMenu = findViewById(R.id.fragment_menu);

		final ViewTreeObserver vto = ((ViewGroup) fragmentMenu).getViewTreeObserver();

		// A listener left by an earlier call is removed first, so each layout pass runs
		// updateContentMargin only once.
		if (this.contentTopMarginOnGlobalLayoutListener != null) {
			OnGlobalLayoutUtil.removeOnGlobalLayoutListener(findViewById(R.id.fragment_menu), contentTopMarginOnGlobalLayoutListener);
		}
		this.contentTopMarginOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Runs on every global layout of the menu view, so the content margin follows
				// later size changes of that view.
				updateContentMargin();
			}
		};
		vto.addOnGlobalLayoutListener(contentTopMarginOnGlobalLayoutListener);
	}

	@Override
	protected void initNavigation() {
		navigationListView = new ListView(this);
		navigationListView.setDividerHeight(0);
		navigationListView.setVerticalScrollBarEnabled(false);
		navigationListView.setBackgroundResource(R.color.ffh_dark_grey);

		assignMenuAdapter();

	}

	/**
	 * Rebuilds the adapter from the application's menu items without hidden ones; onUpdateMenu
	 * calls it again so the list shows changed menu data.
	 */
	protected void assignMenuAdapter() {

		final BaseApplication application = (BaseApplication) getApplicationContext();
		final List<IMenuData> menuDataList = application.getMenuDataWithoutHiddenItems();

		menuAdapter = new MenuAdapter(this, menuDataList);
		menuAdapter.setLimit(1);
		menuAdapter.setAbsListView(navigationListView);
		menuAdapter.setOnNavigationClickListener(this);
		navigationListView.setAdapter(menuAdapter);
	}

	@Override
	protected void initRadioPlayer() {
		radioView = new RadioView(this);
		radioView.setPlayButtonOnClickListener(this);
		radioView.setChannelListOnClickListener(this);

		// Makes the hardware volume keys control the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void initFragments() {

		// Help is prepared in non-start mode here; showRadioHelp rebuilds it with start set to
		// true.
		helpManager = initHelpManager(false);

		if (shouldAutoCreateTileFragmentAtStart()) {
			getFragmentController().initTileFragment();
		}
	}

	@Override
	protected void onUpdateMenu() {
		Log.i(TAG, "onUpdateMenu");
		assignMenuAdapter();
	}

	@Override
	public void openRadioSettings() {
		// Does nothing until both panels and the radio view exist; otherwise it closes the left
		// menu, opens the radio panel and shows its options.
		if (menu != null && menuRight != null && radioView != null) {
			menu.showContent();
			menuRight.showMenu();
			radioView.showOptions();
		}
	}

	@Override
	protected void onRadioButtonClick(final View view) {
		menuRight.showMenu();
		// Opening a panel from the bar ends the tile edit mode first.
		saveTileView();
	}

	@Override
	protected void onNavigationButtonClick(final View view) {
		// The navigation button is ignored when the left menu is disabled.
		if (isShowLeftMenu()) {
			menu.showMenu();
			saveTileView();
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {

		// The menu key closes the open panel, checking the right one first, or else opens the left
		// menu if allowed; the key counts as handled in every case, even when nothing changes.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (menuRight.isMenuShowing()) {
				menuRight.showContent();
			} else if (menu.isMenuShowing()) {
				menu.showContent();
			} else {
				if (isShowLeftMenu()) {
					menu.showMenu();
				}
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void saveTileView() {

		// The content fragment is expected at index 1; if Glide's SupportRequestManagerFragment is
		// there, index 2 is checked instead. Example: [A, glide, tile] and [A, tile] both end tile
		// edit mode, while a list with fewer than two fragments does nothing.
		final List<Fragment> fl = getSupportFragmentManager().getFragments();

		if (fl.size() >= 2) {
			Fragment commitedFragment = fl.get(1);

			if (commitedFragment instanceof SupportRequestManagerFragment && fl.size() >= 3) {
				commitedFragment = fl.get(2);

				if (commitedFragment instanceof TileFragment) {
					final TileFragment tileFragment = (TileFragment) commitedFragment;
					if (tileFragment.isInEditMode()) {
						tileFragment.disableEditMode();
					}
				}
			} else if (commitedFragment instanceof TileFragment) {
				final TileFragment tileFragment = (TileFragment) commitedFragment;
				if (tileFragment.isInEditMode()) {
					tileFragment.disableEditMode();
				}
			}
		}
	}

	/**
	 * Refreshs the radio menu.
	 */
	@Override
	public void refreshRadioPlayerOptionView() {
		if (radioView != null) {
			this.radioView.refreshRadioOptionView();
		}
	}

	@Override
	protected void initRadioPlayerUI() {
		updateRadioPlayerUI();
	}

	@Override
	protected void updateRadioPlayerUI() {

		final WebradioTileView webradioTile = getWebradioTile();

		if (webradioTile != null) {
			webradioTile.updateChannel();
			webradioTile.setIsPlaying(this.isPlaying);
		}

		if (radioView != null) {
			radioView.updatePlayState(this.isPlaying);
		}
	}

	@Override
	public void blockRadioBuyUI(final boolean doBlock) {
		if (radioView != null) {
			this.radioView.blockBuyUI(doBlock);
		}
	}

	@Override
	public void onUpdateSongInfo(final SongInfo songInfo) {
		// Song info reaches the radio view only while playing; updates that arrive while stopped
		// are dropped.
		if (isPlaying) {
			if (radioView != null) {
				this.radioView.updateSongInfo(songInfo);
			}
		}
	}

	@Override
	public void disableNavigationSwipe(final boolean doBlock) {

		// Only the left menu is changed here: true sets MARGIN, so only edge swipes work, and
		// false sets FULLSCREEN.
		if (menu != null || menuRight != null) {

			if (isShowLeftMenu()) {
				if (doBlock == true) {
					menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
				} else {
					menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				}
			}
		}

	}

	@Override
	public void blockFullscreenSwipe(final boolean doBlock) {

		if (menu != null || menuRight != null) {

			// Blocking sets both panels to NONE, and unblocking restores the MARGIN mode used at
			// setup; the left menu is changed only when it is enabled.
			if (doBlock == true) {
				if (isShowLeftMenu()) {
					menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				}
				menuRight.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			} else {
				if (isShowLeftMenu()) {
					menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
				}
				menuRight.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			}
		}
	}

	@Override
	public MenuFragment getMenu() {
		return this.menuFragment;
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return menu;
	}

	@Override
	protected boolean tileIsInEditMode() {

		// Uses the same index lookup as saveTileView and returns false when no tile fragment is at
		// the expected position.
		final List<Fragment> fl = getSupportFragmentManager().getFragments();
		if (fl.size() >= 2) {
			Fragment commitedFragment = fl.get(1);
			if (commitedFragment instanceof SupportRequestManagerFragment && fl.size() >= 3) {
				commitedFragment = fl.get(2);
				if (commitedFragment instanceof TileFragment) {
					final TileFragment tileFragment = (TileFragment) commitedFragment;
					return tileFragment.isInEditMode();
				}
			} else if (commitedFragment instanceof TileFragment) {
				final TileFragment tileFragment = (TileFragment) commitedFragment;
				return tileFragment.isInEditMode();
			}
		}
		return false;
	}

	private HelpManager initHelpManager(final boolean start) {
		// Clears the current manager's screens before the field is overwritten with the new one.
		clearHelp();

		final HelpDAO helpDAO = new HelpDAO(this);
		final HelpScreenCategoryVO helpScreenCategoryVO = helpDAO.loadHelpScreenCategoryFromJson(HelpConfiguration.EHelpCategory.RADIO);
		return new HelpManager(this, start, helpScreenCategoryVO);
	}

	@Override
	protected void clearHelp() {
		if (helpManager != null) {
			helpManager.clearHelpScreens();
		}
	}

	@Override
	public void showRadioHelp() {
		// Rebuilds help in start mode and opens the radio panel; the overlay then appears through
		// the panel's onOpened listener.
		helpManager = initHelpManager(true);
		menuRight.showMenu();
	}

	@Override
	public void onFinishedPlaybackCallback(final MediaPlayerWrapper player) {

	}

	@Override
	public void onStartPlaybackCallback(final MediaPlayerWrapper player) {
		// When this player starts, the radio is marked as not playing and its controller is
		// stopped without tracking, so the stream stops.
		setIsPlaying(false);

		if (this.audioPlayerController != null) {
			this.audioPlayerController.stopWithoutTracking();
		}
	}

	@Override
	protected void onChannelListUpdateStart() {
		if (radioView != null) {
			radioView.reloadChannelList();
			if (menuRight != null) {
				// Refreshes and invalidates the right panel so it is redrawn with the reloaded
				// channel list.
				menuRight.refreshDrawableState();
				menuRight.invalidate();
			}
		}
	}

	@Override
	protected void onChannelListUpdated() {
		if (radioView != null) {
			radioView.reloadChannelList();
		}
	}

	@Override
	public void clearChannelCover() {
		if (radioView != null) {
			radioView.clearChannelCover();
		}
	}

	@Override
	protected void cancelSleeptimer() {
		final SleeptimerHelper sleeptimerHelper = SleeptimerHelper.getInstance();
		sleeptimerHelper.cancelSleeptimer(getApplicationContext());
	}

	@Override
	public void showContent() {
		showContent(null);
	}

	@Override
	public void showContent(final IMainActivity.OnContentShown onContentShownListener) {

		// Left menu open: its close calls back with false. Right menu open: the same. Neither
		// open: the callback gets true at once. Each closed listener removes itself before calling
		// back, so it fires only for this close.
		if (menu != null && menu.isMenuShowing()) {
			if (onContentShownListener != null) {
				menu.setOnClosedListener(new SlidingMenu.OnClosedListener() {

					@Override
					public void onClosed() {
						menu.setOnClosedListener(null);
						onContentShownListener.onContentShown(false);
					}
				});
			}
			menu.showContent();
		} else if (menuRight != null && menuRight.isMenuShowing()) {
			// Unlike the left case, this closed listener is set even without a callback, and it
			// replaces any earlier one.
			menuRight.setOnClosedListener(new SlidingMenu.OnClosedListener() {

				@Override
				public void onClosed() {
					menuRight.setOnClosedListener(null);
					if (onContentShownListener != null) {
						onContentShownListener.onContentShown(false);
					}
				}
			});
			menuRight.showContent();
		} else {
			if (onContentShownListener != null) {
				onContentShownListener.onContentShown(true);
			}
		}
	}

	@Override
	public boolean isMenuOpen() {
		return menu != null && menu.isMenuShowing();
	}

	@Override
	protected void onDestroy() {

		// The menus' anonymous listeners capture this activity. Detaching them
		// keeps callbacks from reaching a destroyed instance.
		if (this.contentTopMarginOnGlobalLayoutListener != null) {
			final View fragmentMenu = findViewById(R.id.fragment_menu);
			OnGlobalLayoutUtil.removeOnGlobalLayoutListener(fragmentMenu, contentTopMarginOnGlobalLayoutListener);
		}
		if (menu != null) {
			menu.setOnOpenListener(null);
			menu.setOnOpenedListener(null);
			menu.setOnCloseListener(null);
			menu = null;
		}
		if (menuRight != null) {
			menuRight.setSecondaryOnOpenListner(null);
			menuRight.setOnOpenedListener(null);
			menuRight.setOnCloseListener(null);
			menuRight = null;
		}

		// The fragment is fetched from the fragment manager again and, if it is still present, its
		// click listener is cleared.
		menuFragment = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.menuFragment);

		if (menuFragment != null) {
			menuFragment.setOnClickListener(null);
		}

		super.onDestroy();
	}
}
