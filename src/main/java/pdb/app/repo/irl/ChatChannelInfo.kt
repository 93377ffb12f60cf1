/*
 * Holds one chat channel record whose fields Gson maps from JSON keys of the same names, and lets
 * it pass between Android components as a Parcelable. writeToParcel and the creator must keep the
 * same field order.
 */
package pdb.app.repo.irl

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ChatChannelInfo(
    @field:SerializedName("channelID") val channelID: String,
    @field:SerializedName("channelType") val channelType: String,
    @field:SerializedName("type") val type: String,
    @field:SerializedName("createDate") val createDate: Long,
    @field:SerializedName("creator") val creator: String,
    @field:SerializedName("id") val id: String
) : Parcelable {
    /**
     * Joins type and ID with a colon, so type "team" and ID "42" give "team:42".
     */
    fun cid() = "$channelType:$channelID"

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(channelID)
        out.writeString(channelType)
        out.writeString(type)
        out.writeLong(createDate)
        out.writeString(creator)
        out.writeString(id)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChatChannelInfo> = ChatChannelInfoCreator()
    }

    class ChatChannelInfoCreator : Parcelable.Creator<ChatChannelInfo> {
        /**
         * Reads fields in write order; a null string fails the non-null assertion.
         */
        override fun createFromParcel(source: Parcel) = ChatChannelInfo(
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readLong(),
            source.readString()!!,
            source.readString()!!
        )

        override fun newArray(size: Int) = arrayOfNulls<ChatChannelInfo>(size)
    }
}
