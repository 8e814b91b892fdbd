/*
 * Holds a course's id, name, level and module list for Gson parsing and Android parcelling. The
 * parcel constructor and writeToParcel must stay in step, reading and writing id, name and level
 * in that same order, and CREATOR exposes the constructor to the framework.
 */
package com.nortevio.original.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Course() : Parcelable {

    @Expose
    @SerializedName("id")
    var courseId = 0

    @Expose
    @SerializedName("name")
    var name = ""

    @Expose
    @SerializedName("level")
    var level = 0

    @Expose
    @SerializedName("modules")
    var modules: MutableList<Module> = ArrayList()

    constructor(parcel: Parcel) : this() {
        courseId = parcel.readInt()
        // A null name in the parcel fails the !! assertion instead of falling back to the empty
        // default.
        name = parcel.readString()!!
        level = parcel.readInt()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(courseId)
        parcel.writeString(name)
        parcel.writeInt(level)
    }

    companion object CREATOR : Parcelable.Creator<Course> {
        override fun createFromParcel(parcel: Parcel): Course {
            return Course(parcel)
        }

        override fun newArray(size: Int): Array<Course?> {
            return arrayOfNulls(size)
        }
    }
}
