/*
 * Fetches a VAST ad for one listener session and shows its companion banner in an ImageView or
 * WebView. The caller sets a request URL holding [SESSION-ID] and [LISTENER-ID] placeholders;
 * startAd fills them and runs a background download through the RMSClient, and a parsed result
 * replaces the static rmsData and goes to the RMSListener. displayAd then loads the banner, wires
 * up click-through and sends the banner tracking URL, while hideAd hides the view and frees an
 * ImageView's bitmap. Because rmsData is static, every loader and AdSoundService share the latest
 * ad.
 */
package de.ralnelin.rms;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import de.ralnelin.android.logger.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RMSLoader extends DefaultHandler {
    private String requestUrl;
    private final String listenerId;
    /**
     * Set once in the constructor from the current time in milliseconds, so each loader instance
     * is one session.
     */
    private String sessionId;

    private RMSListener listener;
    private Context context;
    private View adView;

    public VAST getRMSData() {
        return rmsData;
    }

    /**
     * Shared by all instances; each constructor resets it to an empty VAST, dropping any ad loaded
     * earlier.
     */
    public static VAST rmsData;


    private final RMSClient client;

    /**
     * Constructor using the device's unique id as listenerId
     *
     * @param context the {@link Context} to access the unique Id
     * @param client  the RMS client
     * @deprecated Use {@link RMSLoader#RMSLoader(Context, RMSClient, String)}
     */
    @Deprecated
    public RMSLoader(Context context, RMSClient client) {
        // A null custom id makes the listener id fall back to the device's ANDROID_ID.
        this(context, client, null);
    }

    /**
     * Constructor with custom user id for listenerId
     *
     * @param context       the context
     * @param client        the RMS client
     * @param customUserId, could be used as customer data...
     */
    public RMSLoader(Context context, RMSClient client, String customUserId) {
        this.context = context;
        this.client = client;

        if (client == null) {
            throw new NullPointerException("RMSClient should not be null");
        }

        // Null, empty or whitespace-only ids fall back to ANDROID_ID; others are trimmed, e.g. "
        // abc " becomes "abc".
        if (customUserId == null || customUserId.trim().length() <= 0) {
            this.listenerId = getUniqueListenerId(context);
        } else {
            this.listenerId = customUserId.trim();
        }

        sessionId = System.currentTimeMillis() + "";

        rmsData = new VAST();
        adView = null;
    }

    private String getUniqueListenerId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public View getAdView() {
        return adView;
    }

    public void setAdView(View adView) {
        this.adView = adView;
    }

    @Override
    public String toString() {
        return "RMSLoader \nbaseUrl=" + requestUrl + "\nlistenerId="
                + listenerId + "\nsessionId=" + sessionId + "\ncontext="
                + context;
    }

    public void startAd() {

        // setRequestUrl must have been called first. The filled URL is written back, so a second
        // startAd finds no placeholders and reuses the same session and listener ids.
        requestUrl = requestUrl.replace("[SESSION-ID]", sessionId);
        requestUrl = requestUrl.replace("[LISTENER-ID]", listenerId);
        Log.d("RMS", "startAd() " + requestUrl);
        requestServer();

    }

    public void setListener(RMSListener listener) {
        this.listener = listener;
    }

    private void requestServer() {
        DownloadTask task = new DownloadTask();
        // An AsyncTask runs only once, so each request needs a new task.
        task.execute(requestUrl);
    }

    @Override
    public void startElement(String uri, String rmsloader, String qName,
                             Attributes atributos) throws SAXException {
        Log.i("QNAME", "" + qName);
    }

    public void sendTracking(String url) {
        client.getAsync(url);
    }


    /**
     * Meant to run after onAdReceived; before that rmsData is the empty VAST from the constructor,
     * which has no banner URL.
     */
    public void displayAd() {
        if (adView == null) {
            Log.i("RMSLoader", "displayAd() adView is null");
            return;
        }

        if (rmsData != null
                && rmsData.getBannerResUrl() != null
                && !rmsData.getBannerResUrl().equalsIgnoreCase("")) {

            Log.d("RMSLoader", "displayAd() BannerResUrl: " + rmsData.getBannerResUrl());
            // The view stays hidden while content is set; an unsupported view type returns here
            // and is left invisible.
            adView.setVisibility(View.INVISIBLE);
            if (adView instanceof ImageView) {
                displayAdInImageView();
            } else if (adView instanceof WebView) {
                displayAdInWebView();
            } else {
                Log.i("RMSLoader", "displayAd() adView is instance of an non supported View:" + adView.getClass().getSimpleName());
                return;
            }
            adView.setVisibility(View.VISIBLE);
            // Sent on every successful displayAd call, so showing the same ad twice tracks it
            // twice.
            sendTracking(rmsData.getBannerTrackingUrl());

        } else {
            Log.e("RMSLoader", "displayAd() has no BannerResUrl");
        }
    }

    private void displayAdInImageView() {
        // Loading the bitmap into the imageView
        client.loadImage(rmsData.getBannerResUrl(), (ImageView) adView);

        // set onClickListener
        if (rmsData.getBannerClickUrl() != null && !rmsData.getBannerClickUrl().equals("")) {
            // A click listener is only attached when a click-through URL exists.
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBannerClick();
                }
            });
        }
    }

    private void displayAdInWebView() {
        WebView webView = (WebView) adView;
        // Clears the previous banner first: clearView below API 18, otherwise a blank page.
        if (Build.VERSION.SDK_INT < 18) {
            webView.clearView();
        } else {
            webView.loadUrl("about:blank");
        }

        webView.setTag("rmsi");
        webView.loadUrl(rmsData.getBannerResUrl());

        if (rmsData.getBannerClickUrl() != null && !rmsData.getBannerClickUrl().equals("")) {
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only a finger lifting off opens the link and consumes the event; other
                    // events return false so the WebView still handles them.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        onBannerClick();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    private void onBannerClick() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the stored context is not an
        // Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                Intent.FLAG_ACTIVITY_NEW_TASK);

        i.setData(Uri.parse(rmsData.getBannerClickUrl()));
        context.startActivity(i);
    }

    public void hideAd() {
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
        // Also safe with a null adView, since instanceof is false for null.
        recycleImageViewBitmap();
    }

    private void recycleImageViewBitmap() {
        if (adView instanceof ImageView) {
            ImageView aImageView = (ImageView) adView;
            // Pending loads are cancelled first, then the drawable is detached before its bitmap
            // is recycled, so the view never draws a recycled bitmap.
            client.cancelLoadingImage(aImageView);
            Drawable aDrawable = aImageView.getDrawable();
            aImageView.setImageBitmap(null);
            if (aDrawable instanceof BitmapDrawable) {
                BitmapDrawable aBitmapDrawable = (BitmapDrawable) aDrawable;
                Bitmap aBitmap = aBitmapDrawable.getBitmap();
                // Skips bitmaps that are already recycled, so calling hideAd twice does no harm.
                if (aBitmap != null && !aBitmap.isRecycled()) {
                    aBitmap.recycle();
                }
            }
        }
    }


    public void setRequestUrl(String baseUrl) {
        this.requestUrl = baseUrl;
    }

    public String getRequestUrl() {
        return this.requestUrl;
    }


    private class DownloadTask extends AsyncTask<String, Void, VAST> {

        @Override
        protected VAST doInBackground(String... aUrl) {
            return VastUtil.readVastFromUrl(client, aUrl[0]);
        }

        @Override
        protected void onPostExecute(VAST result) {
            // Null means fetching or parsing failed; rmsData keeps its earlier value.
            if (result == null) {
                Log.d("RMSLoader", "result == null");
                if (listener != null) {
                    listener.onError();
                }
            } else {

                // onPostExecute runs on the main thread, so listeners may touch views directly.
                rmsData = result;
                if (listener != null) {
                    listener.onAdReceived(result);
                }
            }
        }
    }
}
