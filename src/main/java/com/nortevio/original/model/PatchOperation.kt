/*
 * One patch entry with op, path and value keys for Gson; a Parcel carries only op and path.
 */
package com.nortevio.original.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PatchOperation() : Parcelable {

    /**
     * lateinit of type Any: reading value before Gson or a caller assigns it throws, and the
     * parcel constructor does not restore it.
     */
    @Expose
    @SerializedName("value")
    lateinit var value: Any


    @Expose
    @SerializedName("op")
    var op: String = ""

    @Expose
    @SerializedName("path")
    var path: String = ""

    /**
     * Reads op then path to mirror writeToParcel.
     */
    constructor(parcel: Parcel) : this() {
        op = parcel.readString()
        path = parcel.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(op)
        parcel.writeString(path)
    }

    companion object CREATOR : Parcelable.Creator<PatchOperation> {
        override fun createFromParcel(parcel: Parcel): PatchOperation {
            return PatchOperation(parcel)
        }

        override fun newArray(size: Int): Array<PatchOperation?> {
            return arrayOfNulls(size)
        }
    }
}
