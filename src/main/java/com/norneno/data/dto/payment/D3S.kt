/*
 * Carries a 3-D Secure form across Android parcels. writeToParcel writes the url and then the
 * params map, and CREATOR reads them back in that same order, so both sides must change together.
 */
package com.norneno.data.dto.payment

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** A 3-D Secure form: the page to post to ([url]) and the form's fields ([params]). */
class D3S(
    @SerializedName("url") val url: String = "",
    @SerializedName("params") val params: HashMap<String, String> = hashMapOf()
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.writeSerializable(params)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<D3S> {
        override fun createFromParcel(source: Parcel): D3S {
            // A null url read back becomes an empty string, the same as the constructor default.
            val url = source.readString().orEmpty()
            @Suppress("UNCHECKED_CAST")
            val params = source.readSerializable() as HashMap<String, String>
            return D3S(url, params)
        }

        override fun newArray(size: Int): Array<D3S?> = arrayOfNulls(size)
    }
}
