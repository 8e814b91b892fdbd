/*
 * Parcelable holder for one image URL that Gson reads from the image_url key; the parcel carries
 * that single string.
 */
package com.nortevio.original.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Image() : Parcelable {

    @Expose
    @SerializedName("image_url")
    var imageUrl: String = ""
        /**
         * The private setter keeps the URL read-only to callers, while Gson and the parcel
         * constructor still assign it.
         */
        private set

    constructor(parcel: Parcel) : this() {
        imageUrl = parcel.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(imageUrl)
    }

    companion object CREATOR : Parcelable.Creator<Image> {
        override fun createFromParcel(parcel: Parcel): Image {
            return Image(parcel)
        }

        override fun newArray(size: Int): Array<Image?> {
            return arrayOfNulls(size)
        }
    }
}
