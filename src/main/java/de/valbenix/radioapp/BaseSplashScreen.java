/*
 * Forwards the user from the splash screen to MainActivity once shared app data is ready: on each
 * resume it decides whether channels, ads, tracking config and the menu must be loaded, runs
 * InitApplicationTask in the background if so, then shows an "appstart" interstitial before
 * forwarding. The static flags and appInitializationTime live for the whole process, so they are
 * shared by every instance of this activity. checkApplicationDataRefreshRequired clears them when
 * no load has completed or data is older than a day, and the task loads only the parts whose flag
 * is still false. A "smartlink" extra forces the task to run, is passed on to MainActivity, and is
 * then cleared.
 */
package de.valbenix.radioapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import de.ellefen.app.android.radio.R;
import de.infonline.lib.IOLSession;
import de.valbenix.radioapp.advertisement.AdController;
import de.valbenix.radioapp.advertisement.interstistial.IInterstitialLoader;
import de.valbenix.radioapp.advertisement.interstistial.InterstitialLoaderListener;
import de.valbenix.radioapp.configuration.VersionConfiguration;
import de.valbenix.radioapp.model.ListVO;
import de.valbenix.radioapp.model.advertisement.dao.AdvertisementDAO;
import de.valbenix.radioapp.model.menu.MenuDao;
import de.valbenix.radioapp.model.menu.MenuResponse;
import de.valbenix.radioapp.model.radio.channel.ChannelController;
import de.valbenix.radioapp.model.radio.channel.ChannelListDAO;
import de.valbenix.radioapp.model.radio.channel.ChannelVO;
import de.valbenix.radioapp.network.AsyncDownloadTask;
import de.valbenix.radioapp.network.IAsyncDownloadTaskCallbacks;
import de.valbenix.radioapp.service.DefaultFirebaseRegistrationService;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.tracking.IVWDAO;
import de.valbenix.radioapp.tracking.IVWVO;
import de.valbenix.radioapp.util.FileLog;
import de.valbenix.radioapp.util.JSONLoader;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.util.weather.WeatherLocationFinder;

import java.util.GregorianCalendar;

public abstract class BaseSplashScreen extends Activity {

	private final static String TAG = BaseSplashScreen.class.getSimpleName();

	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms, one day; data older than this is reloaded.
	 */
	public final static int APPLICATION_UPDATE_INTERVAL_MILLIES = 1000 * 60 * 60 * 24;

	/**
	 * Set by handleIntent from the "smartlink" extra; while non-null it forces the init task on
	 * resume, and it is reset to null once MainActivity has been started with it.
	 */
	private String smartLinkFromIntentExtras;

	/**
	 * Set when an interstitial click takes the user out of the app, which makes startMainActivity
	 * skip the forward; onResume clears it so the forward can happen when the user comes back.
	 */
	private boolean appHasLeftApplication = false;

	private IInterstitialLoader interstitialLoader;

	private AsyncDownloadTask<Void, Void, Boolean> applicationInitTask;

	/**
	 * 0 means no complete initialization yet (cold start or forceInitializationOnNextStart); it is
	 * only set after all four parts load successfully, so a partly failed run leaves the old
	 * value.
	 */
	static long appInitializationTime;

	/**
	 * Each part has its own flag so a task run can skip parts already loaded, e.g. a
	 * smartlink-forced run on fresh data skips all four downloads.
	 */
	static boolean isChannelsInitialized;

	static boolean isAdsInitialized;

	static boolean isTrackerInitialized;

	static boolean isIsMenuInitialized;

	/**
	 * Private, unlike the part flags; it is recomputed as the AND of the four part flags at the
	 * end of each task run.
	 */
	private static boolean isApplicationInitialized;

	private Dialog googlePlayServicesErrorDialog;

	/**
	 * Request code for auto Google Play Services error resolution.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 600;

	@SuppressWarnings("WeakerAccess")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate() - intent extra: " + (getIntent() == null ? "(intent is null)" : getIntent().getExtras()));
		WeatherLocationFinder.notShowLocationRequestDialog = false;
		setContentView(R.layout.activity_splash_screen);
		initPlayServicesModules();
		// Handles the intent only on a fresh creation, not when the activity is recreated from
		// saved state.
		if (savedInstanceState == null) {
			handleIntent();
		}

	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		Log.i(TAG, "onNewIntent");
		// Replaces the stored intent so handleIntent reads the new extras instead of those from
		// the launch intent.
		setIntent(intent);
		handleIntent();
	}

	private void handleIntent() {
		final Intent intent = getIntent();
		Log.i(TAG, "handleIntent DATA: " + (intent == null ? null : intent.getData()));
		if (intent != null) {
			final String smartlink = intent.getStringExtra("smartlink");
			if (smartlink != null) {
				smartLinkFromIntentExtras = smartlink;
				Log.w(TAG, "Set TileFragment to invisible on first resume because of smartlink");
				// Removing the extra stops a later handleIntent on this same intent object from
				// picking up the smartlink again.
				intent.removeExtra("smartlink");
			}
			if ((intent.getData() != null) && ("notification".equals(intent.getData().getScheme()))) {
				Log.i(TAG, "Intent is NOTIFICATION_INTENT_DATA_SCHEME");
				// Do nothing here, just start the normal application...
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		IOLSession.onActivityStart();
		new VersionConfiguration().updateApplicationConfiguration();
	}

	@SuppressWarnings("WeakerAccess")
	@Override
	protected void onResume() {
		super.onResume();

		// Reset before the check so a forward that was blocked by an ad click can run on return.
		appHasLeftApplication = false;

		final boolean hasSmartLinkTopOpen = (smartLinkFromIntentExtras != null);

		// A pending smartlink runs the task even when the data is still fresh.
		if (checkApplicationDataRefreshRequired() || hasSmartLinkTopOpen) {

			FileLog.writeFileLog(TAG, "Start Application Init Task before startMainActivity");

			if (hasSmartLinkTopOpen) {
				Log.i(TAG, "hasSmartLinkTopOpen = true - Force application data re-initialization");
			}

			applicationInitTask = new AsyncDownloadTask<>(this, new InitApplicationTask());
			// No progress dialog; the splash layout stays visible during loading.
			applicationInitTask.setShowDialog(false);
			applicationInitTask.execute();
		} else {
			Log.i(TAG, "App is initialized: startMainActivity directly");
			startMainActivity();
		}
	}

	private boolean checkApplicationDataRefreshRequired() {

		Log.i(TAG, "checkApplicationDataRefreshRequired (smartlink = " + smartLinkFromIntentExtras + ")");

		boolean refreshApplicationData;

		final long now = new GregorianCalendar().getTimeInMillis();

		// A zero time always forces a full reload, whatever the flags say.
		if (appInitializationTime == 0) {
			// initial start from cold boot
			refreshApplicationData = true;
			Log.i(TAG, "checkApplicationDataRefreshRequired: MUST INITIALLY DOWNLOADING DATA");
		} else {
			final long timeSinceLastAppDataUpdate = now - appInitializationTime;

			Log.i(TAG, "checkApplicationDataRefreshRequired: SECONDS SINCE LAST APP DATA UPDATE: "
					+ (timeSinceLastAppDataUpdate / 1000));

			// Example: loaded at T, resumed at T + 25 h = 90,000,000 ms, which is > 86,400,000, so
			// refresh; at T + 23 h it is not.
			if (timeSinceLastAppDataUpdate > APPLICATION_UPDATE_INTERVAL_MILLIES) {
				// application was started at least one day ago. - refresh
				// application data
				refreshApplicationData = true;
				Log.i(TAG, "checkApplicationDataRefreshRequired: MUST UPDATE APP DATA - DATA OLDER THAN ONE DAY");
			} else {
				refreshApplicationData = false;
				Log.i(TAG, "checkApplicationDataRefreshRequired: APP DATA PRESENT, NOT DEPRECATED.");
			}

		}

		// Clearing every flag makes the task reload all four parts rather than only the missing
		// ones.
		if (refreshApplicationData) {
			// reset all flags!
			isChannelsInitialized = false;
			isTrackerInitialized = false;
			isAdsInitialized = false;
			isIsMenuInitialized = false;
			isApplicationInitialized = false;
		}

		final boolean requireInitialization = !isApplicationInitialized;

		Log.i(TAG, "checkApplicationDataRefreshRequired: result = " + requireInitialization);

		return requireInitialization;

	}

	@SuppressWarnings("WeakerAccess")
	@Override
	protected void onPause() {
		super.onPause();
		if (applicationInitTask!=null) {
			// Passing false requests cancellation without interrupting work already running;
			// dropping the reference means the next onResume starts a new task.
			applicationInitTask.cancel(false);
			applicationInitTask = null;
		}
	}

	@SuppressWarnings("WeakerAccess")
	@Override
	protected void onStop() {
		super.onStop();
		IOLSession.onActivityStop();
	}

	@SuppressWarnings("WeakerAccess")
	@Override
	public BaseApplication getApplicationContext() {
		// Cast assumes the application class is a BaseApplication; any other type fails with
		// ClassCastException.
		return (BaseApplication) super.getApplicationContext();
	}

	private void startMainActivity() {
		Log.i(TAG, "startMainActivity");
		FileLog.writeFileLog(TAG, "startMainActivity");

		// Without Play Services there is no forward: the check shows an error dialog or finishes
		// the activity.
		if (checkPlayServices()) {

			// After Play Services become available (e.g. the user resolved the error), the dialog
			// left over from an earlier check is closed.
			if ((googlePlayServicesErrorDialog != null) && googlePlayServicesErrorDialog.isShowing()) {
				try {
					googlePlayServicesErrorDialog.dismiss();
				} catch (Exception e) {
					Log.e(e);
				}
			}
			if (!appHasLeftApplication) {
				Log.d(TAG, "startMainActivity() - smartlink: " + smartLinkFromIntentExtras);
				final Intent newIntent = new Intent(this, MainActivity.class);
				newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				newIntent.putExtra("smartlink", smartLinkFromIntentExtras);
				startActivity(newIntent);
				smartLinkFromIntentExtras = null;
				overridePendingTransition(0, 0);
				// Finishing is delayed by 2000 ms rather than done at once; the isFinishing guard
				// avoids finishing twice.
				finishAfterDelay();
			} else {
				Log.i(TAG, "startMainActivity - Skipped because appHasLeftApplication");
			}
		}
	}

	private void finishAfterDelay() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "finishAfterDelay - NOW");
				if (!isFinishing()) {
					finish();
					overridePendingTransition(0, 0);
				}
			}
		}, 2000);
	}

	protected boolean checkPlayServices() {
		final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		if (resultCode != ConnectionResult.SUCCESS) {

			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				// The dialog is created once and reused, so repeated checks show the same dialog
				// instead of stacking new ones.
				if (googlePlayServicesErrorDialog == null) {
					googlePlayServicesErrorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST);
				}
				if (!googlePlayServicesErrorDialog.isShowing()) {
					googlePlayServicesErrorDialog.show();
				}
			} else {
				Log.i(TAG, "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	protected void initPlayServicesModules() {
		if (checkPlayServices()) {
			startService(new Intent(this, DefaultFirebaseRegistrationService.class));
		}
	}

	public static void forceInitializationOnNextStart() {
		// The next onResume then treats the start as a cold start and reloads everything.
		appInitializationTime = 0;
	}
	
	/**
	 * Called on the background thread at the end of every task run, after the four shared parts,
	 * with the tablet flag read from resources.
	 */
	protected abstract void loadAdditionalDataInBackground(boolean isTablet);
	
	/**
	 * Loads the missing parts in loadDataInBackground, then in updateGuiForData chooses between
	 * interstitial and direct forward; onFailed falls back to bundled asset data and forwards
	 * anyway.
	 */
	private class InitApplicationTask implements IAsyncDownloadTaskCallbacks<Void, Boolean> {

		@Override
		public String getProgressText() {
			return null;
		}

		@Override
		public Boolean loadDataInBackground(final boolean isForceDownloadRequired, final Void... pParams) {

			Log.i(TAG, "Running Init Application Task...");

			final BaseApplication application = getApplicationContext();

			final boolean isTablet = application.getResources().getBoolean(R.bool.isTablet);

			if (!isChannelsInitialized) {
				ListVO<ChannelVO> channels;

				channels = new ChannelListDAO(application, isTablet).getData();

				if (channels != null) {
					final ChannelController controller = ChannelController.getInstance();
					// An empty list falls back to asset JSON but still marks channels as
					// initialized; a null result (failed load) falls back without setting the
					// flag.
					if (channels.size() > 0) {
						controller.setChannels(channels);
						// Marks the last channel in the controller's list; safe only because size
						// > 0 was checked.
						controller.getChannelList().get(controller.getChannelList().size() - 1).setIsLast(true);
					} else {
						JSONLoader.loadFromAssets(application);
					}
					isChannelsInitialized = true;
				} else {
					JSONLoader.loadFromAssets(application);
				}
			}

			if (!isAdsInitialized) {
				final AdController controller = AdController.getInstance();
				final AdvertisementDAO dao = new AdvertisementDAO(application, isTablet, isForceDownloadRequired);
				// The controller gets the data whether it was downloaded or cached, but the flag
				// is set only on a successful download, so cached data is fetched again on the
				// next run.
				controller.initOrUpdate(dao.getData());

				if (dao.isDownloadSuccessful()) {
					Log.i(TAG, "ADVERTISEMENT: REFRESHED WEBSERVICE DATA");
					BaseMainActivity.updateAdvertisementUpdateTime(new GregorianCalendar().getTimeInMillis());
					isAdsInitialized = true;
				} else {
					Log.i(TAG, "ADVERTISEMENT: USE CACHED DATA");
				}
			}

			if (!isTrackerInitialized) {
				IVWVO ivw;
				ivw = new IVWDAO(application, isTablet).getData();

				if (ivw != null) {
					isTrackerInitialized = true;
					GlobalTracker.setIVW(ivw);
				}
			}

			if (!isIsMenuInitialized) {
				MenuResponse menuResponse = new MenuDao(application).getData();
				if (menuResponse != null) {
					isIsMenuInitialized = true;
					BaseMainActivity.updateMenuUpdateTime(new GregorianCalendar().getTimeInMillis());
					// The menu is rebuilt only when isMenuDataUpdate reports changed data; the
					// flag and update time are set either way.
					if (getApplicationContext().isMenuDataUpdate(menuResponse)) {
						application.initMenu(menuResponse);
					}
				}
			}
			
			loadAdditionalDataInBackground(isTablet);

			// One failed part is enough to leave the app uninitialized and appInitializationTime
			// unchanged.
			isApplicationInitialized = isChannelsInitialized && isAdsInitialized && isTrackerInitialized && isIsMenuInitialized;

			if (isApplicationInitialized) {
				appInitializationTime = new GregorianCalendar().getTimeInMillis();
			}

			Log.i(TAG, "App Initialization: isApplicationInitialized = " + isApplicationInitialized + " / isChannelsInitialized = "
					+ isChannelsInitialized + " / isAdsInitialized = " + isAdsInitialized + " / isTrackerInitialized = " + isTrackerInitialized
					+ " / isIsMenuInitialized = " + isIsMenuInitialized);

			// Always true; part failures show only in the flags.
			return true;
		}

		@Override
		public void updateGuiForData(final Boolean pData) {
			// When the ad loads it is shown; if it fails to load or is closed, the user is
			// forwarded; leaving the app through it sets appHasLeftApplication so no forward
			// happens.
			interstitialLoader = AdController.getInstance().loadInterstitialAd(BaseSplashScreen.this, "appstart", new InterstitialLoaderListener() {

				@Override
				public void onAdOpened() {

				}

				@Override
				public void onAdLoaded() {
					Log.d("SPLASH", "AD LOADED");
					interstitialLoader.show();
				}

				@Override
				public void onAdFailedToLoad(final int pI) {
					Log.d("SPLASH", "ERROR");
					startMainActivity();
				}

				@Override
				public void onAdLeftApplication() {
					appHasLeftApplication = true;
				}

				@Override
				public void onAdClosed() {
					startMainActivity();
				}
			}, true);
			// A null loader means no interstitial will be shown, so the user is forwarded at once.
			if (interstitialLoader == null) {
				startMainActivity();
			}

		}

		@Override
		public void onFailed() {
			JSONLoader.loadFromAssets(getApplicationContext());
			startMainActivity();
		}

	}

}
