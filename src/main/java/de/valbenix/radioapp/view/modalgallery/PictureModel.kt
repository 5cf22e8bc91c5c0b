/*
 * Parcelable picture reference carrying only its uid, parceled through Parcelize.
 */
package de.valbenix.radioapp.view.modalgallery

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
open class PictureModel(val uid: String) : Parcelable
