/*
 * Holds one music track as a Parcelable and exposes its fields under the DeezerItem names (cover,
 * id, musicName, url), so it can be used wherever a DeezerItem is expected. The companion also
 * keeps one muted flag that is shared by every track and can be observed through LiveData.
 * writeToParcel and TrackCreator must handle the six strings in the same order.
 */
package pdb.app.repo.irl

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import pdb.app.repo.deezer.DeezerItem

@Keep
data class IRLTrack(
    val albumCover: String,
    override val artistName: String,
    val previewURL: String,
    val provider: String,
    val title: String,
    val trackID: String
) : Parcelable, DeezerItem {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IRLTrack> = TrackCreator()

        /**
         * Starts as true, so playback begins muted until setVolumeMuted(false) is called.
         */
        private val isVolumeMuted: LiveData<Boolean> = MutableLiveData<Boolean>(true)

        val volumeMuted: LiveData<Boolean> get() = isVolumeMuted

        /**
         * Setting LiveData.value has to happen on the main thread.
         */
        fun setVolumeMuted(isMuted: Boolean) {
            (volumeMuted as MutableLiveData<Boolean>).value = isMuted
        }
    }

    override val cover: String get() = albumCover

    override val id: String get() = trackID

    override val musicName: String get() = title

    override val url: String get() = previewURL

    override fun writeToParcel(out: Parcel, flag: Int) {
        // The write order here must match the read order in createFromParcel, because the strings
        // are positional; reordering either side silently swaps fields.
        out.writeString(albumCover)
        out.writeString(artistName)
        out.writeString(previewURL)
        out.writeString(provider)
        out.writeString(title)
        out.writeString(trackID)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun provider(): String = DeezerItem.DefaultProvider.provider(this)

    class TrackCreator : Parcelable.Creator<IRLTrack> {
        // The `!!` calls throw if a string is null; writeToParcel only writes non-null properties.
        override fun createFromParcel(parcel: Parcel): IRLTrack {
            return IRLTrack(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<IRLTrack?> {
            return arrayOfNulls(size)
        }
    }

}
