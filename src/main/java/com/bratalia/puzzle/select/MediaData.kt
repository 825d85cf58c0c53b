/*
 * Carries one picked image or video from the selector to the next screens through a Parcel. Its
 * fields are written and read in one fixed order, with the selection flag last because it is not a
 * constructor parameter.
 */
package com.bratalia.puzzle.select

import android.os.Parcel
import android.os.Parcelable

/**
 * One MediaStore row (image or video) shown in the selector grid and handed back to the caller.
 * url, the thumbnail source given to Glide, is the item URI from Android O on (the file path before);
 * realPath is the file path.
 */
class MediaData(
    val id: Long,
    val url: String,
    val realPath: String,
    val name: String?,
    private val albumName: String?,
    private val duration: Long,
    private val mimeType: String,
    private val width: Int,
    private val height: Int,
    private val size: Long,
    private val albumId: Long
) : Parcelable {
    var selected = false

    /**
     * The picked file as the next screens open it: they decode it as a file or give it to Glide.
     */
    val path: String
        get() = realPath

    /**
     * Read order must match writeToParcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(), parcel.readString()!!, parcel.readString()!!, parcel.readString(),
        parcel.readString(), parcel.readLong(), parcel.readString()!!, parcel.readInt(),
        parcel.readInt(), parcel.readLong(), parcel.readLong()
    ) {
        // Read after the eleven constructor values, matching the final writeInt.
        selected = parcel.readInt() == 1
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(url)
        // url, realPath and mimeType are non-null here, which the Parcel constructor relies on
        // when it asserts their reads non-null.
        parcel.writeString(realPath)
        parcel.writeString(name)
        parcel.writeString(albumName)
        parcel.writeLong(duration)
        parcel.writeString(mimeType)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeLong(size)
        parcel.writeLong(albumId)
        // Booleans travel as 1 or 0.
        parcel.writeInt(if (selected) 1 else 0)
    }

    /**
     * No file descriptors are written, so no content flags are set.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes the static CREATOR field that Parcelable requires.
     */
    companion object CREATOR : Parcelable.Creator<MediaData> {
        override fun createFromParcel(parcel: Parcel): MediaData {
            return MediaData(parcel)
        }

        override fun newArray(size: Int): Array<MediaData?> {
            return arrayOfNulls(size)
        }
    }
}
