/*
 * Holds two optional users, each with an optional note, all null by default. The parcel stores
 * firstUser, secondUser, firstNote and secondNote in that order. Null users and notes come back as
 * nulls because writeParcelable and writeString accept null.
 */
package com.nortevio.original.model

import android.os.Parcel
import android.os.Parcelable

class UserPair() : Parcelable {

    var firstUser: User? = null
    var secondUser: User? = null
    var firstNote: String?= null
    var secondNote: String?= null


    /**
     * Both users are read with the User class loader, matching the two writeParcelable calls.
     */
    constructor(parcel: Parcel) : this() {
        firstUser = parcel.readParcelable(User::class.java.classLoader)
        secondUser = parcel.readParcelable(User::class.java.classLoader)
        firstNote = parcel.readString()
        secondNote = parcel.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(firstUser, flags)
        parcel.writeParcelable(secondUser, flags)
        parcel.writeString(firstNote)
        parcel.writeString(secondNote)

    }

    companion object CREATOR : Parcelable.Creator<UserPair> {
        override fun createFromParcel(parcel: Parcel): UserPair {
            return UserPair(parcel)
        }

        override fun newArray(size: Int): Array<UserPair?> {
            return arrayOfNulls(size)
        }
    }
}
