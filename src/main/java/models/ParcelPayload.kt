/*
 * Names Android's Parcelable, an object that writes itself into a Parcel, ParcelPayload.
 */
package models

typealias ParcelPayload = android.os.Parcelable
