/*
 * Fetches video ads for one ad spot tag, plays them one at a time in an AdVideoFragment, reports
 * tracking events, and then hands control back through OnVideoplazaCompleteListener. init builds
 * the requestor and tracker, and configPlayer sends the request. The response fills adsList, and
 * checkNumOfAvailableAds and filterAds loop over its head until the list is empty or the maxAds
 * limit is reached; playContent then notifies the listener. A playable ad stays at the head of
 * adsList while it runs and is removed only by the completion listener, which restarts the loop.
 * linearCreative is shared by the player listeners and trackVideoPosition, so they report against
 * the creative of the ad last started.
 */
package de.valbenix.radioapp.advertisement.videoplaza;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import de.valbenix.radioapp.configuration.UIDConfig;
import de.valbenix.radioapp.util.Log;

import java.util.ArrayList;
import java.util.List;

import se.videoplaza.kit.adrequestor.AdRequestor;
import se.videoplaza.kit.adrequestor.AdRequestorSettings;
import se.videoplaza.kit.adrequestor.ContentMetadata;
import se.videoplaza.kit.adrequestor.RequestSettings;
import se.videoplaza.kit.model.Ad;
import se.videoplaza.kit.model.LinearCreative;
import se.videoplaza.kit.model.MediaFile;
import se.videoplaza.kit.tracker.Tracker;

public class VideoplazaPlugin {
    public static final String TAG = "VideoplazaPlugin";

    public final static String AD_TAG_TIMEOUT = "timeout";
    public final static String AD_TAG_404 = "404";
    public final static String AD_TAG_DEFAULT = "standard";
    public final static String AD_TAG_UNSUPPORTED = "invalid-asset";

    private OnVideoplazaCompleteListener mOnVideoplazaCompleteListener;
    private ContentMetadata contentMetadata;
    private AdRequestor adRequestor;
    private Tracker tracker;

    /**
     * -1 means no limit; otherwise the loop ends once currentAdindex, the count of started ads,
     * reaches this value.
     */
    public int maxAds = -1;
    /**
     * Counts ads passed to playAd since the last init; ads that filterAds skips are not counted.
     */
    public int currentAdindex = 0;

    private List<Ad> adsList = new ArrayList<Ad>();
    private LinearCreative linearCreative;
    private RequestSettings requestSettings;
    private AdVideoFragment videoplayer;
    private Ad currentAd;
    private String id = "";

    /**
     * Stores the spot and returns early if it is empty, in which case the player and listener are
     * not kept and no request is sent. Otherwise it resets the ad counter and runs
     * configVideoplaza before configPlayer, because the request sent there needs the requestor and
     * metadata built first.
     */
    public void init(String adSpot, final AdVideoFragment videoplayer, OnVideoplazaCompleteListener completeListener,boolean reset) {

        Log.d(TAG,"init VideoplazaPlugin id = "+adSpot);
        this.id = adSpot;

        if(id.isEmpty()){
            return;
        }

        this.videoplayer = videoplayer;
        this.mOnVideoplazaCompleteListener = completeListener;
        this.currentAdindex = 0;

        configVideoplaza();
        configPlayer();

    }

    /**
     * Swaps in a new player view and re-attaches the touch and error listeners to it; only the
     * swap happens until an ad has set linearCreative.
     */
    public void setVideoplayer(AdVideoFragment videoplayer){
        this.videoplayer = videoplayer;
        setListener();
    }

    private void configVideoplaza() {
        Log.d(TAG, "config");

        // The metadata carries the spot id as its only tag and a fixed 600-second duration; the
        // persistent id from UIDConfig goes into the requestor settings.
        contentMetadata = new ContentMetadata();
        tracker = new Tracker();

        AdRequestorSettings adRequestorSettings = new AdRequestorSettings();
        adRequestorSettings.setPersistentId(new UIDConfig().getID());
        adRequestor = new AdRequestor("your-account.videoplaza.tv", adRequestorSettings);
        contentMetadata.addTag(id);
        contentMetadata.setDuration(600.0);

        // Both info listeners only log the warnings.
        adRequestor.setOnInfoListener(new AdRequestor.OnInfoListener() {
            @Override
            public void onInfo(String message, String description) {
                Log.i(TAG, "Ad Request Warning: " + message + ": " +
                        description);
            }
        });

        tracker.setOnInfoListener(new Tracker.OnInfoListener() {
            @Override
            public void onInfo(String message, String description) {
                Log.i(TAG, "Tracker Warning: " + message + ": " +
                        description);
            }
        });
    }

    /**
     * Asks for ads at insertion point type "p", 480x270 in size with a bitrate cap of 700. The
     * request is sent before the completion listener is attached.
     */
    private void configPlayer() {
        requestSettings = new RequestSettings();
        requestSettings.addInsertionPointType("p");

        requestSettings.setHeight(270);
        requestSettings.setWidth(480);
        requestSettings.setMaxBitRate(700);
        newAdRequest(requestSettings);

        videoplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                Log.i(TAG, "Player COMPLETED");
                // The finished ad is still at index 0 because filterAds leaves playable ads in
                // place, so removing the head here drops it before the next check.
                tracker.track(linearCreative, "complete");
                adsList.remove(0);
                checkNumOfAvailableAds();
            }
        });
    }

    /**
     * Stops any running playback before requesting. The callback replaces adsList with the
     * returned list and starts the play loop.
     */
    private void newAdRequest(RequestSettings requestSettings) {
        Log.i(TAG, "NEW AD REQUEST adsList = " + (adsList == null ? "null" : "Size=" + adsList.size()));
        Log.i(TAG, "videoplayer.stopPlayback() // stop old player?");
        videoplayer.stopPlayback();

        Log.i(TAG, "newAdRequest -> requestAds");
        adRequestor.requestAds(contentMetadata, requestSettings,
                new AdRequestor.AdRequestListener() {
                    @Override
                    public void onComplete(List<Ad> ads) {
                        Log.i(TAG,"onComplete: " + ads.size());
                        adsList = ads;
                        checkNumOfAvailableAds();
                    }
                });
    }

    /**
     * Decides between ending and playing the next ad. Example: with maxAds 2, after two started
     * ads it calls playContent even if ads remain; with maxAds -1 only an empty list ends the
     * loop.
     */
    private void checkNumOfAvailableAds(){
        Log.i(TAG, "checkNumOfAvailableAds: Number of Ads to play: " + adsList.size());
        Log.i(TAG, "maxAds=" + maxAds + " / currentAdindex = " + currentAdindex);
        if ((maxAds != -1 && currentAdindex >= maxAds) || adsList.isEmpty()) {
            Log.i(TAG, "playContent");
            playContent();
        } else {
            Log.e(TAG, "filterAds");
            filterAds();
        }

    }

    /**
     * Reads the head without a size check, relying on checkNumOfAvailableAds having seen a
     * non-empty list. Only "spot_standard" ads are played, and they return before removal.
     * "inventory" ads are counted as impressions and other types are reported as unsupported; both
     * are then removed and the loop recurses to the next head.
     */
    private void filterAds(){
        Ad ad = adsList.get(0);
        Log.i(TAG, "filterAds AD TYPE = "+ ad.getType());
        if("spot_standard".equals(ad.getType())) {
            playAd(ad);
            return;
        }
        else if ("inventory".equals(ad.getType())) {
            Log.i(TAG,"AD_TRACKING_EVENT_IMPRESSION");
            tracker.track(ad, "impression");
        } else {
            Log.e(TAG, "Ad Type not supported");
            tracker.track(ad, "adTypeNotSupported");
        }
        adsList.remove(0);
        checkNumOfAvailableAds();
    }

    /**
     * Counts the ad, then takes its first creative as a LinearCreative and that creative's first
     * media file.
     */
    private void playAd(final Ad ad) {
        currentAdindex++;

        Log.i(TAG, "CAMPAIGN ID: " + adsList.get(0).getCampaignId());
        currentAd = ad;
        linearCreative = (LinearCreative) ad.getCreatives().get(0);
        String mediaFileUri = ((MediaFile) linearCreative.getMediaFiles().get(0)).getUri();
        videoplayer.setDuration((int) linearCreative.getDuration());
        if (isValidURI(mediaFileUri)) {
            // setListener needs linearCreative, which is assigned just above.
            setListener();
            videoplayer.setVideoURI(Uri.parse(mediaFileUri));
            videoplayer.start();
            // Starts the MediaPlayer once it is prepared, tells the fragment, then clears itself
            // so a later prepare does not run it again.
            videoplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Log.i(TAG,"Track Impression ");
                    mp.start();

                    if(videoplayer!=null){
                        videoplayer.OnVideoPrepared();
                    }

                    videoplayer.setOnPreparedListener(null);
                }
            });

            // Impression and start are tracked on the first play callback only. The listener then
            // unregisters, so resuming after a pause reports no second impression.
            videoplayer.setMediaStateListener(new PlayPauseListener() {
                @Override
                public void onPlay() {
                    Log.i(TAG,"Player PLAY AD");
                    tracker.track(ad, "impression");
                    tracker.track(linearCreative, "start");

                    videoplayer.setMediaStateListener(null);
                }

                @Override
                public void onPause() {
                    Log.i(TAG,"Player PAUSE AD");
                }
            });

        } else {
            // On a rejected URI the ad is reported and ad playback ends instead of moving to the
            // next ad.
            Log.i(TAG,"AD URI ERROR: Fail to parse Ad URI string");
            tracker.track(ad, "invalidAssetUri");
            playContent();
        }
    }

    /**
     * Returns early until an ad has been started, because both listeners report against
     * linearCreative. The click-through URI is captured at call time, and playAd calls this again
     * for each ad.
     */
    private void setListener() {
        if(linearCreative==null){
            return;
        }

        final String clickThroughUri = linearCreative.getClickThroughUri();
        videoplayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On a touch down with a click-through URI, it opens the URI with a VIEW intent,
                // tracks the click, and stops and hides the player. Returning false leaves the
                // touch unconsumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (clickThroughUri != null) {
                        Log.i(TAG, "User click the advertisementData");
                        Intent i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(clickThroughUri));
                        v.getContext().startActivity(i);

                        tracker.track(linearCreative, "clickThrough");
                        videoplayer.stopPlayback();

                        videoplayer.setVisibility(View.GONE);
                    }
                }
                return false;
            }
        });

        // Maps the error code to the report sent: a dead server gives "invalidAssetUri", and every
        // other code gives "invalidAsset". Ad playback then ends. Returning true marks the error
        // handled, so MediaPlayer does not also call the completion listener, which would pop
        // adsList.
        videoplayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.i(TAG, "Cant play the Ad - Player ERROR: "+ what );
                switch (what) {
                    case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                        Log.i(TAG, "server connection died");
                        tracker.reportError(linearCreative, "invalidAssetUri");
                        break;
                    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                        Log.i(TAG, "unknown media playback error");
                        tracker.reportError(linearCreative, "invalidAsset");
                        break;
                    default:
                        Log.i(TAG, "generic audio playback error");
                        tracker.reportError(linearCreative, "invalidAsset");
                        break;
                }
                playContent();
                return true;
            }
        });
    }

    /**
     * Notifies the listener first, then clears the video URI and detaches the error, completion
     * and touch listeners, so late player events cannot pop adsList or open the click-through
     * again.
     */
    private void playContent()
    {
        Log.i(TAG,"AD: Copmlete");

        mOnVideoplazaCompleteListener.OnVideoplazaComplete();

        //Cleanup
        videoplayer.setOnErrorListener(null);
        videoplayer.setVideoURI(null);
        videoplayer.setOnCompletionListener(null);
        videoplayer.setOnTouchListener(null);
    }

    /**
     * Returns false only when Uri.parse throws.
     */
    public boolean isValidURI(String uri) {
        try {
            Uri.parse(uri);
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    public int getMaxAds() {
        return maxAds;
    }

    public void setMaxAds(int maxAds) {
        this.maxAds = maxAds;
    }

    /**
     * Takes position and length in the same unit and fires at most one event per call, for the
     * highest band reached. Nothing is remembered, so repeated calls past a threshold report it
     * again. Integer division rounds the bounds down: duration 10 gives 2, 5 and 6, so progress 6
     * already counts as third quartile. Returns without tracking if there is no ad or tracker, the
     * duration is not positive or the progress is negative.
     */
    public void trackVideoPosition(int progress, int duration) {

        if(linearCreative == null || tracker == null || duration <= 0 || progress < 0){
            return;
        }

        if(progress >= ((duration / 4) * 3)){
            Log.i(TAG, "trackVideoPosition -> CREATIVE_TRACKING_EVENT_THIRD_QUARTILE");
            tracker.track(linearCreative, "thirdQuartile");
        }
        else  if(progress >= (duration / 2)){
            Log.i(TAG, "trackVideoPosition -> CREATIVE_TRACKING_EVENT_MIDPOINT");
            tracker.track(linearCreative, "midpoint");
        }
        else  if(progress >= ((duration / 4))){
            Log.i(TAG, "trackVideoPosition -> CREATIVE_TRACKING_EVENT_FIRST_QUARTILE");
            tracker.track(linearCreative, "firstQuartile");
        }

    }
}
