/*
 * Holds account data that is exchanged with the API as JSON through Gson and passed between
 * Android components as a Parcelable. The annotated properties map to the server's snake_case
 * keys. The Parcel constructor and writeToParcel must handle the same fields in the same order, so
 * any new field has to be added to both at matching positions.
 */
package com.nortevio.original.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The no-argument constructor gives Gson and the Parcel constructor an instance with every field
 * at its default value.
 */
class User() : Parcelable {

    @Expose
    @SerializedName("id")
    var userId: Int = 0

    @Expose
    @SerializedName("email")
    var email: String = ""

    @Expose
    @SerializedName("image_url")
    var imageUrl: String = ""

    @Expose
    @SerializedName("staff")
    var staff: Boolean = false

    @Expose
    @SerializedName("name")
    var name: PersonName? = null

    @Expose
    @SerializedName("role")
    var role: Course? = null

    @Expose
    @SerializedName("token")
    var token: String = ""

    @Expose
    @SerializedName("fcm_token")
    var fcmToken: String = ""

    @Expose
    @SerializedName("password")
    var password: String = ""

    @Expose
    @SerializedName("verified_email")
    var verifiedEmail: Boolean = false

    @Expose
    @SerializedName("default_password")
    var defaultPassword: Boolean = false

    @Expose
    @SerializedName("off_duty")
    var offDuty: Boolean = false

    /**
     * Reads fields back in exactly the order writeToParcel writes them; a mismatch shifts every
     * later value.
     */
    constructor(parcel: Parcel) : this() {
        userId = parcel.readInt()
        email = parcel.readString()
        imageUrl = parcel.readString()
        // Booleans travel as one byte, 1 or 0, and any nonzero byte reads as true.
        staff = parcel.readByte() != 0.toByte()
        // A null name or role is written as null and read back as null; the class loader lets the
        // nested type be found.
        name = parcel.readParcelable(PersonName::class.java.classLoader)
        role = parcel.readParcelable(Course::class.java.classLoader)
        token = parcel.readString()
        fcmToken = parcel.readString()
        password = parcel.readString()
        verifiedEmail = parcel.readByte() != 0.toByte()
        defaultPassword = parcel.readByte() != 0.toByte()
        offDuty = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(userId)
        parcel.writeString(email)
        parcel.writeString(imageUrl)
        parcel.writeByte(if (staff) 1 else 0)
        parcel.writeParcelable(name, flags)
        parcel.writeParcelable(role, flags)
        parcel.writeString(token)
        parcel.writeString(fcmToken)
        parcel.writeString(password)
        parcel.writeByte(if (verifiedEmail) 1 else 0)
        parcel.writeByte(if (defaultPassword) 1 else 0)
        parcel.writeByte(if (offDuty) 1 else 0)
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this CREATOR to rebuild User objects and arrays from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<User> {
        override fun createFromParcel(parcel: Parcel): User {
            return User(parcel)
        }

        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }
    }

}
