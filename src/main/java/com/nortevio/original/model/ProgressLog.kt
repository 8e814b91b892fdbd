/*
 * Records one progress entry with its author, time, note and image links, parsed by Gson and
 * passed as a Parcelable. The parcel constructor mirrors writeToParcel step for step: the progress
 * string, then the nested User parcelable, then the creation time.
 */
package com.nortevio.original.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ProgressLog() : Parcelable {

    @Expose
    @SerializedName("progress")
    var progress: String = ""

    @Expose
    @SerializedName("user")
    var user: User? = null

    @Expose
    @SerializedName("create_time")
    var createTime: String = ""

    @Expose
    @SerializedName("note")
    var note: String = ""

    @Expose
    @SerializedName("image_urls")
    var imageUrls: List<String> = ArrayList()

    constructor(parcel: Parcel) : this() {
        progress = parcel.readString()!!
        // User's class loader lets the nested parcelable be rebuilt; a user written as null comes
        // back as null.
        user = parcel.readParcelable(User::class.java.classLoader)
        createTime = parcel.readString()!!
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(progress)
        parcel.writeParcelable(user, flags)
        parcel.writeString(createTime)
    }

    companion object CREATOR : Parcelable.Creator<ProgressLog> {
        override fun createFromParcel(parcel: Parcel): ProgressLog {
            return ProgressLog(parcel)
        }

        override fun newArray(size: Int): Array<ProgressLog?> {
            return arrayOfNulls(size)
        }
    }
}
