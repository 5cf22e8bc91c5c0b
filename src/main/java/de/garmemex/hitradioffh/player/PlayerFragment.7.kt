package de.garmemex.hitradioffh.player

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.MailTo
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import androidx.browser.customtabs.CustomTabsIntent
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import de.garmemex.hitradioffh.R
import de.garmemex.hitradioffh.misc.OnBackPressed
import java.io.File
import java.io.FileInputStream
import java.net.HttpURLConnection
import timber.log.Timber

class PlayerFragment : Fragment(), OnBackPressed, AudioRecordingCallback,
    PictureCaptureCallback, VideoCaptureCallback {

    var isInChromecastVideoMode = false
    var isInPodcastMode = false
    private var isThumbsDownSelected = false
    private var isThumbsUpSelected = false

    /**
     * The image name is stored without an extension; the video and audio names are used as given.
     */
    var imageCaptureFileName: String? = null
    var videoCaptureFileName: String? = null
    private var audioRecordingFileName: String? = null
    private var url: String? = null

    private fun setupWebViewClient() {

        val webView = view!!.findViewById<WebView>(R.id.webView)
        webView.webViewClient = object : WebViewClient() {

            override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                super.doUpdateVisitedHistory(view, url, isReload)
                Timber.d("doUpdateVisitedHistory - URL (Reload? $isReload) :: $url")
            }

            // Stops the pull-to-refresh spinner and sets the content background once loading
            // completes.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Timber.d("WebViewURL - History - onPageFinished: $url")


                this@PlayerFragment.view!!.findViewById<SwipeRefreshLayout>(R.id.webViewSwipeRefresh)
                    ?.isRefreshing = false

                this@PlayerFragment.view!!.findViewById<WebView>(R.id.webView)
                    ?.setBackgroundColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.content_bg
                        )
                    )
            }

            // Every page start is reported to the view model so its webViewUrl follows navigation
            // inside the WebView, including redirects.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                Timber.d("WebViewURL - onPageStarted: $url")
                if (url != null) playerFragmentViewModel.onChangeWebView(url)
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                Timber.d("onReceivedError: failingUrl ${request?.url}")
                super.onReceivedError(view, request, error)

            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // A null request gives the string "null" here, which matches no prefix and falls
                // through to the generic ACTION_VIEW branch.
                val url = request?.url.toString()

                if (handleSmartLink(url)) {
                    Timber.d("shouldOverrideUrlLoading: smartlink handled: $url")
                    return true
                }

                // Returning false keeps the load inside the WebView. This holds for home-site
                // links, matched case-insensitively, unless they carry newWindowFromApp=true, and
                // for data: URLs.
                context?.let { ctx ->
                    if ((url.startsWith(ctx.getString(R.string.home_page_prefix), true) && !url.contains(
                            "newWindowFromApp=true"
                        )) || url.startsWith("data", true)
                    ) {
                        playerFragmentViewModel.onChangeWebView(url)
                        return false
                    }
                }

                //handle mailto: URL scheme
                when {
                    url.startsWith("mailto:", true) -> {
                        val mailTo = MailTo.parse(url)
                        val i = Intent(Intent.ACTION_SENDTO)
                        i.type = "text/plain"
                        // Data of "mailto:" restricts ACTION_SENDTO to email apps; recipient,
                        // subject and body go in extras instead of the URI.
                        i.data = Uri.parse("mailto:")
                        i.putExtra(Intent.EXTRA_EMAIL, arrayOf(mailTo.to))
                        i.putExtra(Intent.EXTRA_SUBJECT, mailTo.subject)
                        i.putExtra(Intent.EXTRA_TEXT, mailTo.body)
                        // When no app can handle the intent nothing is started, yet true is still
                        // returned, so the link is consumed without any effect.
                        if (i.resolveActivity(requireActivity().packageManager) != null) {
                            startActivity(i)
                        }
                        return true
                    }
                    // Prefix "http" also matches https links, so every web link outside the home
                    // site leaves the WebView.
                    url.startsWith("http", true) -> {

                        //handle http: URL scheme
                        val builder = CustomTabsIntent.Builder()
                        builder.addDefaultShareMenuItem()
                        builder.setShowTitle(true)
                        val customTabsIntent = builder.build()
                        Timber.d("shouldOverrideUrlLoading: url = $url")

                        Timber.d("shouldOverrideUrlLoading: webViewUrl = ${playerFragmentViewModel.viewState.value?.webViewUrl}")
                        Timber.d("shouldOverrideUrlLoading: webView.originalUrl = ${this@PlayerFragment.view!!.findViewById<WebView>(R.id.webView)
                            .originalUrl}")
                        Timber.d("WebViewURL - shouldOverrideUrlLoading: webView.originalUrl = ${this@PlayerFragment.view!!.findViewById<WebView>(R.id.webView)
                            .originalUrl}")

                        // Before the link opens in a Custom Tab, the view model is pointed at the
                        // page being left, or at the home page if the WebView has no original URL
                        // yet, so the in-app page stays where it was.
                        if (this@PlayerFragment.view!!.findViewById<WebView>(R.id.webView)
                                .originalUrl == null
                        ) playerFragmentViewModel.onChangeWebView(getString(R.string.home_page_url))
                        else playerFragmentViewModel.onChangeWebView(
                            this@PlayerFragment.view!!.findViewById<WebView>(R.id.webView)
                                .originalUrl!!
                        )

                        customTabsIntent.launchUrl(requireActivity(), Uri.parse(url))
                    }
                    else -> {
                        //handle all other URIs
                        try {
                            // Any other scheme goes to whatever app claims it. resolveActivity
                            // guards against a missing handler, and the catch covers a launch that
                            // still fails.
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))

                            if (intent.resolveActivity(requireActivity().packageManager) != null)
                                startActivity(
                                    intent
                                )

                        } catch (e: Throwable) {

                            Timber.e(e)
                        }
                    }
                }

                return true
            }

            // String-based variant of the handler above, for platforms that call this overload.
            // The branches mirror the request-based version and must be kept in step with it.
            override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
                if (handleSmartLink(url)) {
                    Timber.d("shouldOverrideUrlLoading: smartlink handled: $url")
                    return true
                }

                context?.let { ctx ->
                    if ((url.startsWith(ctx.getString(R.string.home_page_prefix), true) && !url.contains(
                            "newWindowFromApp=true"
                        )) || url.startsWith("data", true)
                    ) {
                        playerFragmentViewModel.onChangeWebView(url)
                        return false
                    }
                }

                //handle mailto: URL scheme

                when {
                    url.startsWith("mailto:", true) -> {

                        val mailTo = MailTo.parse(url)
                        val i = Intent(Intent.ACTION_SENDTO)
                        i.type = "text/plain"
                        i.data = Uri.parse("mailto:")
                        i.putExtra(Intent.EXTRA_EMAIL, arrayOf(mailTo.to))
                        i.putExtra(Intent.EXTRA_SUBJECT, mailTo.subject)
                        i.putExtra(Intent.EXTRA_TEXT, mailTo.body)
                        if (i.resolveActivity(requireActivity().packageManager) != null) {
                            startActivity(i)
                        }
                        return true
                    }
                    url.startsWith("http", true) -> {

                        //handle http: URL scheme

                        val builder = CustomTabsIntent.Builder()
                        builder.addDefaultShareMenuItem()
                        builder.setShowTitle(true)
                        val customTabsIntent = builder.build()
                        Timber.d("shouldOverrideUrlLoading: url = $url")

                        Timber.d("shouldOverrideUrlLoading: webViewUrl = ${playerFragmentViewModel.viewState.value?.webViewUrl}")
                        Timber.d("shouldOverrideUrlLoading: webView.originalUrl = ${webView.originalUrl}")

                        if (webView.originalUrl == null) playerFragmentViewModel.onChangeWebView(
                            getString(R.string.home_page_url)
                        )
                        else playerFragmentViewModel.onChangeWebView(webView.originalUrl!!)

                        customTabsIntent.launchUrl(requireActivity(), Uri.parse(url))
                    }
                    else -> {

                        //handle all other URIs
                        try {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))

                            if (intent.resolveActivity(requireActivity().packageManager) != null)
                                startActivity(
                                    intent
                                )

                        } catch (e: ActivityNotFoundException) {
                            Timber.e(e)
                        }
                    }
                }
                return true
            }

            // Serves captured media to the page from local files, but only for requests whose host
            // is appassets.androidplatform.net; any other request gets null so the WebView loads
            // it normally.
            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                try {
                    val host =
                        if (request?.url?.host == "appassets.androidplatform.net")
                            request.url
                        else
                            null
                    val scheme = host?.lastPathSegment


                    // audioRecordingFileName must be set before the page asks for
                    // audio-recording.aac; a null name makes the !! throw, and the catch below
                    // rethrows it to the WebView.
                    if (scheme == "audio-recording.aac") {

                        val f = File(audioRecordingFileName!!)
                        if (!f.exists()) {

                            // A missing file yields an empty text/plain response instead of null,
                            // so the request is answered here and is never sent on to the network.
                            return WebResourceResponse("text/plain", "UTF-8", null)
                        }

                        val targetStream = FileInputStream(audioRecordingFileName!!)

                        return WebResourceResponse(
                            "audio/mp4",
                            "null",
                            targetStream
                        )
                    }

                    val video =
                        if (request?.url?.host == "appassets.androidplatform.net")
                            request.url
                        else
                            null

                    val videoSegment = video?.lastPathSegment


                    if (videoSegment == "video.mpeg") {

                        val f = File(videoCaptureFileName!!)
                        if (!f.exists()) {

                            return WebResourceResponse("text/plain", "UTF-8", null)
                        }

                        val targetStream = FileInputStream(videoCaptureFileName!!)
                        return WebResourceResponse(
                            "video/mpeg",
                            "null",
                            targetStream
                        )
                    }
                    val image =
                        if (request?.url?.host == "appassets.androidplatform.net")
                            request.url
                        else
                            null

                    val imageSegment = image?.lastPathSegment


                    if (imageSegment == "image.jpg") {
                        // Unlike the audio and video names, imageCaptureFileName is kept without
                        // an extension, so ".jpg" is appended both here and when the stream is
                        // opened.
                        val f = File("$imageCaptureFileName.jpg")
                        if (!f.exists()) {

                            return WebResourceResponse("text/plain", "UTF-8", null)
                        }

                        val targetStream = FileInputStream("$imageCaptureFileName.jpg")
                        // A wildcard CORS header lets page scripts from the web origin read the
                        // image bytes, not just display them.
                        val responseHeaders = mapOf(
                            "Access-Control-Allow-Origin" to "*"
                        )

                        // Status and headers can only be passed through this longer constructor,
                        // which also needs an explicit reason phrase.
                        return WebResourceResponse(
                            "image/jpeg",
                            "null",
                            HttpURLConnection.HTTP_OK,
                            "OK",
                            responseHeaders,
                            targetStream
                        )
                    }

                    return null
                } catch (e: Throwable) {

                    throw e
                }
            }

        }
    }





    /**
     * Runs after a 35 ms delay on the layout's message queue, then restyles the full-player and
     * mini-player buttons together so both always show the same state.
     */
    private fun renderThumbs() {

        view!!.findViewById<ConstraintLayout>(R.id.playerFragmentLayout)
            ?.postDelayed(object : Runnable {


                override fun run() {
                    // If the layout holding the thumbs buttons is not inflated, nothing is
                    // changed.
                    if (view!!.findViewById<ImageButton>(R.id.thumbsDownButton) == null) {
                        return
                    } else {
                        // In podcast or Chromecast video mode the thumbs buttons are reused as
                        // seek controls: thumbs up becomes 10 s back and thumbs down becomes 10 s
                        // forward, with matching content descriptions.
                        if (isInPodcastMode || isInChromecastVideoMode) {
                            view!!.findViewById<ImageButton>(R.id.thumbsUpButton)
                                ?.setImageResource(R.drawable.ic_10_sekunden_zurueck)

                            view!!.findViewById<ImageButton>(R.id.miniPlayerThumbsUp)
                                ?.setImageResource(R.drawable.ic_10_sekunden_zurueck)
                            view!!.findViewById<ImageButton>(R.id.thumbsUpButton)
                                .contentDescription =
                                getString(R.string.ten_seconds_back_content_description)
                            view!!.findViewById<ImageButton>(R.id.miniPlayerThumbsUp)
                                ?.contentDescription =
                                getString(R.string.ten_seconds_back_content_description)

                            view!!.findViewById<ImageButton>(R.id.thumbsDownButton)
                                ?.setImageResource(R.drawable.ic_10_sekunden_vor)

                            view!!.findViewById<ImageButton>(R.id.miniPlayerThumbsDown)
                                ?.setImageResource(R.drawable.ic_10_sekunden_vor)

                            view!!.findViewById<ImageButton>(R.id.thumbsDownButton)
                                .contentDescription =
                                getString(R.string.ten_seconds_forward_content_description)

                            view!!.findViewById<ImageButton>(R.id.miniPlayerThumbsDown)
                                .contentDescription =
                                getString(R.string.ten_seconds_forward_content_description)
                        } else {
                            view!!.findViewById<ImageButton>(R.id.thumbsDownButton)
                                .contentDescription =
                                getString(R.string.thumbs_down_content_description)
                            view!!.findViewById<ImageButton>(R.id.miniPlayerThumbsDown)
                                ?.contentDescription =
                                getString(R.string.thumbs_down_content_description)
                            view!!.findViewById<ImageButton>(R.id.thumbsUpButton)
                                .contentDescription =
                                getString(R.string.thumbs_up_content_description)
                            view!!.findViewById<ImageButton>(R.id.miniPlayerThumbsUp)
                                ?.contentDescription =
                                getString(R.string.thumbs_up_content_description)
                            // Outside those modes, the fill icon marks a selected rating and the
                            // strike icon an unselected one. Each button is driven only by its own
                            // flag.
                            if (isThumbsDownSelected) {
                                view!!.findViewById<ImageButton>(R.id.thumbsDownButton)
                                    ?.setImageResource(R.drawable.down_fill)

                                view!!.findViewById<ImageButton>(R.id.miniPlayerThumbsDown)
                                    ?.setImageResource(R.drawable.down_fill)
                            } else if (!isThumbsDownSelected) {
                                view!!.findViewById<ImageButton>(R.id.thumbsDownButton)
                                    ?.setImageResource(R.drawable.down_strike)

                                view!!.findViewById<ImageButton>(R.id.miniPlayerThumbsDown)
                                    ?.setImageResource(R.drawable.down_strike)
                            }

                            if (isThumbsUpSelected) {
                                view!!.findViewById<ImageButton>(R.id.thumbsUpButton)
                                    ?.setImageResource(R.drawable.up_fill)

                                view!!.findViewById<ImageButton>(R.id.miniPlayerThumbsUp)
                                    ?.setImageResource(R.drawable.up_fill)
                            } else if (!isThumbsUpSelected) {
                                view!!.findViewById<ImageButton>(R.id.thumbsUpButton)
                                    ?.setImageResource((R.drawable.up_strike))

                                view!!.findViewById<ImageButton>(R.id.miniPlayerThumbsUp)
                                    ?.setImageResource(R.drawable.up_strike)
                            }
                        }
                    }
                }
            }, 35)



    }

}
