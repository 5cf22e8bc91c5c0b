/*
 * Exposes playback control, profile data, radio status and file upload to page JavaScript through
 * @JavascriptInterface methods. Collaborators are field-injected inside the constructor, and the
 * WebView must be supplied through setWebView before uploadFile is called. Bridge calls arrive on
 * a WebView background thread, so commands that drive the player are posted through a Handler to
 * the thread that built this object. Read-only queries call the activity directly and return Gson
 * JSON strings, or null when the data is unavailable.
 */
package de.valbenix.radioapp.web.javascript;

import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import de.gd.mediapicker.interfaces.MediaPickerController;
import de.valbenix.radioapp.IMainActivity;
import de.valbenix.radioapp.configuration.ProfileConfiguration;
import de.valbenix.radioapp.internal.dagger.component.ActivityComponent;
import de.valbenix.radioapp.model.radio.channel.ChannelVO;
import de.valbenix.radioapp.model.radio.jsinterface.JSRadioStatus;
import de.valbenix.radioapp.model.radio.player.songinfo.SongInfo;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import javax.inject.Inject;

public class AppJavascriptInterface {

    /**
     * Page-side object name. UploadFileController builds its javascript: callback as this name
     * followed by .onUpload(...).
     */
    public final static String JAVASCRIPT_OBJECT = "galjsAndroid";
    private static final String TAG = "JsAppInterface";

    /**
     * Held weakly so the bridge does not keep the activity alive. Every method reads it again and
     * treats a cleared reference as unavailable.
     */
    @Inject
    protected WeakReference<IMainActivity> mainActivityWeakReference;
    @Inject
    protected MediaPickerController mediaPickerController;
    @Inject
    protected UploadFileController uploadFileController;

    private WeakReference<WebView> webViewWeakReference;

    /**
     * Bound to the looper of the constructing thread, so work posted here runs on that thread and
     * not on the bridge thread.
     */
    private Handler handler;

    public AppJavascriptInterface(ActivityComponent activityComponent) {
        activityComponent.inject(this);
        handler = new Handler();
    }

    public void setWebView(WebView webView) {
        this.webViewWeakReference = new WeakReference<>(webView);
    }

    @JavascriptInterface
    public boolean isGaTrackingEnabled() {
        return GlobalTracker.isGaTrackingEnabled();
    }

    @JavascriptInterface
    public boolean isSzmTrackingEnabled() {
        return GlobalTracker.isSZMTrackingEnabled();
    }

    /**
     * Returns true once the request is queued, not when playback starts. It returns false only
     * when the activity is already gone. The activity is read again inside the Runnable because it
     * can be collected between posting and running.
     */
    @JavascriptInterface
    public boolean play() {
        if (handler == null) {
            return false;
        }
        if (mainActivityWeakReference.get() == null) {
            return false;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                final IMainActivity activity = mainActivityWeakReference.get();
                if (activity != null) {
                    activity.play();
                }
            }
        });

        return true;
    }

    /**
     * Queues the same way as play(), passing the channel id unchanged to playChannel.
     */
    @JavascriptInterface
    public boolean play(final String channelid) {
        if (handler == null) {
            return false;
        }
        if (mainActivityWeakReference.get() == null) {
            return false;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                final IMainActivity activity = mainActivityWeakReference.get();
                if (activity != null) {
                    activity.playChannel(channelid);
                }
            }
        });

        return true;
    }

    /**
     * Queues stop the same way as play(). The boolean reports only whether the request was posted.
     */
    @JavascriptInterface
    public boolean stop() {
        if (handler == null) {
            return false;
        }
        if (mainActivityWeakReference.get() == null) {
            return false;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                final IMainActivity activity = mainActivityWeakReference.get();
                if (activity != null) {
                    activity.stop();
                }
            }
        });

        return true;
    }

    /**
     * Builds a fresh ProfileConfiguration on each call. Nulls are serialized, so fields without a
     * value still appear as null in the JSON.
     */
    @JavascriptInterface
    public String getProfile() {
        final ProfileConfiguration profileConfiguration = new ProfileConfiguration();

        return createGsonSerializerSerializeNulls().toJson(profileConfiguration.asJSProfileData());
    }

    /**
     * Returns true only when the text parses to a JSON object, which is then passed to
     * importJSProfileData. A JSON array, a primitive or malformed text yields false. The raw input
     * is logged before parsing.
     */
    @JavascriptInterface
    public boolean setProfile(String jsonData) {
        final ProfileConfiguration profileConfiguration = new ProfileConfiguration();

        Log.i(TAG, "setProfile: " + jsonData);

        try {
            final JsonParser parser = new JsonParser();
            final JsonElement data = parser.parse(jsonData);

            if (data != null && data.isJsonObject()) {
                profileConfiguration.importJSProfileData(data);
                return true;
            }
        } catch (JsonSyntaxException ex) {
            Log.e(TAG, "Error setProfile", ex);
        }

        return false;
    }

    /**
     * Builds the status from the activity on each call, and the channel stays unset when none is
     * current. Returns null, not an empty JSON object, when the activity is gone.
     */
    @JavascriptInterface
    public String getRadioStatus() {
        final IMainActivity activity = mainActivityWeakReference.get();
        if (activity != null) {
            final JSRadioStatus jsRadioStatus = new JSRadioStatus();

            jsRadioStatus.setPlaying(activity.isPlaying());

            final ChannelVO currentChannel = activity.getCurrentChannel();
            if (currentChannel != null) {
                jsRadioStatus.setChannel(currentChannel.getChannelId());
            }

            return createGsonSerializer().toJson(jsRadioStatus);
        }

        return null;
    }

    /**
     * Returns null when the activity or its channel list is missing. Otherwise it returns the
     * whole list as a JSON array.
     */
    @JavascriptInterface
    public String getChannelList() {
        final IMainActivity activity = mainActivityWeakReference.get();
        if (activity != null) {
            final List<ChannelVO> channels = activity.getChannelList();

            if (channels != null) {
                return createGsonSerializer().toJson(channels);
            }
        }
        return null;
    }


    /**
     * Title info is reported only while playing. A stopped player yields null even if song info is
     * still held.
     */
    @JavascriptInterface
    public String getTitleInfo() {
        final IMainActivity activity = mainActivityWeakReference.get();
        if (activity != null && activity.isPlaying()) {
            final SongInfo songInfo = activity.getSongInfo();

            if (songInfo != null) {
                return createGsonSerializer().toJson(songInfo.asJSTitleInfo());
            }
        }
        return null;
    }

    /**
     * Debug builds pretty-print. The JSON content is the same either way and only the whitespace
     * differs. Null fields are left out.
     */
    private Gson createGsonSerializer() {
        if (Log.DEBUG) {
            return new GsonBuilder().setPrettyPrinting().create();
        } else {
            return new GsonBuilder().create();
        }
    }

    /**
     * Same as createGsonSerializer, but writes null fields explicitly.
     */
    private Gson createGsonSerializerSerializeNulls() {
        if (Log.DEBUG) {
            return new GsonBuilder().serializeNulls().setPrettyPrinting().create();
        } else {
            return new GsonBuilder().serializeNulls().create();
        }
    }

    /**
     * Delegates to UploadFileController, which holds this bridge thread until the permission
     * request gives its first answer. True means a chooser was launched, and the upload outcome
     * reaches the page later through its onUpload function. Returns false when no controller is
     * injected or picking throws IOException.
     */
    @JavascriptInterface
    public boolean uploadFile(String uploadUrl, String title, String type) {
        Log.d(TAG, "openFileChooser() called with: ");

        if (uploadFileController != null) {
            try {
                return uploadFileController.pickAndUploadFile(webViewWeakReference.get(), uploadUrl, title, type);
            } catch (IOException e) {
                Log.e(TAG, "uploadFile: ", e);
                return false;
            }
        }

        return false;
    }

}
