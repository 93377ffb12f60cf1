/*
 * Profile reaction icon with localized names, written into a Parcel by hand so it can move between
 * Android components.
 */
package pdb.app.network.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class ProfileReactionIcon(
    val key: String,
    val name: String,
    val image: Image,
    val i18n: Map<String, String>
) : Parcelable {
    override fun describeContents() = 0
    /**
     * The field order here must match createFromParcel exactly, because Parcel reads are
     * positional; the map goes as a count and then key, value pairs, so two entries write 2
     * followed by four strings.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(key)
        out.writeString(name)
        image.writeToParcel(out, flags)
        out.writeInt(i18n.size)
        i18n.forEach {
            out.writeString(it.key)
            out.writeString(it.value)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ProfileReactionIcon> {
            override fun createFromParcel(parcel: Parcel): ProfileReactionIcon {
                return ProfileReactionIcon(
                    parcel.readString()!!, parcel.readString()!!, Image.CREATOR.createFromParcel(
                        parcel
                    ),
                    buildMap<String, String> {
                        // This count tells how many key, value pairs follow.
                        val size = parcel.readInt()
                        repeat(size) {
                            put(parcel.readString()!!, parcel.readString()!!)
                        }
                    }
                )
            }

            override fun newArray(size: Int) = arrayOfNulls<ProfileReactionIcon>(size)
        }
    }
}
