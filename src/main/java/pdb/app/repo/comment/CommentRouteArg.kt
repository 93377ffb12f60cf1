/*
 * Carries the arguments for a comment route as a Parcelable. writeToParcel writes type, fromId,
 * resourceId, replyId and then the optional color. createFromParcel reads the values back in that
 * same order, so the two methods must change together.
 */
package pdb.app.repo.comment

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class CommentRouteArg(
    val type: Int = 0,
    val fromId: String,
    val resourceId: String,
    val replyId: String?,
    val primaryColor: Int?,
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeString(fromId)
        parcel.writeString(resourceId)
        parcel.writeString(replyId)
        // A present color is written as a 1 flag followed by its value; an absent one as a single 0
        if (primaryColor != null) {
            parcel.writeInt(1)
        }
        parcel.writeInt(primaryColor ?: 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    internal class ParcelCreator : Parcelable.Creator<CommentRouteArg> {
        override fun createFromParcel(parcel: Parcel): CommentRouteArg {
            // A null fromId or resourceId in the parcel makes the !! throw. Example: a color of 5
            // is read back as flag 1 followed by 5, while a flag of 0 gives null.
            return CommentRouteArg(
                type = parcel.readInt(),
                fromId = parcel.readString()!!,
                resourceId = parcel.readString()!!,
                replyId = parcel.readString(),
                primaryColor = if (parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<CommentRouteArg?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CommentRouteArg> = ParcelCreator()
    }
}
