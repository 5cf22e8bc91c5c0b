/*
 * Sends the user's notification choices to a server in the background and records whether that
 * worked. The builder collects five on/off flags and a roads string, either one by one or from
 * NotificationConfiguration, and its execute creates the task and starts it. The task turns each
 * flag into 1 or 0, fetches a device token, formats those values into a save URL and requests it.
 * Afterwards, on the main thread, it stores the unsaved marker as the inverse of the result and
 * tells the optional listener.
 */
package de.valbenix.radioapp.fragments.benachrichtigungen;

import android.content.Context;
import android.os.AsyncTask;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.configuration.NotificationConfiguration;
import de.valbenix.radioapp.util.FCMUtil;
import de.valbenix.radioapp.util.JSONLoader;
import de.valbenix.radioapp.util.Log;

/**
 * The result is true only when a token was found and the request ran without throwing; the
 * server's response body is never inspected.
 */
public class UpdateNotificationSettingsTask extends AsyncTask<Void, Void, Boolean>
{
	private final String TAG = UpdateNotificationSettingsTask.class.getSimpleName();

	private Context context;
	/**
	 * Flags are kept as ints, 1 for enabled and 0 for disabled, because they are formatted
	 * straight into the URL string resource.
	 */
	private int eilmeldungEnabled;
	private int schulausfaelleEnabled;
	private int promotionsEnabled;
	private int nightmuteEnabled;
	private int trafficNotificationsEnabled;
	private String trafficNotificationObservedRoads;
	/**
	 * Optional; while it is null, onPostExecute only stores the status.
	 */
	private CompleteListener completeListener;

	/**
	 * Each Boolean is unboxed by the == true comparison, so passing null for any flag throws a
	 * NullPointerException; the builder passes primitives, which cannot be null. Example:
	 * enablePromotions true gives promotionsEnabled 1.
	 */
	public UpdateNotificationSettingsTask(Context context, Boolean enableEilmeldung,
			Boolean enableSchulausfaelle, Boolean enablePromotions, Boolean enableNightmute,
			Boolean enableTrafficNotifications, String trafficNotificationObservedRoads)
	{
		this.context = context;
		this.eilmeldungEnabled = (enableEilmeldung == true) ? 1 : 0;
		this.schulausfaelleEnabled = (enableSchulausfaelle == true) ? 1 : 0;
		this.promotionsEnabled = (enablePromotions == true) ? 1 : 0;
		this.nightmuteEnabled = (enableNightmute == true) ? 1 : 0;
		this.trafficNotificationsEnabled = (enableTrafficNotifications == true) ? 1 : 0;
		this.trafficNotificationObservedRoads = trafficNotificationObservedRoads;
	}

	public CompleteListener getCompleteListener()
	{
		return completeListener;
	}

	/**
	 * Must be set before the task finishes to be notified, because onPostExecute reads the field
	 * once when it runs.
	 */
	public void setCompleteListener(CompleteListener completeListener)
	{
		this.completeListener = completeListener;
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
		// CHECK FOR VALID GCM IDENTIFIER
		String regid = FCMUtil.Companion.token(context);

		// Without a token there is nothing to put in the URL, so the task reports failure, and
		// onPostExecute turns that into an unsaved marker.
		if (regid == null)
		{
			Log.e(TAG, "No GCM getRegid() Identifier - Task will be repeated again.");
			return false;
		}
		
		// BUILD URL
		String loadingUrl = null;
		// Tablet and phone use different URL templates, but both receive the same seven arguments
		// in the same order: token, the five flags, then the roads string.
		if (context.getResources().getBoolean(R.bool.isTablet)) {
			loadingUrl = context.getResources().getString(R.string.BENACHRICHTIGUNGEN_SAVE_TABLET_URL,
					regid, eilmeldungEnabled, schulausfaelleEnabled, promotionsEnabled, nightmuteEnabled,
					trafficNotificationsEnabled, trafficNotificationObservedRoads);
		} else {
			loadingUrl = context.getResources().getString(R.string.BENACHRICHTIGUNGEN_SAVE_PHONE_URL,
					regid, eilmeldungEnabled, schulausfaelleEnabled, promotionsEnabled, nightmuteEnabled,
					trafficNotificationsEnabled, trafficNotificationObservedRoads);
		}
		
		Log.d(TAG, "Save URL: "+loadingUrl);
		
		// LOAD
		JSONLoader loader = new JSONLoader(context);
		try
		{
			// The returned JSON is discarded; only whether the call throws decides the result, and
			// any exception counts as failure.
			loader.getJSONFromURL(loadingUrl);
		}	
		catch (Exception e)
		{
			// FAILED TO UPDATE
			return false;
		}
		return true;
	}

	/**
	 * Runs on the main thread after doInBackground. Storing unsaved as !success leaves the
	 * settings marked as not yet sent when the request failed, and clears that mark once it
	 * succeeded.
	 */
	@Override
	protected void onPostExecute(Boolean success)
	{
		Log.i(TAG, "Update Task Result = " + success);

		// setting update status
		NotificationConfiguration notificationConfiguration = new NotificationConfiguration();
		notificationConfiguration.setNotificationUnsaved(! success);
		notificationConfiguration.store();
		
		if (completeListener != null) completeListener.onComplete(success);
	}
	
	/**
	 * Callback interface for complete updating notification settings.
	 * 
	 */
	public interface CompleteListener
	{
		/**
		 * Called when the update notification settings task is completed.
		 * 
		 * @param success
		 */
		void onComplete(Boolean success);
	}
	
	/**
	 * Build an {@link UpdateNotificationSettingsTask}.
	 */
	public static class UpdateNotificationSettingsTaskBuilder
	{
		private Context context;
		private boolean eilmeldungEnabled;
		private boolean schulausfaelleEnabled;
		private boolean promotionsEnabled;
		private boolean nightmuteEnabled;
		private boolean trafficNotificationEnabled;
		/**
		 * Starts empty, so the task formats an empty roads value unless a setter or
		 * loadFromConfiguration supplies one.
		 */
		private String trafficNotificationObservedRoads = "";
		private Boolean playSoundOnNotification;
		private CompleteListener completeListener;
		
		public UpdateNotificationSettingsTaskBuilder(Context context)
		{
			this.context = context;
		}
		
		public boolean isEilmeldungEnabled()
		{
			return eilmeldungEnabled;
		}
		
		public UpdateNotificationSettingsTaskBuilder setEilmeldungEnabled(boolean eilmeldungEnabled)
		{
			this.eilmeldungEnabled = eilmeldungEnabled;
			return this;
		}
		
		public boolean isSchulausfaelleEnabled()
		{
			return schulausfaelleEnabled;
		}
		
		public UpdateNotificationSettingsTaskBuilder setSchulausfaelleEnabled(
				boolean schulausfaelleEnabled)
		{
			this.schulausfaelleEnabled = schulausfaelleEnabled;
			return this;
		}
		
		public boolean isPromotionsEnabled()
		{
			return promotionsEnabled;
		}
		
		public UpdateNotificationSettingsTaskBuilder setPromotionsEnabled(boolean promotionsEnabled)
		{
			this.promotionsEnabled = promotionsEnabled;
			return this;
		}
		
		public boolean isNightmuteEnabled()
		{
			return nightmuteEnabled;
		}
		
		public UpdateNotificationSettingsTaskBuilder setNightmuteEnabled(boolean nightmuteEnabled)
		{
			this.nightmuteEnabled = nightmuteEnabled;
			return this;
		}
		
		public boolean isTrafficNotificationEnabled()
		{
			return trafficNotificationEnabled;
		}
		
		public UpdateNotificationSettingsTaskBuilder setTrafficNotificationEnabled(
				boolean trafficNotificationEnabled)
		{
			this.trafficNotificationEnabled = trafficNotificationEnabled;
			return this;
		}
		
		public UpdateNotificationSettingsTaskBuilder setTrafficNotificationObservedRoads(
				String trafficNotificationObservedRoads)
		{
			this.trafficNotificationObservedRoads = trafficNotificationObservedRoads;
			return this;
		}
		
		public CompleteListener getCompleteListener()
		{
			return completeListener;
		}
		
		public UpdateNotificationSettingsTaskBuilder setCompleteListener(
				CompleteListener completeListener)
		{
			this.completeListener = completeListener;
			return this;
		}
		
		/**
		 * Overwrites every flag and the roads string with the stored configuration, so call it
		 * before any setter whose value should win.
		 */
		public UpdateNotificationSettingsTaskBuilder loadFromConfiguration()
		{
			NotificationConfiguration configuration = new NotificationConfiguration();
			
			eilmeldungEnabled = configuration.getEilmeldungen();
			schulausfaelleEnabled = configuration.getSchulausfaelle();
			promotionsEnabled = configuration.getInfos();
			nightmuteEnabled = configuration.getRuhemodus();
			trafficNotificationEnabled = configuration.getStaumeldungen();
			trafficNotificationObservedRoads = configuration.getTrafficNotificationObservedRoads();
			playSoundOnNotification = configuration.getPlaySoundOnNotification();
			
			return this;
		}
		
		/**
		 * Builds a new task from the builder's current values on each call and starts it at once;
		 * the returned task is already running, and an AsyncTask can run only once, so it must not
		 * be executed again.
		 */
		public UpdateNotificationSettingsTask execute()
		{
			UpdateNotificationSettingsTask task = new UpdateNotificationSettingsTask(context,
					eilmeldungEnabled, schulausfaelleEnabled, promotionsEnabled, nightmuteEnabled,
					trafficNotificationEnabled, trafficNotificationObservedRoads);
			task.setCompleteListener(completeListener);
			task.execute();
			return task;
		}
	}
}
