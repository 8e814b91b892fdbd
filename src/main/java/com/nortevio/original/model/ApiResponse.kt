/*
 * Generic wrapper for a decoded response's result and message, which Gson fills from the result
 * and message keys. Only message travels through the Parcel, so an instance rebuilt by CREATOR has
 * a null result.
 */
package com.nortevio.original.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ApiResponse<T>() : Parcelable {

    @Expose
    @SerializedName("result")
    var result: T? = null
        private set

    @Expose
    @SerializedName("message")
    var message: String = ""
        private set

    constructor(parcel: Parcel) : this() {
        message = parcel.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(message)
    }

    /**
     * CREATOR returns the star-projected type because the type argument T is not recorded in the
     * parcel.
     */
    companion object CREATOR : Parcelable.Creator<ApiResponse<*>> {
        override fun createFromParcel(parcel: Parcel): ApiResponse<*> {
            return ApiResponse<Any?>(parcel)
        }

        override fun newArray(size: Int): Array<ApiResponse<*>?> {
            return arrayOfNulls(size)
        }
    }
}
