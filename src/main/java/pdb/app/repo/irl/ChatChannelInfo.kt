package pdb.app.repo.irl

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import unnamed.JsonName

@Keep
data class ChatChannelInfo(
    @field:JsonName("channelID") val channelID: String,
    @field:JsonName("channelType") val channelType: String,
    @field:JsonName("type") val type: String,
    @field:JsonName("createDate") val createDate: Long,
    @field:JsonName("creator") val creator: String,
    @field:JsonName("id") val id: String
) : Parcelable {
    /**
     * Joins type and ID, e.g. type "team" and ID "42" give "team:42".
     */
    fun cid() = "$channelType:$channelID"

    override fun describeContents(): Int = 0

    /**
     * Write order must match createFromParcel, since the Parcel stores no field names.
     */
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
         * A null string read throws, because every field here is non-null.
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
