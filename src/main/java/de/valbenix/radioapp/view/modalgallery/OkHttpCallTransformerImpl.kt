package de.valbenix.radioapp.view.modalgallery

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer

import okhttp3.Call
import okhttp3.HttpUrl
import okhttp3.Request

/**
 * Turns the comma-joined ids of the pictures to load into a call of the gallery's metadata URL,
 * with the ids in the query parameter "imageIds", on the gallery activity's client.
 */
class OkHttpCallTransformerImpl<T>(private val requestHelper: ModalGalleryRequestHelper) : SingleTransformer<String, Call> {

    override fun apply(upstream: Single<String>): SingleSource<Call> {
        return upstream.map { imageIds ->
            val url = HttpUrl.parse(requestHelper.activity.requestParams.url)!!.newBuilder()
                    .addQueryParameter("imageIds", imageIds)
                    .build()
            requestHelper.activity.okHttpClient.newCall(Request.Builder().url(url).build())
        }
    }
}
