/*
 * Runs the main screen of the radio app. It wires the injected audio player, location, power-save,
 * permission and upload controllers into the activity lifecycle, leaves screen building to
 * subclasses through abstract hooks, and routes clicks, menu picks and smart links to a fragment
 * controller. Playback state is kept in the static isPlaying flag, which stop() and the player's
 * onPlayStateChanged callback set before the player UI and web radio tile are refreshed. On each
 * resume it re-registers local receivers, reloads an empty channel list, may autostart playback
 * and refreshes ads and menu data once their intervals pass. Back and home navigation can wait
 * behind an interstitial ad, using two flags that onResume consumes.
 */
package de.valbenix.radioapp;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.google.android.gms.location.LocationAvailability;
import com.google.gson.Gson;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import de.ellefen.app.android.radio.R;
import de.ralnelin.audio.player.AudioPlayerAction;
import de.ralnelin.audio.player.AudioPlayerCallback;
import de.gd.permission.interfaces.PermissionController;
import de.infonline.lib.IOLSession;
import de.interrogare.lib.IRLSession;
import de.valbenix.radioapp.adapter.menu.MenuAdapter;
import de.valbenix.radioapp.advertisement.AdController;
import de.valbenix.radioapp.advertisement.interstistial.InterstitialLoader;
import de.valbenix.radioapp.advertisement.prestream.VideoplazaPreStreamController;
import de.valbenix.radioapp.advertisement.videoplaza.AdVideoFragment;
import de.valbenix.radioapp.configuration.RadioConfiguration;
import de.valbenix.radioapp.controller.DefaultLocationController;
import de.valbenix.radioapp.controller.FusedLocationController;
import de.valbenix.radioapp.controller.PowerManagementController;
import de.valbenix.radioapp.controller.RatingController;
import de.valbenix.radioapp.controller.SongInfoController;
import de.valbenix.radioapp.controller.interfaces.LocationCallback;
import de.valbenix.radioapp.controller.interfaces.LocationController;
import de.valbenix.radioapp.fragments.BaseFormFragment;
import de.valbenix.radioapp.fragments.IDisqusFragment;
import de.valbenix.radioapp.fragments.IMenuFragment;
import de.valbenix.radioapp.fragments.OnBackPressListener;
import de.valbenix.radioapp.fragments.tile.BaseTileFragment;
import de.valbenix.radioapp.internal.base.BaseActivity;
import de.valbenix.radioapp.internal.dagger.component.ActivityComponent;
import de.valbenix.radioapp.internal.dagger.component.AppComponent;
import de.valbenix.radioapp.internal.dagger.modules.ActivityModule;
import de.valbenix.radioapp.model.ListVO;
import de.valbenix.radioapp.model.menu.IMenuData;
import de.valbenix.radioapp.model.menu.MenuDao;
import de.valbenix.radioapp.model.menu.MenuResponse;
import de.valbenix.radioapp.model.radio.channel.ChannelController;
import de.valbenix.radioapp.model.radio.channel.ChannelListDAO;
import de.valbenix.radioapp.model.radio.channel.ChannelVO;
import de.valbenix.radioapp.model.radio.player.songinfo.SongInfo;
import de.valbenix.radioapp.network.AsyncDownloadTask;
import de.valbenix.radioapp.network.IAsyncDownloadTaskCallbacks;
import de.valbenix.radioapp.player.AudioPlayerController;
import de.valbenix.radioapp.service.AdvertisementService;
import de.valbenix.radioapp.settings.RadioPlayerSettings;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.tracking.IVWDAO;
import de.valbenix.radioapp.tracking.IVWVO;
import de.valbenix.radioapp.util.AnimationUtil;
import de.valbenix.radioapp.util.FileLog;
import de.valbenix.radioapp.util.JSONLoader;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.util.NetworkUtil;
import de.valbenix.radioapp.util.OpenLinkUtil;
import de.valbenix.radioapp.util.SimpleAnimationListener;
import de.valbenix.radioapp.util.SmartLink;
import de.valbenix.radioapp.view.dialog.PowerSaveModeWarningDialog;
import de.valbenix.radioapp.view.interfaces.ISupportsConfigurationView;
import de.valbenix.radioapp.view.interfaces.RadioListener;
import de.valbenix.radioapp.view.tile.WebradioTileView;
import de.valbenix.radioapp.web.javascript.UploadFileController;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

/**
 * Acts as the listener for channel list rows (onItemClick), for the menu adapter's navigation
 * callbacks and for smart link opening. These paths end in playChannel, stop or openSmartLink,
 * which hand off to the audio player controller or the fragment controller.
 */
public abstract class BaseMainActivity extends BaseActivity implements IMainActivity, AdapterView.OnItemClickListener, MenuAdapter.OnMenuNavigationClickListener, OpenLinkUtil.ISmartLinkOpenHandler {

    public static final String EXTRA_SMART_LINK = "smartlink";
    private final static String TAG = "BaseMainActivity";
    /**
     * Not final, so it can be reassigned at run time. shouldAutoCreateTileFragmentAtStart reads it
     * as an intent extra key and treats a missing extra as true.
     */
    public static String EXTRA_AUTOSTART_WITH_TILE_FRAGMENT = "de.valbenix.radioapp.autostarttilefragment";
    @Inject
    protected AudioPlayerController audioPlayerController;
    LocationController locationController;
    RatingController ratingController;
    /**
     * Both flags are static, so they outlive a single activity instance. onDestroy sets
     * isOrientationChange to true when the activity is destroyed without finishing, and the next
     * instance's onResume reads it and then clears it.
     */
    protected static boolean isOrientationChange = false;
    /**
     * Read by onResume so that a recreated activity does not autostart a stream the user already
     * stopped or started. It is written only through setIsPlaying.
     */
    protected static boolean isPlaying = false;
    /**
     * onCreate sets it so the first onResume after creation skips the wake-up analytics event.
     * Every onResume clears it, so later resumes do send that event.
     */
    protected boolean trackingWasCalledBefore = false;
    /**
     * Set instead of navigating while an interstitial ad is shown, and consumed once by the next
     * onResume. While either flag is true, back and home presses are ignored. Both flags survive
     * recreation through onSaveInstanceState.
     */
    private boolean navigateBackInBackstackOnResume;
    private boolean navigateHomeOnResume;
    /**
     * 1000 * 60 * 60 * 10 = 36,000,000 ms, which still fits in an int.
     */
    public static final int ADVERTISEMENT_UPDATE_INTERVAL_MILLIES = 1000 * 60 * 60 * 10; // Update advertisements every 10 hours
    /**
     * A value of 0 means no download has been recorded in this process yet, and
     * runAdvertisementUpdateTask then downloads at once. It is written only through
     * updateAdvertisementUpdateTime.
     */
    private static long lastAdvertisementUpdateTimeInMillies = 0;
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, also within int range.
     */
    public static final int MENU_UPDATE_INTERVAL_MILLIES = 1000 * 60 * 60 * 24; // Update menu every 24 hours
    private static long lastMenuUpdateTimeInMillies = 0;
    private IFragmentController fragmentController;
    private boolean showLeftMenu;
    private SongInfo songInfo;
    /**
     * Form fragments register and unregister themselves here so that removeFormErrors can reach
     * all of them. The list can hold duplicates.
     */
    private ArrayList<BaseFormFragment> registeredFormFragments = new ArrayList<>();
    private ITargetHandler targetHandler;
    private WebradioTileView radioTile;
    private BroadcastReceiver urlBroadcastReceiver;
    /**
     * Holds the latest channel reload task so it can be cancelled before a new one starts and when
     * the activity finishes.
     */
    private AsyncDownloadTask<Void, Void, Boolean> updateChannelTask = null;
    /**
     * The smart link taken from the launch intent. It is held until the menu download ends and is
     * then opened once by openSmartlinkFromIntentExtra.
     */
    private String smartLinkFromIntentExtras;
    /**
     * Set before a channel reload task starts and cleared by its callbacks. This keeps
     * reloadChannelList from running two tasks at once.
     */
    private boolean loadingChannels = false;

    @Inject protected DefaultLocationController defaultLocationController;
    @Inject protected PowerManagementController powerManagementController;
    @Inject protected UploadFileController uploadFileController;
    @Inject protected PermissionController permissionController;

    private PowerSaveModeWarningDialog powerSaveModeWarningDialog;
    /**
     * Non-null while a dialog subscription exists. showPowerSaveWarningDialog does nothing while
     * it is set.
     */
    private Disposable powerSaveModeWarningDialogDisposable;

    /**
     * Stores the time that runAdvertisementUpdateTask compares against. Passing 0 makes the next
     * resume treat ads as never downloaded.
     */
    public static void updateAdvertisementUpdateTime(long aUpdateTimeInMillies) {
        Log.i(TAG, "ADVERTISEMENT: UPDATE ADVERTISEMENT UPDATE TIME TO: " + aUpdateTimeInMillies);
        BaseMainActivity.lastAdvertisementUpdateTimeInMillies = aUpdateTimeInMillies;
    }

    /**
     * Returns true when the extra is absent. It returns false only when the extra is explicitly
     * false or there is no intent.
     */
    protected boolean shouldAutoCreateTileFragmentAtStart() {
        Intent intent = getIntent();
        return intent != null && intent.getBooleanExtra(EXTRA_AUTOSTART_WITH_TILE_FRAGMENT, true);
    }

    @Override
    public ActivityComponent inject(AppComponent appComponent) {
        ActivityComponent component = appComponent.add(new ActivityModule(this));
        component.inject(this);
        return component;
    }

    /**
     * The order of setup matters. The audio receiver and callbacks dereference
     * audioPlayerController right away, so the injected field must be set once super.onCreate
     * returns. The content view is set before the init* hooks run, and the smart link extra is
     * read before initFragments.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register receiver to get result that an audio stream was started
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(audioPlayerController.audioServiceBroadcastReceiver, AudioPlayerCallback.createIntentFilter());
        // Set audio player controler
        audioPlayerController.registerActivity(this);
        // onDestroy removes these callbacks again with setCallbacks(null) and unregisters the
        // receiver.
        audioPlayerController.setCallbacks(audioPlayerCallbacks);

        showLeftMenu = true;

        Log.d(TAG, "ON CREATE");

        // The fragment controller is created at most once per instance. Subclasses can supply
        // their own through constructFragmentController.
        if (this.fragmentController == null) {
            Log.i(TAG, "constructFragmentController");
            this.fragmentController = constructFragmentController();
        } else {
            Log.i(TAG, "constructFragmentController already exists.");
        }

        this.fragmentController.onCreateActivity(this);

        RadioPlayerSettings.getInstance().setContext(getApplicationContext());

        AdController.getInstance().registerBottomContainer((ViewGroup) this.findViewById(R.id.activity_main_ad_container));
        AdController.getInstance().resetBackNavigationAdPreloader();

        // The location controller is given locationListener, which re-sends results as local
        // broadcasts. Its lifecycle is forwarded from onStart, onResume, onPause, onStop,
        // onSaveInstanceState and onDestroy.
        locationController = new FusedLocationController(this, locationListener);
        locationController.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Task descriptions exist from API 21. The decoded launcher bitmap is recycled right after
        // it has been passed to setTaskDescription.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int colorPrimary = getResources().getColor(R.color.colorPrimary);
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            setTaskDescription(new ActivityManager.TaskDescription(null, icon, colorPrimary));
            if (icon != null) {
                icon.recycle();
            }
        }

        // The dialog is built once per activity. powerSaveModeSateChangedConsumer shows or
        // dismisses it.
        powerSaveModeWarningDialog = new PowerSaveModeWarningDialog(this);
        // Init rest of GUI
        initMenu();
        initNavigation();
        initRadioPlayer();
        initSlidingMenu();
        initTargetSpecifics();

        // Register bottom ad container for AdController to start loading ads (Banner and Interstitial)
        AdController.getInstance().registerBottomContainer((ViewGroup) this.findViewById(R.id.activity_main_ad_container));

        GlobalTracker.gaTrackEvent(this, R.string.ga_category_app, R.string.ga_action_start); // GA App Start

        this.trackingWasCalledBefore = true; // to prevent calling szm / ivm in on resume!

        ratingController = new RatingController(this);

        // On recreation, the pending navigation flags are restored. On a fresh start, the launch
        // intent's smart link is read instead.
        if (savedInstanceState != null) {

            Log.d(TAG, "ON CREATE: Restore savedInstanceState");
            // Read back values!
            navigateBackInBackstackOnResume = savedInstanceState.getBoolean("navigateBackInBackstackOnResume");
            navigateHomeOnResume = savedInstanceState.getBoolean("navigateHomeOnResume");

        } else {
            handleSmartLinkExtra();
        }

        // Runs after handleSmartLinkExtra, so the tile fragment's invisible-on-next-resume flag is
        // already set when the fragments are built.
        initFragments();

        // Reports power-save mode changes to the consumer, which shows or dismisses the warning
        // dialog. onDestroy unregisters it.
        powerManagementController.registerObserver(powerSaveModeSateChangedConsumer);
    }
    protected abstract void initFragments();


    /**
     * Resume steps run in this order: the location and song info receiver are started, tracking
     * runs, an empty channel list is reloaded, autostart is considered, the player UI is built,
     * the orientation flag is cleared, the URL receiver is registered, pending navigation is
     * performed, and ad and menu updates are checked.
     */
    @Override
    protected void onResume() {
        super.onResume();
        FileLog.writeFileLog(TAG, "onResume");
        Log.d(TAG, "ON RESUME - isOrientationChange = " + isOrientationChange);

        if (locationController != null) {
            locationController.onResume();
        }

        // Clears any swipe block that was left over, for example from a video ad that was
        // interrupted.
        blockFullscreenSwipe(false);

        // Paired with the unregister call in onPause, so song info broadcasts only reach the
        // activity while it is resumed.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(songInfoServiceBroadcastReceiver, new IntentFilter("de.ellefen.app.android.radio.hitradioffh.SONGINFO"));

        // song info
        AudioPlayerAction.requestCurrentState(this);
        // The cached song info is pushed to the subclass at once, so the UI does not wait for the
        // next broadcast.
        SongInfo currentSongInfo = SongInfoController.getInstance(getApplication()).getCurrentSongInfo();
        onUpdateSongInfo(currentSongInfo);

        // A true value here means onCreate just ran and already sent the app start event. The
        // last-view tracking call is also skipped after an orientation change.
        if (!this.trackingWasCalledBefore) {
            // GA App Wakeup Event
            GlobalTracker.gaTrackEvent(this, R.string.ga_category_app, R.string.ga_action_showup);

            if (!isOrientationChange) {
                // SZM, IVM Tracking Data
                GlobalTracker.szmTrackLastView(this);
            }
        }
        this.trackingWasCalledBefore = false;

        // Reload channel list if not configuration changed.
        if (!isOrientationChange) {
            // reloadChannelList only starts a download when the controller's list is null or
            // empty.
            reloadChannelList();
        }

        // Check isPlaying to prevent restarting radio if service was running and user pressed stop before app restart
        // Check isChangingConfiguration to prevent restarting radio when orientation change
        // Check isOrientationChange to prevent restarting radio when orientation change
        if (!isPlaying && !this.isChangingConfigurations() && !isOrientationChange) {
            // Autostart needs all three checks to fail. For example, after a rotation
            // isOrientationChange is true, so the running stream is not restarted, and if the user
            // had pressed stop, isPlaying stays false but autostart still needs the
            // configuration's start-at-launch setting.
            RadioConfiguration configuration = new RadioConfiguration();
            if (configuration.isStartAtLaunch() && audioPlayerController != null) {
                audioPlayerController.playFromAutoStart();
            }
        }
        // Runs on every resume, after the autostart decision, so the player UI reflects the state
        // at that point.
        initRadioPlayerUI();

        // Reset orientation change flag
        isOrientationChange = false;

        // Listen to receive urls in local broadcast and open url with open link util.
        this.urlBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String stringExtra = intent.getStringExtra("URL");
                if (stringExtra != null) {
                    Log.i("MainActivity", "urlBroadcastReceiver: url = " + stringExtra);
                    OpenLinkUtil.open(BaseMainActivity.this, stringExtra, true);
                } else {
                    Log.e("MainActivity", "urlBroadcastReceiver: url extra is null");
                }
            }
        };
        // A fresh receiver is built and registered on each resume. onPause unregisters it and sets
        // the field to null, so at most one is registered at a time.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(this.urlBroadcastReceiver, new IntentFilter("de.valbenix.radioapp.view.util.LocalUrlBroadcast"));

        // Back takes priority over home. Each flag is cleared before navigating, so a deferred
        // navigation runs exactly once.
        if (navigateBackInBackstackOnResume) {
            navigateBackInBackstackOnResume = false;
            navigateBackInBackstack();
        } else if (navigateHomeOnResume) {
            navigateHomeOnResume = false;
            navigateHome();
        }

        // Both checks run on every resume, and their time intervals decide whether anything is
        // downloaded.
        runAdvertisementUpdateTask();
        runMenuUpdateTask();

    }

    /**
     * Undoes the registrations made in onResume: location updates, the song info receiver and the
     * URL receiver.
     */
    @Override
    protected void onPause() {
        super.onPause();
        FileLog.writeFileLog(TAG, "onPause");
        Log.d(TAG, "ON PAUSE");

        if (locationController != null) {
            locationController.onPause();
        }

        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(songInfoServiceBroadcastReceiver);

        // GA Dismiss Event
        GlobalTracker.gaTrackEvent(this, R.string.ga_category_app, R.string.ga_action_dismiss);

        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(this.urlBroadcastReceiver);
        this.urlBroadcastReceiver = null;
    }

    /**
     * Ends the two measurement sessions that onStart begins, and stops location updates.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "ON STOP");

        IOLSession.onActivityStop();
        IRLSession.terminateSession();

        if (locationController != null) {
            locationController.onStop();
        }
    }

    /**
     * Destruction can mean the activity is finishing or being recreated. Only finishing cancels
     * the channel task, sends the stop event, clears help and stops playback. Recreation instead
     * marks an orientation change for the next instance.
     */
    @Override
    protected void onDestroy() {
        Log.d(TAG, "ON DESTROY");
        fragmentController.onDestroyActivity();

        if (isFinishing()) {
            cancelUpdateChannelTask();
            // GA Stop Event
            GlobalTracker.gaTrackEvent(this, R.string.ga_category_app, R.string.ga_action_stop);
            clearHelp();
            stop();
        } else {
            // Any destroy that is not a finish is treated as a configuration change. The next
            // onResume then skips the channel reload, the last-view tracking and autostart.
            isOrientationChange = true;
        }

        if (locationController != null) {
            locationController.onDestroy();
            locationController = null;
        }

        if (ratingController != null) {
            ratingController.release();
            ratingController = null;
        }

        // After this, audioPlayerController is null. play() then returns false, and the
        // null-guarded methods do nothing for the rest of this instance.
        if (audioPlayerController != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(audioPlayerController.audioServiceBroadcastReceiver);
            audioPlayerController.setCallbacks(null);
            audioPlayerController = null;
        }

        if (powerManagementController != null) {
            powerManagementController.unregisterObserver();
        }
        // Disposing the subscription runs its doOnDispose step, which closes the dialog.
        dismissPowerSaveWarningDialog();

        super.onDestroy();
    }

    /**
     * setIntent replaces the stored intent so that handleSmartLinkExtra reads the new one. The
     * onResume that follows calls runMenuUpdateTask, which downloads the menu because a smart link
     * is pending and then opens it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent");
        FileLog.writeFileLog(TAG, "onNewIntent");
        super.onNewIntent(intent);
        setIntent(intent);
        handleSmartLinkExtra();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the permission controller, which handles the app's own permission
        // requests.
        permissionController.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public IFragmentController getFragmentController() {
        return fragmentController;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // File pickers started for web uploads return here. The upload controller receives every
        // result and decides for itself which request codes belong to it.
        if (uploadFileController != null) {
            uploadFileController.onActivityResult(requestCode, resultCode, data);
        }

        Log.d(TAG, "onActivityResult requestCode=" + requestCode + " / resultCode=" + resultCode);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "ON START");

        // Initializes and starts the measurement session on every start, using the offer
        // identifier resource and debug log level.
        IRLSession.initIRLSession(this, getString(R.string.ivw_offer_identifier), Log.DEBUG);
        IRLSession.startSession();

        IOLSession.setDebugModeEnabled(false);
        IOLSession.onActivityStart();
        if (locationController != null) {
            locationController.onStart();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        Log.d(TAG, "ON SAVE INSTANCE STATE");

        if (locationController != null) {
            locationController.onSaveInstanceState(outstate);
        }

        // Set flags to be overwritten
        if (!isFinishing()) {
            outstate.putBoolean("navigateBackInBackstackOnResume", navigateBackInBackstackOnResume);
            outstate.putBoolean("navigateHomeOnResume", navigateHomeOnResume);
        }
    }

    /**
     * Back handling runs in this priority order: a deferred navigation locks out back presses;
     * then a video ad is closed, the content fragment may handle back, the back stack is popped
     * (possibly behind an interstitial), tile edit mode is left, and otherwise the app exits.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");


        if (navigateBackInBackstackOnResume ||
                navigateHomeOnResume) {

            Log.w(TAG, "onBackPressed: navigateBackInBackstack/navigateHomeOnResume behaviour registered / back pressed locked");
            return;
        }

        clearOptionView();

        FragmentManager fragmentManager = getSupportFragmentManager();

        // A video ad in its container takes back presses first. The ad gets its own onBackPressed,
        // swiping is unblocked, and audio is stopped, so pressing back during an ad also cancels
        // playback.
        if (fragmentManager.findFragmentById(R.id.ad_video_view) != null) {
            Log.w(TAG, "ON BACK PRESSED: AdVideoFragment");

            Fragment adVideoFragment = fragmentManager.findFragmentById(R.id.ad_video_view);
            if (adVideoFragment instanceof AdVideoFragment) {
                ((AdVideoFragment) adVideoFragment).onBackPressed();
            }

            blockFullscreenSwipe(false);
            audioPlayerController.stop();
            return;
        }

        // A content fragment implementing OnBackPressListener can consume the press by returning
        // true.
        if (onFragmentBackPressed()) {
            return;
        }

        if (fragmentManager.getBackStackEntryCount() > 0) {

            InterstitialLoader interstitialLoader = AdController.getInstance().checkoutPreloadedBackNavigationAdForDisplay(this); // check for interstitial on back navigation

            if (interstitialLoader != null) {

                // The flag is set before the interstitial is shown, so the pop happens in onResume
                // after the ad closes.
                navigateBackInBackstackOnResume = true;
                interstitialLoader.show();

            } else {

                navigateBackInBackstack();
            }


        } else if (tileIsInEditMode()) {
            // With no back stack, a press in tile edit mode leaves edit mode by hiding the big
            // back button and saving the tile layout.
            getMenu().hideBigBackButton();
            saveTileView();
        } else {
            exit();
        }
    }

    /**
     * Reads the smart link extra, stores it for openSmartlinkFromIntentExtra and may hide the tile
     * fragment until the link opens. The extra is removed from the intent so that later reads of
     * the same intent do not pick it up again.
     */
    private void handleSmartLinkExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            String smartLinkString = intent.getStringExtra("smartlink");
            if (smartLinkString != null) {
                smartLinkFromIntentExtras = smartLinkString;
                Log.w(TAG, "Set TileFragment to invisible on first resume because of smartlink");
                SmartLink parsedSmartLink = SmartLink.parseString(smartLinkString);
                if (shouldHideTileFragmentBeforeOpenSmartLink(parsedSmartLink)) {
                    BaseTileFragment.setInvisibleOnNextResume(true, "handleSmartLinkExtra");
                }
                intent.removeExtra(EXTRA_SMART_LINK);
            }
            Log.i(TAG, "smartLink extra = " + smartLinkString);
        }
    }

    /**
     * Returns false for a null link, for page id "tilesconfig" and for page id parameter
     * "reset-homepage". For example, a link whose page id is "tilesconfig" keeps the tile fragment
     * visible, because that page configures the tiles.
     */
    private boolean shouldHideTileFragmentBeforeOpenSmartLink(SmartLink smartLink) {
        if (smartLink == null) {
            return false;
        }
        return !"tilesconfig".equals(smartLink.getPageID()) && !"reset-homepage".equals(smartLink.getPageIdParameter());
    }

    /**
     * Calls initMenu() every time, before reading the flag.
     */
    public boolean isShowLeftMenu() {
        initMenu();
        return showLeftMenu;
    }

    /**
     * Default factory used once in onCreate. Subclasses override it to supply another controller.
     */
    protected IFragmentController constructFragmentController() {
        return new FragmentControllerImplementation();
    }

    /**
     * The single place where the static playing flag changes. It refreshes the subclass's player
     * UI each time.
     */
    protected void setIsPlaying(boolean playing) {
        isPlaying = playing;
        updateRadioPlayerUI();
    }

    /**
     * Downloads ads when none were recorded, or when more than 10 hours have passed. For example,
     * if the last update was 11 hours ago, the difference is 39,600,000 ms, which is more than
     * 36,000,000, so the service starts; after 9 hours (32,400,000 ms) nothing happens.
     */
    protected void runAdvertisementUpdateTask() {

        long currentTimeInMillies = new GregorianCalendar().getTimeInMillis();
        long updateIntervalInSeconds = 0;
        boolean doDownloadAdvertisements = false;

        Log.i(TAG, "lastAdvertisementUpdateTimeInMillies = " + lastAdvertisementUpdateTimeInMillies);

        if (lastAdvertisementUpdateTimeInMillies == 0) {
            // Initial dwonload
            doDownloadAdvertisements = true;
            Log.i(TAG, "ADVERTISEMENT: INITIALLY DOWNLOADING ADVERTISEMENT - SHOULD NOT HAPPEN NORMALLY AS INITAL DOWNLOAD SHOULD HAPPEN IN SPLASH ACTIVITY");
        } else {
            updateIntervalInSeconds = (currentTimeInMillies - lastAdvertisementUpdateTimeInMillies) / 1000;
            Log.i(TAG, "ADVERTISEMENT: SECONDS SINCE LAST ADVERTISEMENT UPDATE: " + updateIntervalInSeconds);

            if (currentTimeInMillies - lastAdvertisementUpdateTimeInMillies > ADVERTISEMENT_UPDATE_INTERVAL_MILLIES) {
                Log.i(TAG, "ADVERTISEMENT: MUST UPDATING ADVERTISEMENT");
                doDownloadAdvertisements = true;
            } else {
                Log.i(TAG, "ADVERTISEMENT: MUST NOT YET BEEN UPDATED");
            }
        }

        if (doDownloadAdvertisements) {
            Log.w(TAG, "ADVERTISEMENT: DOWNLOADING ADVERTISEMENT UPDATE (startAdvertisementService)...");
            startAdvertisementService();
        }
    }

    /**
     * Starts AdvertisementService. The update time is expected to be reported back through
     * updateAdvertisementUpdateTime.
     */
    protected void startAdvertisementService() {
        Intent startIntent = new Intent(BaseMainActivity.this, AdvertisementService.class);
        startService(startIntent);
    }

    /**
     * Downloads the menu once per process, then again after more than 24 hours, and also whenever
     * a launch smart link is waiting. For example, a download 25 hours ago gives 90,000,000 ms,
     * which is more than 86,400,000, so a download starts.
     */
    protected void runMenuUpdateTask() {

        long currentTimeInMillies = new GregorianCalendar().getTimeInMillis();
        long updateIntervalInSeconds = 0;
        boolean doDownloadMenu = false;

        if (lastMenuUpdateTimeInMillies == 0) {
            // Initial dwonload
            doDownloadMenu = true;
            Log.i(TAG, "MENU: INITIALLY DOWNLOADING MENU");
        } else {
            updateIntervalInSeconds = (currentTimeInMillies - lastMenuUpdateTimeInMillies) / 1000;
            Log.i(TAG, "MENU: SECONDS SINCE LAST MENU UPDATE: " + updateIntervalInSeconds);

            if (currentTimeInMillies - lastMenuUpdateTimeInMillies > MENU_UPDATE_INTERVAL_MILLIES) {
                Log.i(TAG, "MENU: MUST UPDATING MENU");
                doDownloadMenu = true;
            }
        }

        // A pending smartlink is opened once the menu download has finished, so download in that case too.
        if (doDownloadMenu || hasSmartLinkFromIntentExtra()) {

            Log.w(TAG, "DOWNLOADING MENU AND CHECK FOR UPDATE...");

            // The application object must be a BaseApplication. Its menu data is compared and
            // replaced in updateGuiForData.
            final BaseApplication applicationContext = (BaseApplication) getApplicationContext();

            AsyncDownloadTask<Void, Void, MenuResponse> downloadTask = new AsyncDownloadTask<Void, Void, MenuResponse>(
                    BaseMainActivity.this,
                    new IAsyncDownloadTaskCallbacks<Void, MenuResponse>() {

                        // Runs off the main thread. It loads tracking data first and stores it
                        // globally when present, then returns the menu response.
                        @Override
                        public MenuResponse loadDataInBackground(boolean forceUpdate, Void... params) {

                            Boolean isTablet = applicationContext.getResources().getBoolean(R.bool.isTablet);
                            IVWDAO ivwDao = new IVWDAO(applicationContext, isTablet);
                            IVWVO menudata = ivwDao.getData();
                            if (menudata != null) {
                                GlobalTracker.setIVW(menudata);
                            }

                            MenuDao menuDao = new MenuDao(applicationContext);
                            return menuDao.getData();
                        }

                        @Override
                        public void updateGuiForData(MenuResponse menuResponse) {

                            if( menuResponse != null ) {

                                // The timestamp is stored only for a non-null response, so an
                                // empty result or a failure leaves it unchanged and the next
                                // resume tries again. The menu is rebuilt only when the
                                // application reports that the data changed.
                                updateMenuUpdateTime(new GregorianCalendar().getTimeInMillis());

                                // logic if menudata has been updated
                                if (applicationContext.isMenuDataUpdate(menuResponse)) {
                                    Log.i(TAG, "NEW MENU DATA DOWNLOADED");
                                    applicationContext.initMenu(menuResponse);
                                    BaseMainActivity.this.onUpdateMenu();
                                } else {
                                    Log.i(TAG, "MENU: DATA HASH UNCHANGED");
                                }
                            } else{
                                Log.e(TAG, "MENU: UPDATE DAO RETURNED NO DATA");
                            }

                            // The pending smart link is opened on every outcome (new data,
                            // unchanged data or no data), and onFailed does the same, so a link
                            // never waits for a second download.
                            openSmartlinkFromIntentExtra();
                        }

                        @Override
                        public void onFailed() {
                            Log.e(TAG, "MENU: UPDATE FAILED");
                            openSmartlinkFromIntentExtra();
                        }

                        @Override
                        public String getProgressText() {
                            // Progress text shown by the download task, in German.
                            return "Lade Menüdaten...";
                        }
                    });
            downloadTask.execute();
        }
    }

    /**
     * Called after a successful menu download. It can also be called from outside to reset or
     * advance the 24-hour interval.
     */
    public static void updateMenuUpdateTime(long updateTimeInMillis) {
        Log.i(TAG, "MENU: UPDATE MENU UPDATE TIME TO: " + updateTimeInMillis);
        BaseMainActivity.lastMenuUpdateTimeInMillies = updateTimeInMillis;
    }

    protected boolean hasSmartLinkFromIntentExtra() {
        return smartLinkFromIntentExtras != null;
    }

    /**
     * The field is cleared before opening, so a call made while the link is opening finds nothing
     * left and cannot open it twice.
     */
    private void openSmartlinkFromIntentExtra() {
        Log.i(TAG, "openSmartlinkFromIntentExtra [" + smartLinkFromIntentExtras + "]");
        if (smartLinkFromIntentExtras != null) {
            String smartLink = smartLinkFromIntentExtras;
            smartLinkFromIntentExtras = null;
            openSmartLink(smartLink);
        }
    }

    /**
     * Returns true only when the fragment in the content container implements OnBackPressListener
     * and reports that it handled the press.
     */
    private boolean onFragmentBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        final Fragment fragment = fragmentManager.findFragmentById(R.id.contentFragment);
        return fragment instanceof OnBackPressListener && ((OnBackPressListener) fragment).onBackPressed();
    }

    /**
     * Fades the content out first and pops the back stack only when the animation ends. With an
     * empty back stack it only logs.
     */
    protected void navigateBackInBackstack() {
        Log.d(TAG, "navigateBackInBackstack");

        clearOptionView();

        FragmentManager fragmentManager = getSupportFragmentManager();
        boolean hasBackStackFragments = fragmentManager.getBackStackEntryCount() > 0;

        if (hasBackStackFragments) {
            final BaseMainActivity activity = this;
            Animation.AnimationListener listener = new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    navigateBackInFragmentBackStack();
                }
            };
            AnimationUtil.fadeOutContent(activity, findViewById(R.id.contentFragment), listener);

        }else{
            Log.e(TAG, "navigateBackInBackstack impossible: getBackStackEntryCount < 1");
        }
    }

    // ============= Click listener =========================

    @Override
    public void onClick(View v) {
        // Web radio tiles are matched by type before ids are checked. A tile click toggles
        // playback, remembers the tile and sets its state. stop() clears isPlaying at once, while
        // play() here leaves isPlaying to the player's onPlayStateChanged callback.
        Log.i(TAG, "onClick");
        if (v instanceof WebradioTileView) {
            onPlayPauseClick(v);

            WebradioTileView tileView = (WebradioTileView) v;
            setWebradioTile(tileView);
            tileView.setIsPlaying(isPlaying);

        } else if (v.getId() > 0) {

            // Only positive ids reach this switch; views without an id (View.NO_ID is -1) go to
            // the final branch. Ids that are not listed do nothing.
            switch (v.getId()) {
                case R.id.radioButton:
                case R.id.radioWrapperLayout:
                    onRadioButtonClick(v);
                    break;
                case R.id.radioButtonOptions:
                case R.id.optionWrapperLayout:
                    onOptionClick(v);
                    break;
                case R.id.navigationButton:
                case R.id.menuWrapperLayout:
                    onNavigationButtonClick(v);
                    break;
                case R.id.ffhTitleLogo:
                case R.id.fragment_menu_rl_ffhTitleLogoWrapper:
                    handleHomeButtonPressed();
                    break;
                case R.id.fragment_menu_b_backButton:
                case R.id.menuWrapperBack:
                case R.id.menuWrapperBackPlaceholder:
                    onBackPressed();
                    break;
                case R.id.radioplayer_playbutton:
                case R.id.currChannelCover:
                    onPlayPauseClick(v);
                    break;
                // Only while playing: play() is called again for the current channel, and a
                // stopped player is left stopped.
                case R.id.highQualityStreamCheckbox:
                    // toggle channel URL
                    if (isPlaying) {
                        play();
                    }
                    break;
            }
        }
        // Views without an id switch to the "ffhtop40" channel and play it
        else {
            // Switches to the hard-coded channel id and plays it. If the channel controller is
            // missing, nothing happens.
            ChannelController controller = ChannelController.getInstance();

            if (controller != null) {
                int index = controller.getChannelIndexById("ffhtop40");
                controller.setCurrChannel(index);

                play();
            }
        }

    }

    protected abstract void onNavigationButtonClick(View v);

    protected abstract void onRadioButtonClick(View v);

    /**
     * Toggles playback: it starts the current channel when not playing and stops otherwise.
     */
    protected void onPlayPauseClick(View pSender) {
        Log.d(TAG, "onPlayPauseClick");

        if (!isPlaying) {
            playCurrentChannel();
        } else {
            stop();
        }
    }

    /**
     * Toggles the option panel of the current content fragment. Fragments without configuration
     * support always get the panel hidden. Configuration fragments whose option icon is hidden
     * leave the panel unchanged. Closing an open panel hides the keyboard and notifies the
     * fragment.
     */
    protected void onOptionClick(View v) {
        Log.d(TAG, "onOptionClick");
        FragmentManager fragmentManager = getSupportFragmentManager();
        final Fragment fragment = fragmentManager.findFragmentById(R.id.contentFragment);

        IMenuFragment menuFragment = getMenu();

        if (fragment != null) {
            if (menuFragment != null) {
                // The menu is attached to the current fragment first, so the option state it
                // reports below belongs to that fragment.
                menuFragment.attachFragment(fragment);

                boolean isOptionViewOpen = menuFragment.isOptionViewOpen();

                if (isOptionViewOpen) {
                    hideKeyboard();
                }

                if (fragment instanceof ISupportsConfigurationView) {
                    ISupportsConfigurationView supportsConfigurationView = (ISupportsConfigurationView) fragment;
                    boolean optionViewVisible = supportsConfigurationView.isOptionIconVisible();

                    if (optionViewVisible) {
                        menuFragment.setOptionViewVisible(!isOptionViewOpen);
                    } else {
                        return;
                    }

                    if (isOptionViewOpen) {
                        supportsConfigurationView.configurationViewCloseNotification();
                    }

                } else {
                    menuFragment.setOptionViewVisible(false);
                }
            }
        }

    }

    /**
     * Clears the splash screen state so the next start initializes again, then stops playback,
     * cancels the sleep timer and finishes the activity.
     */
    public void exit() {
        BaseSplashScreen.forceInitializationOnNextStart();
        Log.d(TAG, "exit");
        stop();
        cancelSleeptimer();
        finish();
    }

    @Override
    public final void prepareActivityToDisplayVideoplazaAd() {
        showContent(); // first make sure the base activity is shown
    }

    /**
     * The three menu callbacks all go through openMenuItem. Only the settings variant passes true.
     */
    @Override
    public void onMenuClick(IMenuData menuItem) {
        Log.i(TAG, "onMenuClick ");
        openMenuItem(menuItem, false);
    }

    @Override
    public void onMenuGroupChildClick(IMenuData menuItem) {
        Log.i(TAG, "onMenuGroupChildClick ");
        openMenuItem(menuItem, false);

    }

    @Override
    public void onMenuGroupChildSettingsClick(IMenuData menuItem) {
        Log.i(TAG, "onMenuGroupChildSettingsClick ");
        openMenuItem(menuItem, true);
    }

    /**
     * In settings mode it opens only the item's settings link. Otherwise it prefers the item's
     * link and falls back to building one from the id: an item with id "news" and no link opens
     * "smartlink:news". A null item or missing values do nothing.
     */
    public void openMenuItem(IMenuData menuItem, boolean openSettingsLink) {

        // Gson is used here only to log the item as JSON.
        Gson gson = new Gson();
        Log.i(TAG, "open menuitel (settings= " + openSettingsLink + "): " + (menuItem == null ? "null" : gson.toJson(menuItem)));

        if (menuItem != null) {
            // Open settings link
            if (openSettingsLink) {
                if (menuItem.getSettingsLink() != null) {
                    openSmartLink(menuItem.getSettingsLink());
                }
            } else {
                if (menuItem.getLink() != null) {
                    openSmartLink(menuItem.getLink());
                } else if (menuItem.getId() != null) {
                    String smartLink = "smartlink:" + menuItem.getId();
                    openSmartLink(smartLink);
                }
            }
        }
    }

    /**
     * Tapping the row of the channel that is playing now stops it. Any other row starts that
     * channel and may open its start-up smart link.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChannelController channelController = ChannelController.getInstance();

        if (channelController != null) {
            if (isPlaying && position == channelController.getCurrChannelIndex()) {
                stop();
            } else {
                playChannel(ChannelController.getInstance().getChannelByIndex(position), true);
            }
        }
    }


    // ================ Navigate Fragment Backstack ========================

    protected void onUserStartsChannel(ChannelVO channel) {

        // Logging hook that runs before every user-started play. Subclasses can override it, and a
        // null channel is only logged.
        if (channel != null) {
            Log.i(TAG, "onUserStartsChannel: " + channel.getChannelId());
        } else {
            Log.e(TAG, "onUserStartsChannel: ChannelVO is NULL ");
        }
    }

    /**
     * Does nothing when there is no menu fragment.
     */
    protected final void clearOptionView() {
        IMenuFragment menuFragment = getMenu();
        if (menuFragment != null) {
            menuFragment.clearOptionView();
        }
    }

    /**
     * popBackStack is asynchronous. executePendingTransactions applies it now, so findFragmentById
     * returns the revealed fragment. This method dereferences getMenu() without a null check.
     */
    public void navigateBackInFragmentBackStack() {

        FragmentManager fragmentManager = getSupportFragmentManager();

        fragmentManager.popBackStack();
        fragmentManager.executePendingTransactions();

        clearMenu();

        final Fragment fragment = fragmentManager.findFragmentById(R.id.contentFragment);
        IMenuFragment menuFragment = getMenu();
        menuFragment.attachFragment(fragment);

        // Hook for subclasses. By default it re-initializes fragments that implement
        // IDisqusFragment.
        onAfterAttachFragmentFromBackStack(fragment);
    }

    protected void onAfterAttachFragmentFromBackStack(Fragment fragment) {
        if (fragment instanceof IDisqusFragment) {
            ((IDisqusFragment) fragment).initDisqusFragment();
        }
    }

    /**
     * Always hides the option panel and icon and resyncs the content margin. The breadcrumb reset
     * and menubar maximizing run only when the back stack is empty; after that animation the home
     * screen is tracked and the tile layout is saved.
     */
    public final void clearMenu() {

        IMenuFragment menu = getMenu();
        menu.hideOptionView();
        menu.hideOptionIcon();
        updateContentMargin();
        boolean hasBackStackFragments = getSupportFragmentManager().getBackStackEntryCount() < 1;
        if (hasBackStackFragments) {
            menu.hideBreadCrumb();
            menu.clearBreadCrumb();

            Animation.AnimationListener listener = new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    GlobalTracker.gaTrackScreen(getApplicationContext(), R.string.ga_screen_home);
                    saveTileView();
                }
            };
            menu.maximizeMenubar(listener);
        }
    }

    /**
     * Keeps the content's top margin equal to the menu bar height. For example, with a menu height
     * of 120 and a margin of 0, the margin becomes 120 and a layout pass is requested; when the
     * values already match, no layout is requested. The cast needs the content view to sit in a
     * RelativeLayout.
     */
    public final void updateContentMargin() {
        IMenuFragment menu = getMenu();
        View contentView = this.findViewById(R.id.contentFragment);
        if (menu != null) {

            int stickyMenubarHeight = menu.getMenuHeight();
            int contentTopPadding = ((RelativeLayout.LayoutParams) contentView.getLayoutParams()).topMargin;

            if (stickyMenubarHeight != contentTopPadding) {
                ((RelativeLayout.LayoutParams) contentView.getLayoutParams()).topMargin = stickyMenubarHeight;
                contentView.requestLayout();
            }
        }
    }

    protected abstract void onUpdateMenu();

    // actually only onHomeButton pressed
    protected final void handleHomeButtonPressed() {

        // Ignored while a deferred navigation is pending, for the same reason back presses are
        // ignored.
        if (navigateBackInBackstackOnResume ||
                navigateHomeOnResume) {

            Log.w(TAG, "handleHomeButtonPressed: navigateBackInBackstack/navigateHomeOnResume behaviour registered / back pressed locked");
            return;
        }

        IMenuFragment menu = getMenu();
        if (menu != null && menu.isOptionViewOpen()) {
            menu.hideOptionView();
        }

        // If an interstitial is ready it is shown, and navigation home waits for onResume.
        // Otherwise it navigates at once.
        InterstitialLoader interstitialLoader = AdController.getInstance().checkoutPreloadedBackNavigationAdForDisplay(this); // check for interstitial on back navigation

        if (interstitialLoader != null) {

            interstitialLoader.show();
            navigateHomeOnResume = true;

        } else {

            navigateHome();
        }
    }

    /**
     * With a back stack, the animations run in a chain: the content fades out, the breadcrumb
     * hides if it is shown, the breadcrumb is cleared and the menubar maximized, and then the back
     * stack is cleared and the content fades back in. The tile edit check at the end runs at once
     * and does not wait for this chain.
     */
    private void navigateHome() {

        FragmentManager fragmentManager = getSupportFragmentManager();

        clearOptionView();

        boolean hasBackFragmentBackstack = fragmentManager.getBackStackEntryCount() > 0;
        if (hasBackFragmentBackstack) {
            // Last link of the chain. It clears the whole back stack, resyncs the margin to the
            // new menu height and fades the home content in.
            Animation.AnimationListener menubarListener = new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    hideKeyboard();
                    getFragmentController().clearBackStack(null, false);
                    updateContentMargin();
                    GlobalTracker.gaTrackScreen(getApplicationContext(), R.string.ga_screen_home);
                    BaseMainActivity activity = BaseMainActivity.this;
                    Animation.AnimationListener listener = new SimpleAnimationListener() {};
                    AnimationUtil.fadeInContent(activity, findViewById(R.id.contentFragment), listener);
                }
            };

            Animation.AnimationListener contentListener = new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    final IMenuFragment menu = getMenu();
                    if (menu != null) {
                        if (menu.isBreadCrumbShown()) {
                            SimpleAnimationListener breadcrumbListener = new SimpleAnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    IMenuFragment fragment = getMenu();
                                    if (fragment != null) {
                                        fragment.clearBreadCrumb();
                                        fragment.hideOptionView();
                                        fragment.hideOptionIcon();
                                        fragment.maximizeMenubar(menubarListener);
                                    }
                                }
                            };
                            menu.hideBreadCrumb(breadcrumbListener);
                        } else {
                            // Without a breadcrumb, the chain skips the breadcrumb and menubar
                            // steps and calls the last step directly with a null animation.
                            menubarListener.onAnimationEnd(null);
                        }
                    }
                }
            };
            AnimationUtil.fadeOutContent(this, findViewById(R.id.contentFragment), contentListener, true);
        }

        // Runs whether or not there was a back stack, and before the animations above finish.
        if (tileIsInEditMode()) {
            // hide back button
            IMenuFragment menu = getMenu();
            if (menu != null) {
                menu.hideBigBackButton();
                saveTileView();
            }
        }
    }

    /**
     * Created lazily on first use through the target factory and cached for the life of the
     * activity.
     */
    @Override
    public final ITargetHandler getTargetHandler() {

        if (this.targetHandler == null) {

            this.targetHandler = ITargetFactory.Instance.get().constructTargetHandler(this.getApplicationContext());
        }

        return this.targetHandler;
    }

    /**
     * Called by the tile when it is set up. It stores the tile and brings its play state and
     * channel up to date.
     */
    @Override
    public void initWebradioTile(WebradioTileView tileView) {
        this.radioTile = tileView;
        this.radioTile.setIsPlaying(isPlaying);
        this.radioTile.updateChannel();
    }

    protected WebradioTileView getWebradioTile() {
        return radioTile;
    }

    /**
     * Only stores the reference. Unlike initWebradioTile, it does not refresh the tile.
     */
    public void setWebradioTile(WebradioTileView radioTile) {
        this.radioTile = radioTile;
    }

// ======================== Radio ===========================

    @Override
    public boolean isPlaying() {
        return isPlaying;
    }

    @Override
    public SongInfo getSongInfo() {
        return songInfo;
    }

    /**
     * Keeps the latest song info for getSongInfo and passes it to the subclass. The player's
     * onStop callback passes an empty SongInfo.
     */
    public final void updateSongInfo(SongInfo songinfo) {
        this.songInfo = songinfo;
        onUpdateSongInfo(songinfo);
    }

    protected abstract void onUpdateSongInfo(SongInfo songInfo);

    /**
     * Controlls the playing of channels
     */

    @Override
    public ChannelVO getCurrentChannel() {
        // Returns the controller's current channel, or null when none is selected.
        ChannelController channelController = ChannelController.getInstance();
        if (channelController.getCurrChannel() != null) {
            return channelController.getCurrChannel();
        }

        return null;
    }

    protected abstract void initRadioPlayer();

    protected abstract void initRadioPlayerUI();

    public abstract void clearChannelCover();

    protected abstract void updateRadioPlayerUI();


    protected abstract void cancelSleeptimer();

    public abstract void openRadioSettings();

    public abstract void showContent();

    public abstract void showContent(OnContentShown pCallback);

    protected abstract boolean tileIsInEditMode();

    protected abstract void saveTileView();

    @Override
    public List<ChannelVO> getChannelList() {
        return ChannelController.getInstance().getChannelList();
    }

    /**
     * Ignored while already playing, so the start hook and play() are not run again for a running
     * stream.
     */
    @Override
    public void playCurrentChannel() {
        if (!isPlaying()) {
            onUserStartsChannel(ChannelController.getInstance().getCurrChannel());
            play();
        }
    }

    /**
     * Selects the channel by looking up its id in the controller, then plays whatever the
     * controller reports as current.
     */
    @Override
    public void playChannel(String channelId) {
        int idx = ChannelController.getInstance().getChannelIndexById(channelId);
        ChannelController.getInstance().setCurrChannel(idx);
        playChannel(ChannelController.getInstance().getCurrChannel());
    }

    @Override
    public void playChannel(ChannelVO channel) {
        playChannel(channel, false);
    }

    /**
     * The channel must not be null, because its id is read first. The start-up smart link opens
     * only when the flag is true, the link is non-empty and SmartLink.containSmartLink accepts it.
     * Only row taps in onItemClick pass true.
     */
    public void playChannel(ChannelVO channel, boolean resetStartUpSmartLink) {
        int idx = ChannelController.getInstance().getChannelIndexById(channel.getChannelId());
        ChannelController.getInstance().setCurrChannel(idx);
        onUserStartsChannel(channel);
        play();
        if (resetStartUpSmartLink && channel.getStartUpSmartLink() != null && !channel.getStartUpSmartLink().isEmpty()) {
            if (SmartLink.containSmartLink(channel.getStartUpSmartLink())) {
                SmartLink smartlink = SmartLink.parseString(channel.getStartUpSmartLink());
                FragmentBuildOptions buildOptions = new FragmentBuildOptions();
                buildOptions.setSmartLink(smartlink);
                getFragmentController().openFragment(buildOptions, true);
            }
        }
    }

    /**
     * Returns false when the controller has been released in onDestroy, and otherwise returns the
     * controller's own result.
     */
    @Override
    public boolean play() {
        return (audioPlayerController != null && audioPlayerController.play());
    }

    /**
     * Even without a controller, the playing flag is cleared and the UI refreshed.
     */
    @Override
    public void stop() {
        if (audioPlayerController != null) {
            audioPlayerController.stop();
        }
        setIsPlaying(false);
    }

    /**
     * Listeners are added to the audio controller. After onDestroy releases it, adding and
     * removing do nothing.
     */
    @Override
    public void addListener(RadioListener pListener) {
        if (audioPlayerController != null) {
            audioPlayerController.addListener(pListener);
        }
    }

    @Override
    public void removeListener(RadioListener pListener) {
        if (audioPlayerController != null) {
            audioPlayerController.removeListener(pListener);
        }
    }

    // ========== Menu & Navigation ===========

    protected abstract void initMenu();

    protected abstract void initSlidingMenu();

    /**
     * Does nothing when the subclass provides no sliding menu.
     */
    public void toggleSlidingMenu() {
        SlidingMenu slidingMenu = getSlidingMenu();
        if (slidingMenu != null) {
            slidingMenu.toggle();
        }
    }


    protected abstract void initNavigation();

    protected abstract void clearHelp();

    /**
     * Hides the soft keyboard for the focused view. Any exception is only logged, so callers
     * inside animation chains go on.
     */
    protected void hideKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

            View currentFocus = getCurrentFocus();
            if (currentFocus != null && inputManager != null) {
                inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
        } catch (Exception e) {
            Log.e(TAG, "hideKeyboard: " + e.getMessage());
        }
    }

    /**
     * Adds the fragment each time it is called, so a double registration gives two entries.
     * Unregistering removes one entry.
     */
    @Override
    public void registerFormFragment(BaseFormFragment formFragment) {

        if (registeredFormFragments != null) {
            registeredFormFragments.add(formFragment);
        }
    }

    @Override
    public void unregisterFormFragment(BaseFormFragment formFragment) {

        if (registeredFormFragments != null) {
            registeredFormFragments.remove(formFragment);
        }
    }

    /**
     * Tells every registered form fragment to hide its validation errors.
     */
    public void removeFormErrors() {

        if (registeredFormFragments != null) {
            for (BaseFormFragment formFragment : registeredFormFragments) {
                formFragment.hideFormErrors();
            }
        }
    }

    /**
     * Registered only between onResume and onPause. Each song info broadcast updates the stored
     * song info when present, and the tile's channel and play state are refreshed even when no
     * song info came with it.
     */
    private BroadcastReceiver songInfoServiceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            ChannelVO channel = intent.getParcelableExtra("channel_info");
            SongInfo songInfoVO = intent.getParcelableExtra("song_info");
            if (songInfoVO != null) {
                BaseMainActivity.this.updateSongInfo(songInfoVO);
            }

            WebradioTileView tile = getWebradioTile();
            if (tile != null) {
                tile.updateChannel();
                tile.setIsPlaying(isPlaying);
            }
        }
    };
    /**
     * Re-sends location results and availability changes as local "update-location" broadcasts,
     * each under its own extra key. A failed send is only logged.
     */
    private final LocationCallback locationListener = new LocationCallback() {
        @Override
        public void onLocationResult(@NotNull Location location) {
            Intent intent = new Intent("update-location");
            intent.putExtra("current-location", location);
            try {
                LocalBroadcastManager.getInstance(BaseMainActivity.this).sendBroadcast(intent);
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }

        @Override
        public void onLocationAvailability(@NonNull LocationAvailability locationAvailability) {
            Intent intent = new Intent("update-location");
            intent.putExtra("loaction-availability", locationAvailability.isLocationAvailable());
            try {
                LocalBroadcastManager.getInstance(BaseMainActivity.this).sendBroadcast(intent);
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
    };

    /**
     * Background step: it loads channels only with a network connection. A non-empty list replaces
     * the controller's channels and marks the last one, and only then returns true. Main thread
     * step: it falls back to bundled assets when needed and reports the update.
     */
    private class ReloadChannelListTaskCallback implements IAsyncDownloadTaskCallbacks<Void, Boolean> {

        @Override
        public Boolean loadDataInBackground(boolean forceUpdate, Void... params) {
            boolean isTablet = getApplicationContext().getResources().getBoolean(R.bool.isTablet);
            boolean success = false;

            if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                ListVO<ChannelVO> channelList = new ChannelListDAO(getApplicationContext(), isTablet).getData();
                if (channelList != null) {
                    ChannelController channelController = ChannelController.getInstance();
                    if (channelList.size() > 0) {
                        channelController.setChannels(channelList);
                        // Flags the final entry so that the UI can treat it differently. For a
                        // list of 5 channels, index 4 is marked.
                        channelController.getChannelList().get(channelController.getChannelList().size() - 1).setIsLast(true);
                        success = true;
                    }
                }
            }
            return success;
        }

        @Override
        public void updateGuiForData(Boolean success) {
            // Bundled assets are loaded only when the controller still has no channels. A failed
            // refresh therefore keeps an earlier list.
            if (success == null || !success) {
                ChannelController channelController = ChannelController.getInstance();
                // If channel list is empty on catched error try to load channel list from assets
                if (channelController.getChannelList() == null || channelController.getChannelList().size() == 0) {
                    // Failed to retrieve data from server -> load data from assets
                    JSONLoader.loadFromAssets(getApplicationContext());
                }
            }
            // Runs for both success and failure. The loading flag is cleared afterwards, so a new
            // reload cannot start before the UI has been told.
            onChannelListUpdated();
            loadingChannels = false;
        }

        @Override
        public void onFailed() {
            // On failure the assets are always loaded and the flag is cleared, but
            // onChannelListUpdated is not called on this path.
            JSONLoader.loadFromAssets(getApplicationContext());
            loadingChannels = false;
        }

        @Override
        public String getProgressText() {
            // Returns null, so no progress text is supplied for channel loading.
            return null;
        }
    }

    public boolean isLoadingChannels() {
        return loadingChannels;
    }

    public void setLoadingChannels(boolean loadingChannels) {
        this.loadingChannels = loadingChannels;
    }

    protected abstract void onChannelListUpdated();

    protected abstract void onChannelListUpdateStart();

    /**
     * Starts a reload only when none is running and the controller's list is null or empty. A
     * populated list is not refreshed by this method.
     */
    protected void reloadChannelList() {
        if (!isLoadingChannels()) { // do not start multiple reload tasks parallel
            ChannelController controller = ChannelController.getInstance();


            if (controller != null && (controller.getChannelList() == null || controller.getChannelList().size() == 0)) {
                // Cancels a leftover task before the loading flag and the new task replace it.
                cancelUpdateChannelTask();
                setLoadingChannels(true);
                onChannelListUpdateStart();

                // Uses the application context, so the task does not hold on to the activity.
                updateChannelTask = new AsyncDownloadTask<Void, Void, Boolean>(getApplicationContext(), new ReloadChannelListTaskCallback());
                updateChannelTask.execute();
            }
        }
    }

    /**
     * Interrupts the running task if there is one. The field keeps its reference afterwards.
     */
    protected void cancelUpdateChannelTask() {
        if (updateChannelTask != null) {
            updateChannelTask.cancel(true);
        }
    }

    @Override
    public void showLoadView() {
        setLoadViewState(true);
    }

    @Override
    public void hideLoadView() {
        setLoadViewState(false);
    }

    /**
     * Shows the load view as VISIBLE or removes it as GONE. It does nothing when the layout has no
     * such view.
     */
    private void setLoadViewState(boolean isVisible) {
        View view = findViewById(R.id.activity_main_loadView);
        if (view != null) {
            view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }
    /**
     * Forwarded only when the current pre-stream controller is the video pre-stream type.
     * Otherwise the completion is only logged.
     */
    @Override
    public void OnVideoplazaComplete() {
        Log.i(TAG, "ON VIDEOPLAZA COMPLETE");

        if (audioPlayerController != null && audioPlayerController.getPreStreamController() instanceof VideoplazaPreStreamController) {
            VideoplazaPreStreamController videoplazaPreStreamController = (VideoplazaPreStreamController) audioPlayerController.getPreStreamController();
            videoplazaPreStreamController.videoplazaCompleteListener.OnVideoplazaComplete();
        }
    }

    /**
     * Same forwarding as completion, but the swipe block is always lifted, even when no video
     * pre-stream is active.
     */
    @Override
    public void onError() {
        Log.w(TAG, "ON VIDEOPLAZA ERROR");
        if (audioPlayerController != null && audioPlayerController.getPreStreamController() instanceof VideoplazaPreStreamController) {
            VideoplazaPreStreamController videoplazaPreStreamController = (VideoplazaPreStreamController) audioPlayerController.getPreStreamController();
            videoplazaPreStreamController.videoplazaCompleteListener.onError();
        }
        blockFullscreenSwipe(false);
    }

    @Override
    public LocationController getLocationController(){
        return locationController;
    }

    /**
     * All smart link paths in this class (menu items and launch intents) go through the fragment
     * controller.
     */
    @Override
    public final void openSmartLink(String link){
        getFragmentController().openSmartLink(link);
    }

    /**
     * Opens the fragment registered under the name "blitzer" and passes no arguments.
     */
    @Override
    public void openBlitzer() {
        getFragmentController().createFragmentByName("blitzer", null, true);
    }

    /**
     * Builds at most one dialog subscription, observed on the main thread. Disposing the
     * subscription closes the dialog. When the user taps info on API 22 or later, the battery
     * saver settings screen opens. Errors are ignored.
     */
    protected void showPowerSaveWarningDialog(){
        if(powerSaveModeWarningDialogDisposable == null) {
            final BaseMainActivity activity = this;
            powerSaveModeWarningDialogDisposable = powerSaveModeWarningDialog.createDialogObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .doOnDispose(() -> {
                        activity.powerSaveModeWarningDialog.dismiss();
                    })
                    .subscribe(infoTapped -> {
                        if (infoTapped == Boolean.TRUE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            activity.startActivity(new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS));
                        }
                    }, throwable -> {});
        }
    }

    /**
     * Disposes only a live subscription and then forgets it, so a later power-save event can show
     * the dialog again.
     */
    protected void dismissPowerSaveWarningDialog(){
        if(powerSaveModeWarningDialogDisposable != null && !powerSaveModeWarningDialogDisposable.isDisposed()){
            powerSaveModeWarningDialogDisposable.dispose();
            powerSaveModeWarningDialogDisposable = null;
        }
    }

    /**
     * Receives power-save state changes. TRUE shows the warning dialog, and any other value closes
     * it.
     */
    protected Consumer<Boolean> powerSaveModeSateChangedConsumer = enabled -> {
        if(enabled == Boolean.TRUE){
            showPowerSaveWarningDialog();
        } else {
            dismissPowerSaveWarningDialog();
        }
    };

    /**
     * Translates player events into UI changes. Video pre-streams block the fullscreen swipe while
     * they play. A stop resets song info, blocks the buy UI and clears the ad container. Play
     * state goes through setIsPlaying, and a started channel unblocks the buy UI.
     */
    private final AudioPlayerController.AudioPlayerCallbacks audioPlayerCallbacks = new AudioPlayerController.AudioPlayerCallbacks() {
        @Override
        public void onPreStreamStartPlaying(int pPreStreamId) {
            // Only the video pre-stream id blocks swiping. Other pre-stream ids leave it
            // unchanged.
            if(VideoplazaPreStreamController.PRE_STREAM_ID == pPreStreamId){
                blockFullscreenSwipe(true);
            }
        }

        @Override
        public void onPreStreamStopPlaying(int pPreStreamId) {
            if(VideoplazaPreStreamController.PRE_STREAM_ID == pPreStreamId){
                blockFullscreenSwipe(false);
            }
        }

        @Override
        public void onStop() {
            updateSongInfo(new SongInfo());
            blockRadioBuyUI(true);
            AdController.getInstance().clearAdContainer();
        }

        @Override
        public void onPlayStateChanged(boolean pIsPlaying) {
            setIsPlaying(pIsPlaying);
        }

        @Override
        public void reloadChannelList() {
            // The player can ask for a channel reload, which goes through the same single-task
            // guard.
            BaseMainActivity.this.reloadChannelList();
        }

        @Override
        public void onPlayingChannel(ChannelVO pChannel) {
            blockRadioBuyUI(false);
        }
    };
    protected abstract void blockRadioBuyUI(boolean blocked);

    /**
     * Empty hook that runs last among the init steps in onCreate. Subclasses can add their own
     * setup here.
     */
    protected void initTargetSpecifics(){

    }
}
