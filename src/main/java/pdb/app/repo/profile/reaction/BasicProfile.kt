/*
 * Holds a profile's id, cover, title and optional subtitle as a value that can be sent through an
 * Android Parcel. Equality and hashing both cover all four fields, so two instances with the same
 * values behave as one key in sets and maps.
 */
package pdb.app.repo.profile.reaction

import android.os.Parcel
import android.os.Parcelable

class BasicProfile(
    val id: String,
    val cover: String,
    val title: String,
    val subtitle: String?
) : Parcelable {

    /**
     * Compares every field in turn; a null subtitle only matches another null subtitle.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BasicProfile) return false
        if (id != other.id) return false
        if (cover != other.cover) return false
        if (title != other.title) return false
        if (subtitle != other.subtitle) return false
        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + cover.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + (subtitle?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "BasicProfile(id=$id, cover=$cover, title=$title, subtitle=$subtitle)"
    }

    override fun describeContents(): Int = 0

    /**
     * The write order here must match the read order in createFromParcel: id, cover, title,
     * subtitle.
     */
    override fun writeToParcel(out: Parcel, flags: Int) = out.run {
        writeString(id)
        writeString(cover)
        writeString(title)
        writeString(subtitle)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BasicProfile> {
            // The first three reads use !!, so a parcel with null in those slots throws
            // NullPointerException; only subtitle may come back null.
            override fun createFromParcel(source: Parcel) = source.run {
                BasicProfile(
                    readString()!!,
                    readString()!!,
                    readString()!!,
                    readString()
                )
            }

            override fun newArray(size: Int) = arrayOfNulls<BasicProfile?>(size)
        }
    }
}
