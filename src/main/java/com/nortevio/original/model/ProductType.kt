/*
 * Holds a product type's id and name for Gson parsing and Android parcelling. It writes the id and
 * then the name, and the parcel constructor that CREATOR calls reads them back in that order.
 */
package com.nortevio.original.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ProductType() : Parcelable {

    @Expose
    @SerializedName("id")
    var productId = 0

    @Expose
    @SerializedName("name")
    var name = ""

    constructor(parcel: Parcel) : this() {
        productId = parcel.readInt()
        // The !! turns a null name in the parcel into an immediate failure.
        name = parcel.readString()!!
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(productId)
        parcel.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<ProductType> {
        override fun createFromParcel(parcel: Parcel): ProductType {
            return ProductType(parcel)
        }

        override fun newArray(size: Int): Array<ProductType?> {
            return arrayOfNulls(size)
        }
    }
}
