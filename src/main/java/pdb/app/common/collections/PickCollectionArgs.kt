/*
 * Parcelable arguments holding a user id, a source, the source's id and an optional collection id.
 * writeToParcel writes the four strings in field order, and createFromParcel reads them back in
 * that same order, so the two must change together.
 */
package pdb.app.common.collections

import android.os.Parcel
import android.os.Parcelable

data class PickCollectionArgs(
    val userId: String,
    val source: String,
    val sourceID: String,
    val collectionId: String? = null,
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            writeString(userId)
            writeString(source)
            writeString(sourceID)
            writeString(collectionId)
        }
    }


    class ArgsCreator : Parcelable.Creator<PickCollectionArgs> {
        override fun createFromParcel(parcel: Parcel): PickCollectionArgs {
            parcel.run {
                // The first three reads are asserted non-null to match the non-null properties;
                // only collectionId may come back null.
                return PickCollectionArgs(
                    readString()!!,
                    readString()!!,
                    readString()!!,
                    readString()
                )
            }
        }

        override fun newArray(size: Int): Array<PickCollectionArgs?> =
            arrayOfNulls(size)
    }

    companion object CREATOR : Parcelable.Creator<PickCollectionArgs> by ArgsCreator()
}
