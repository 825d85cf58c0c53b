/*
 * Parcelable pair of top and bottom integers. The parcel constructor reads them in the same order
 * that writeToParcel writes them, so both must change together.
 */
package com.bratalia.puzzle.bean

import android.os.Parcel
import android.os.Parcelable

class StitchBitmapData(
    var top: Int = 0,
    var bottom: Int = 0
) : Parcelable {

    constructor(parcel: Parcel) : this() {
        top = parcel.readInt()
        bottom = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(top)
        parcel.writeInt(bottom)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so the Parcelable framework finds it as the static CREATOR
     * field when unparceling.
     */
    companion object CREATOR : Parcelable.Creator<StitchBitmapData> {
        override fun createFromParcel(parcel: Parcel): StitchBitmapData {
            return StitchBitmapData(parcel)
        }

        override fun newArray(size: Int): Array<StitchBitmapData?> {
            return arrayOfNulls(size)
        }
    }
}
