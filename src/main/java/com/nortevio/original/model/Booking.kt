/*
 * Models one booking that Gson fills from JSON keys and that Android passes between components as
 * a Parcelable. The parcel constructor reads fields back in the order writeToParcel writes them:
 * two ints, then three strings, then the guest list. CREATOR hands that constructor to the
 * framework.
 */
package com.nortevio.original.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Booking() : Parcelable {

    @Expose
    @SerializedName("id")
    var bookingId = 0

    @Expose
    @SerializedName("room_id")
    var roomId = 0

    @Expose
    @SerializedName("guests")
    var guests: List<User> = ArrayList()

    @Expose
    @SerializedName("check_in_status")
    lateinit var checkInStatus: String

    @Expose
    @SerializedName("check_in_time")
    lateinit var checkInTime: String

    @Expose
    @SerializedName("check_out_time")
    lateinit var checkOutTime: String

    /**
     * The three lateinit strings must be set before writeToParcel runs, or reading them throws; on
     * the read side, a null string fails the !! assertions.
     */
    constructor(parcel: Parcel) : this() {
        bookingId = parcel.readInt()
        roomId = parcel.readInt()
        checkInStatus = parcel.readString()!!
        checkInTime = parcel.readString()!!
        checkOutTime = parcel.readString()!!
        // Guests are read last so that this read lines up with writeTypedList at the end of
        // writeToParcel.
        guests = parcel.createTypedArrayList(User.CREATOR)!!
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(bookingId)
        parcel.writeInt(roomId)
        parcel.writeString(checkInStatus)
        parcel.writeString(checkInTime)
        parcel.writeString(checkOutTime)
        parcel.writeTypedList(guests)
    }

    companion object CREATOR : Parcelable.Creator<Booking> {
        override fun createFromParcel(parcel: Parcel): Booking {
            return Booking(parcel)
        }

        override fun newArray(size: Int): Array<Booking?> {
            return arrayOfNulls(size)
        }
    }
}
