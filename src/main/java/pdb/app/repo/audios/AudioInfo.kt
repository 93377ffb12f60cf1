/*
 * Parcelable description of a local audio source, holding a Uri, a float duration and optional
 * metadata.
 */
package pdb.app.repo.audios

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

data class AudioInfo(
    val uri: Uri,
    val duration: Float,
    val metadata: String?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The Uri is written with its class name so readParcelable can rebuild it using this
        // class's loader.
        parcel.writeParcelable(uri, flags)
        parcel.writeFloat(duration)
        parcel.writeString(metadata)
    }

    companion object CREATOR : Parcelable.Creator<AudioInfo> {
        override fun createFromParcel(parcel: Parcel): AudioInfo {
            val uri = parcel.readParcelable<Uri>(AudioInfo::class.java.classLoader)!!
            val duration = parcel.readFloat()
            // Unlike uri, metadata is allowed to come back null, so it is not forced non-null.
            val metadata = parcel.readString()

            return AudioInfo(uri, duration, metadata)
        }

        override fun newArray(size: Int): Array<AudioInfo?> {
            return arrayOfNulls(size)
        }
    }
}
