/*
 * Holds a member's id and name for Gson parsing and Android parcelling, and derives initials from
 * the name. Parcelling writes the id and then the name, and the parcel constructor reads them back
 * in that order.
 */
package com.nortevio.original.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Member() : Parcelable {
    @Expose
    @SerializedName("id")
    var memberId = 0

    @Expose
    @SerializedName("name")
    var name = ""

    var nickname = ""

    constructor(parcel: Parcel) : this() {
        memberId = parcel.readInt()
        name = parcel.readString()!!
    }

    /**
     * Takes the first character of each space-separated word without changing its case, so "ada
     * Lovelace" gives "aL" and an empty name gives an empty string.
     */
    val initials: String get() {
        var initials = ""
        name.split(" ").forEach {
            // empty parts come from repeated or edge spaces
            if (it.isNotEmpty()) {
                initials += it.first()
            }
        }

        return initials
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(memberId)
        parcel.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<Member> {
        override fun createFromParcel(parcel: Parcel): Member {
            return Member(parcel)
        }

        override fun newArray(size: Int): Array<Member?> {
            return arrayOfNulls(size)
        }
    }
}
