package de.garmemex.hitradioffh.testing;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import androidx.media.MediaBrowserServiceCompat;
import androidx.mediarouter.media.MediaRouter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import de.garmemex.hitradioffh.audio.AudioPlayerService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the module's app as the launcher runs it, for the start command (AppLauncher) and the
 * tests: AudioPlayerService running behind the player's media browser, then the activity. Under
 * Robolectric the system's part is done here: the app's process gets its default name, the media
 * browser gets the running service's binder, and the intents the app starts the service with reach its onStartCommand when
 * {@link #deliverServiceStarts()} runs (waitUntil calls it while it waits). The media session
 * between the two is hosted by ShadowMediaSessionHost/ShadowMediaControllerHost.
 */
public final class AppStart {

    private static ServiceController<AudioPlayerService> controller;
    private static AudioPlayerService service;
    private static int startId;

    private AppStart() {
    }

    /** Creates AudioPlayerService and hands its binder to whoever binds to it. */
    public static AudioPlayerService startService() {
        Application application = RuntimeEnvironment.getApplication();
        // the app runs in its default process, which its package names (WorkManager runs its
        // work only there)
        application.getApplicationInfo().processName = application.getPackageName();
        // the service of an earlier test ends, as the app's process would: its receivers on the
        // process-wide LocalBroadcastManager and its media session go with it
        if (controller != null) controller.destroy();
        // so does its media router, whose framework router Robolectric has reset
        ReflectionHelpers.setStaticField(MediaRouter.class, "sGlobal", null);
        controller = Robolectric.buildService(AudioPlayerService.class).create();
        service = controller.get();
        IBinder binder = service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE));
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, AudioPlayerService.class), binder);
        return service;
    }

    /** Ends the running service, as the system does when it stops it. */
    public static void stopService() {
        controller.destroy();
        controller = null;
        service = null;
    }

    /** The activity, started with the launcher's intent and shown, on the running service. */
    public static <T extends Activity> T startActivity(Class<T> activityClass) {
        return Robolectric.buildActivity(activityClass, new Intent(Intent.ACTION_MAIN)).setup().visible().get();
    }

    /** Hands the intents started for AudioPlayerService since the last call to the running service. */
    public static void deliverServiceStarts() {
        if (service == null) return;
        Application application = RuntimeEnvironment.getApplication();
        if (service.getApplication() != application) {
            service = null; // a service of an earlier test
            return;
        }
        Intent intent;
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            if (intent.getComponent() != null && AudioPlayerService.class.getName().equals(intent.getComponent().getClassName())) {
                service.onStartCommand(intent, 0, ++startId);
            }
        }
    }
}
