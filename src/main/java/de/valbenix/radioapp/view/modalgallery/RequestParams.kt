/*
 * Parcelable bundle of paging config, url and picture list; Parcelize also parcels the nested
 * Parcelable fields.
 */
package de.valbenix.radioapp.view.modalgallery

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
open class RequestParams(
    val config: PaginationConfig,
    val url: String,
    val items: ArrayList<PictureModel>
) : Parcelable
