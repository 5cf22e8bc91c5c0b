/*
 * Parcelable result holding only the last visited item, parceled through Parcelize.
 */
package de.valbenix.radioapp.view.modalgallery

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
open class Response(val lastVisitItem: String) : Parcelable
