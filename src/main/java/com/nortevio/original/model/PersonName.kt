/*
 * Holds a person's prefix, given name and surname for Gson parsing and Android parcelling.
 * writeToParcel writes the three strings in order, and the parcel constructor reads them back the
 * same way, failing on a null string through the !! assertions.
 */
package com.nortevio.original.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PersonName() : Parcelable {

    @Expose
    @SerializedName("prefix")
    var prefix: String = ""

    @Expose
    @SerializedName("given_name")
    var givenName: String = ""

    @Expose
    @SerializedName("surname")
    var surname: String = ""

    var label: String = ""

    constructor(parcel: Parcel) : this() {
        prefix = parcel.readString()!!
        givenName = parcel.readString()!!
        surname = parcel.readString()!!
    }

    /**
     * Trims each part and joins them with one space, leaving out the prefix; " Ann " and "Lee"
     * give "Ann Lee", while an empty given name gives " Lee".
     */
    val fullName: String get() {
        return "${givenName.trim()} ${surname.trim()}"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(prefix)
        parcel.writeString(givenName)
        parcel.writeString(surname)
    }

    companion object CREATOR : Parcelable.Creator<PersonName> {
        override fun createFromParcel(parcel: Parcel): PersonName {
            return PersonName(parcel)
        }

        override fun newArray(size: Int): Array<PersonName?> {
            return arrayOfNulls(size)
        }
    }
}
