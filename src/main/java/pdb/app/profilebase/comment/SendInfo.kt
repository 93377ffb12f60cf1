/*
 * Carries everything needed to send or edit a comment or reply: the target ids, optional text,
 * page and edit flags, cover-name info and three optional attachment lists. It implements
 * Parcelable by hand so it can be passed between Android components. The parcel constructor must
 * read fields in exactly the order writeToParcel writes them. That order is two required strings,
 * then the optional strings and booleans stored as ints, then two parcelables, and last each list
 * as a presence flag, a size and its elements.
 */
package pdb.app.profilebase.comment

import android.os.Parcel
import android.os.Parcelable
import pdb.app.base.router.BasicCoverNameInfo

data class SendInfo(
    val fromId: String,
    val resourceId: String,
    val replyId: String? = null,
    val content: String? = null,
    val isReplyPage: Boolean = false,
    val parentId: String? = null,
    val isEdit: Boolean = false,
    var idCoverNameInfo: BasicCoverNameInfo? = null,
    var replyToIdInfo: BasicCoverNameInfo? = null,
    var images: List<Parcelable?>? = null,
    var audioMetadata: List<Parcelable?>? = null,
    val functionList: List<Parcelable?>? = null,
) : Parcelable {

    /**
     * fromId and resourceId are read with !!, so a parcel that holds null in either slot throws
     * NullPointerException; any nonzero int reads back as true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readParcelable(SendInfo::class.java.classLoader),
        parcel.readParcelable(SendInfo::class.java.classLoader),
        if (parcel.readInt() != 0) {
            // A flag of 0 restores null, while a flag of 1 with size 0 restores an empty list, so
            // the two cases stay distinct.
            List(parcel.readInt()) { parcel.readParcelable<Parcelable>(SendInfo::class.java.classLoader) }
        } else {
            null
        },
        if (parcel.readInt() != 0) {
            List(parcel.readInt()) { parcel.readParcelable<Parcelable>(SendInfo::class.java.classLoader) }
        } else {
            null
        },
        if (parcel.readInt() != 0) {
            List(parcel.readInt()) { parcel.readParcelable<Parcelable>(SendInfo::class.java.classLoader) }
        } else {
            null
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fromId)
        parcel.writeString(resourceId)
        parcel.writeString(replyId)
        parcel.writeString(content)
        // Booleans are stored as 1 or 0 because they are written with writeInt.
        parcel.writeInt(if (isReplyPage) 1 else 0)
        parcel.writeString(parentId)
        parcel.writeInt(if (isEdit) 1 else 0)
        // A null parcelable is written as a null marker and comes back as null from
        // readParcelable.
        parcel.writeParcelable(idCoverNameInfo, flags)
        parcel.writeParcelable(replyToIdInfo, flags)
        // Example: images = [a, b] writes 1, 2, a, b, while a null images list writes only 0;
        // audioMetadata and functionList below use the same layout.
        images.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(it.size)
                for (parcelable in it) {
                    parcel.writeParcelable(parcelable, flags)
                }
            }
        }
        audioMetadata.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(it.size)
                for (parcelable in it) {
                    parcel.writeParcelable(parcelable, flags)
                }
            }
        }
        functionList.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(it.size)
                for (parcelable in it) {
                    parcel.writeParcelable(parcelable, flags)
                }
            }
        }
    }

    /**
     * A reply sent from a reply thread: that thread lists it (CreateCommentFilter), so a post-level
     * flow (FilteredFlow) drops it.
     */
    fun isFiltered(): Boolean = isReplyPage

    /**
     * Returns 0 to signal that no file descriptors are stored in the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Android's parcel
     * machinery looks up to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<SendInfo> {
        override fun createFromParcel(parcel: Parcel): SendInfo {
            return SendInfo(parcel)
        }

        /**
         * Creates typed arrays whose slots all start as null.
         */
        override fun newArray(size: Int): Array<SendInfo?> {
            return arrayOfNulls(size)
        }
    }

}
