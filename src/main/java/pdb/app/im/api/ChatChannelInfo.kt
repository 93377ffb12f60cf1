/*
 * Carries a chat channel's identifiers, creator and dates as Gson reads them through the
 * SerializedName keys. It also implements Parcelable by hand so it can be passed through a Parcel.
 */
package pdb.app.im.api

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ChatChannelInfo(
    @SerializedName("channelID")
    val channelID: String,
    @SerializedName("channelType")
    val channelType: String,
    @SerializedName("type")
    val type: String,
    @SerializedName("createDate")
    val createDate: Long,
    @SerializedName("creator")
    val creator: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("lastMessageDate")
    val lastMessageDate: Long?,
): Parcelable {
    companion object CREATOR : Parcelable.Creator<ChatChannelInfo> {
        override fun createFromParcel(parcel: Parcel): ChatChannelInfo {
            return ChatChannelInfo(
                channelID = parcel.readString()!!,
                channelType = parcel.readString()!!,
                type = parcel.readString()!!,
                createDate = parcel.readLong(),
                creator = parcel.readString()!!,
                id = parcel.readString()!!,
                lastMessageDate = if (parcel.readInt() == 0) null else parcel.readLong(),
            )
        }

        override fun newArray(size: Int): Array<ChatChannelInfo?> {
            return arrayOfNulls(size)
        }
    }

    fun cid(): String {
        // Example: channelType "messaging" and channelID "42" give "messaging:42".
        return "${channelType}:${channelID}"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(channelID)
        out.writeString(channelType)
        out.writeString(type)
        out.writeLong(createDate)
        out.writeString(creator)
        out.writeString(id)
        // The presence flag is written first so the reader knows whether a long follows, and
        // writing no long for null keeps later reads aligned.
        if (lastMessageDate == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(lastMessageDate)
        }
    }
}
