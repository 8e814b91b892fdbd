/*
 * Seat record that Gson fills from JSON, with a nested Member status and Booking reservation, and
 * that can also be sent as a Parcel. Eleven fields cross the parcel in one fixed order: ints,
 * strings, a byte for onTask and the two nested parcelables. The constructor reads them back in
 * exactly that order.
 */
package com.nortevio.original.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Seat() : Parcelable {

    @Expose
    @SerializedName("id")
    var id: Int = 0
        private set

    /**
     * Plain flag with no JSON annotations; it is not written to the parcel, so a rebuilt seat
     * starts with selected false.
     */
    var selected = false

    @Expose
    @SerializedName("name")
    var name: String = ""
        private set

    @Expose
    @SerializedName("type")
    var type: String = ""
        private set

    @Expose
    @SerializedName("number")
    var number: Int = 0
        private set

    /**
     * group, additionalStatus and credit are private with no accessors here. Only Gson and the
     * parcel constructor set them, and they are carried through parcel round trips.
     */
    @Expose
    @SerializedName("group")
    private var group: String = ""

    @Expose
    @SerializedName("status")
    var status: Member? = null
        private set

    @Expose
    @SerializedName("additional_status")
    private var additionalStatus: String = ""

    @Expose
    @SerializedName("floor")
    var floor: Int = 0
        private set

    @Expose
    @SerializedName("credit")
    private var credit: Int = 0

    @Expose
    @SerializedName("on_task")
    var onTask: Boolean = false
        private set

    @Expose
    @SerializedName("reservation")
    var reservation: Booking? = null
        private set

    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        name = parcel.readString()
        type = parcel.readString()
        number = parcel.readInt()
        group = parcel.readString()
        // Nullable nested objects are read with their own class loaders; a null written by
        // writeParcelable comes back as null.
        status = parcel.readParcelable(Member::class.java.classLoader)
        additionalStatus = parcel.readString()
        floor = parcel.readInt()
        credit = parcel.readInt()
        onTask = parcel.readByte() != 0.toByte()
        reservation = parcel.readParcelable(Booking::class.java.classLoader)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(type)
        parcel.writeInt(number)
        parcel.writeString(group)
        parcel.writeParcelable(status, flags)
        parcel.writeString(additionalStatus)
        parcel.writeInt(floor)
        parcel.writeInt(credit)
        parcel.writeByte(if (onTask) 1 else 0)
        parcel.writeParcelable(reservation, flags)
    }

    companion object CREATOR : Parcelable.Creator<Seat> {
        override fun createFromParcel(parcel: Parcel): Seat {
            return Seat(parcel)
        }

        override fun newArray(size: Int): Array<Seat?> {
            return arrayOfNulls(size)
        }
    }
}
