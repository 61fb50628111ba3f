package com.norneno.data.dto.address

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A delivery address of the client. [fields] holds the values of the ADDRESS-group fields of the
 * regional settings, by field name; [id] is null until the server has saved the address.
 */
class Address(
    @SerializedName("id") var id: Int? = null,
    @SerializedName("city_id") var cityId: Int = 0,
    @SerializedName("fields") val fields: HashMap<String, String> = hashMapOf()
) : Parcelable {

    /**
     * Must stay in the order createFromParcel reads: id, cityId, then fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeValue rather than writeInt, so a null id for an unsaved address survives the round
        // trip.
        dest.writeValue(id)
        dest.writeInt(cityId)
        dest.writeSerializable(fields)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Address> {
        override fun createFromParcel(source: Parcel): Address {
            val id = source.readValue(Int::class.java.classLoader) as Int?
            val cityId = source.readInt()
            // Unchecked: the entries are not checked to be strings.
            @Suppress("UNCHECKED_CAST")
            val fields = source.readSerializable() as HashMap<String, String>
            return Address(id, cityId, fields)
        }

        override fun newArray(size: Int): Array<Address?> = arrayOfNulls(size)
    }
}
