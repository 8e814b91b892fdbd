/*
 * Models a task that Gson fills from JSON and that Android passes between components as a
 * Parcelable. writeToParcel and the parcel constructor must keep the same field order, and any
 * nested Parcelable may be null. isComplete tests the progress string, and isReopenable combines
 * that test with the role level of the user held in PreferencesStore.
 */
package com.nortevio.original.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.nortevio.original.utils.PreferencesStore

open class Task() : Parcelable {

    @Expose
    @SerializedName("id")
    var id = 0

    @Expose
    @SerializedName("title")
    var title = ""

    @Expose
    @SerializedName("note")
    var note = ""

    @Expose
    @SerializedName("progress")
    var progress = ""

    @Expose
    @SerializedName("facility")
    var facility: Seat? = null

    @Expose
    @SerializedName("guidelines")
    var guidelines: MutableList<Product> = ArrayList()

    @Expose
    @SerializedName("product_type")
    var productType: ProductType? = null

    @Expose
    @SerializedName("image_urls")
    var imageUrls: List<String> = ArrayList()

    @Expose
    @SerializedName("create_time")
    var createTime = ""

    @Expose
    @SerializedName("progress_log")
    var progressLog: List<ProgressLog> = ArrayList()

    @Expose
    @SerializedName("assignment")
    var assignment: Schedule? = null

    @Expose
    @SerializedName("creator")
    var creator: User? = null

    @Expose
    @SerializedName("priority")
    var priority = false

    /**
     * Reads in the exact order writeToParcel writes: id, title, note, product type, progress,
     * facility, assignment, creation time, creator, then priority. Swapping any two of these would
     * misread every field after them.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        title = parcel.readString()!!
        note = parcel.readString()!!
        productType = parcel.readParcelable(ProductType::class.java.classLoader)
        progress = parcel.readString()!!
        facility = parcel.readParcelable(Seat::class.java.classLoader)
        assignment = parcel.readParcelable(Schedule::class.java.classLoader)
        createTime = parcel.readString()!!
        creator = parcel.readParcelable(User::class.java.classLoader)
        // Priority travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        priority = parcel.readByte() != 0.toByte()
    }

    /**
     * Matches the exact lowercase string, so "Complete" or an empty progress counts as not
     * complete.
     */
    fun isComplete(): Boolean {
        return progress == "complete"
    }

    /**
     * True unless the task is complete and the stored user's role level is exactly 1; a missing
     * user or role makes the level null, which is not 1, so the result is true.
     */
    val isReopenable: Boolean get() {
        return !isComplete() || PreferencesStore.user?.role?.level != 1
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(note)
        parcel.writeParcelable(productType, flags)
        parcel.writeString(progress)
        parcel.writeParcelable(facility, flags)
        parcel.writeParcelable(assignment, flags)
        parcel.writeString(createTime)
        parcel.writeParcelable(creator, flags)
        parcel.writeByte(if (priority) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<Task> {
        override fun createFromParcel(parcel: Parcel): Task {
            return Task(parcel)
        }

        override fun newArray(size: Int): Array<Task?> {
            return arrayOfNulls(size)
        }
    }
}
