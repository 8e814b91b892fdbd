/*
 * Links a Module, a User and a schedule date string, with checks that hand that string to
 * DateUtil. The parcel holds module, user, then schedule. The nested objects are written through
 * their own Parcelable code and read back with their class loaders.
 */
package com.nortevio.original.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.nortevio.original.utils.DateUtil

class Schedule() : Parcelable {

    @Expose
    @SerializedName("module")
    var module: Module? = null

    @Expose
    @SerializedName("user")
    var user: User? = null

    @Expose
    @SerializedName("schedule")
    var schedule: String = ""


    constructor(parcel: Parcel) : this() {
        module = parcel.readParcelable(Module::class.java.classLoader)
        user = parcel.readParcelable(User::class.java.classLoader)
        schedule = parcel.readString()
    }

    /**
     * Parses schedule to milliseconds with DateUtil.parseMillis and asks DateUtil.isToday about
     * that instant.
     */
    fun isScheduleDateValid(): Boolean {
        return DateUtil.isToday(DateUtil.parseMillis(schedule))
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * This method and isScheduleActive first reformat schedule with the pattern yyyy-MM-dd. They
     * then ask DateUtil whether that date falls before or after today.
     */
    fun isScheduleValid(): Boolean {
        return DateUtil.isBeforeToday(DateUtil.reformat(schedule, "yyyy-MM-dd"))
    }

    fun isScheduleActive(): Boolean {
        return DateUtil.isAfterToday(DateUtil.reformat(schedule, "yyyy-MM-dd"))
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(module, flags)
        parcel.writeParcelable(user, flags)
        parcel.writeString(schedule)
    }

    companion object CREATOR : Parcelable.Creator<Schedule> {
        override fun createFromParcel(parcel: Parcel): Schedule {
            return Schedule(parcel)
        }

        override fun newArray(size: Int): Array<Schedule?> {
            return arrayOfNulls(size)
        }
    }
}
