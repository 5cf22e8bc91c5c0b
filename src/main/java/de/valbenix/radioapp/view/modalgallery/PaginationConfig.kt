/*
 * Parcelable paging settings; Parcelize generates the parceling code, and the lint suppression
 * covers its missing CREATOR.
 */
package de.valbenix.radioapp.view.modalgallery

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
open class PaginationConfig(val pageSize: Int, val initialLoadSize: Int, val prefetchDistance: Int, val initialLoadKey: String) : Parcelable
