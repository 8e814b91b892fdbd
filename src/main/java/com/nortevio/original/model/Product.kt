/*
 * Product record that Gson fills from its JSON keys and that can also be passed as a Parcel.
 * writeToParcel and the parcel constructor walk the same eight scalar fields in one order: id,
 * title, description, type, imageUrl, count, group, checked. The two lists are not written, so
 * they come back empty after a round trip.
 */
package com.nortevio.original.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Product() : Parcelable {

    @Expose
    @SerializedName("id")
    var id: Int = 0
        private set

    @Expose
    @SerializedName("title")
    var title: String = ""
        private set

    @Expose
    @SerializedName("description")
    var description: String = ""

    @Expose
    @SerializedName("type")
    var type: String = ""
        private set


    @Expose
    @SerializedName("image_url")
    var imageUrl: String = ""
        private set

    @Expose
    @SerializedName("count")
    var count: Int = 0

    @Expose
    @SerializedName("group")
    private var group: String = ""

    /**
     * Starts true when built through the no-argument constructor. In the parcel it is one byte, 1
     * for true and 0 otherwise, and any non-zero byte reads back as true.
     */
    @Expose
    @SerializedName("checked")
    var checked: Boolean = true

    @Expose
    @SerializedName("image_urls")
    val imageUrls: MutableList<String> = mutableListOf()

    /**
     * Both lists are val and created once per instance, so callers add to them in place rather
     * than replacing them.
     */
    val labels: MutableList<Label> = mutableListOf()

    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        title = parcel.readString()
        description = parcel.readString()
        type = parcel.readString()
        imageUrl = parcel.readString()
        count = parcel.readInt()
        group = parcel.readString()
        checked = parcel.readByte() != 0.toByte()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(type)
        parcel.writeString(imageUrl)
        parcel.writeInt(count)
        parcel.writeString(group)
        parcel.writeByte(if (checked) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<Product> {
        override fun createFromParcel(parcel: Parcel): Product {
            return Product(parcel)
        }

        override fun newArray(size: Int): Array<Product?> {
            return arrayOfNulls(size)
        }
    }
}
