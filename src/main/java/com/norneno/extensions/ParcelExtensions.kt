package com.norneno.extensions

import android.os.Parcel
import android.util.SparseIntArray

/**
 * common extensions for [Parcel] object
 *
 * @see Parcel
 */


/**
 * Writes a [SparseIntArray] to this parcel as its size followed by its key/value pairs.
 *
 * @see android.os.Parcel.writeInt
 */
fun Parcel.writeSparseIntArray(array: SparseIntArray) {
    // Layout is the count followed by key and value pairs, for example two entries write five
    // ints; readSparseIntArray must read in the same order.
    writeInt(array.size())
    for (i in 0 until array.size()) {
        val key = array.keyAt(i)
        // get(key) with the key from keyAt(i) yields the value stored at index i.
        val value = array.get(key)
        writeInt(key)
        writeInt(value)
    }
}

/**
 * Convenience method for reading a [SparseIntArray] of key/value pairs from this parcel.
 *
 * @see android.os.Parcel.writeInt
 * @see android.os.Parcel.readInt
 */
fun Parcel.readSparseIntArray(): SparseIntArray {
    val array = SparseIntArray()
    // Read before the pairs, matching the count that writeSparseIntArray writes first.
    val mapSize = readInt()
    // A zero count yields an empty array; a later duplicate key overwrites the earlier value.
    for (j in 0 until mapSize) {
        val key = readInt()
        val value = readInt()
        array.put(key, value)
    }
    return array
}
