/*
 * Carries everything needed to open a chat screen and passes it between Android components as a
 * Parcelable. writeToParcel and createFromParcel must handle the fields in exactly the same order.
 * Each nullable non-string value is preceded by an int marker, 0 for null and 1 for present.
 * resolveProviderChatType decides the chat kind when none was set.
 */
package pdb.app.im.api

import android.os.Parcel
import android.os.Parcelable

data class ChatIntentData(
    val targetUser: ChatUser?,
    val channelType: String,
    val channelId: String,
    val token: String?,
    val isFromRequest: Boolean = false,
    val isExpired: Boolean = false,
    val planeId: String? = null,
    val shareLink: String? = null,
    val shareContent: String? = null,
    val providerChatType: ChatType? = null,
    val id: String? = null,
    val groupID: String? = null,  // 有groupId 则按群聊处理
    val heartProgress: Float? = null,  //心动进度
    val autoJoinGroup: Boolean = false,   // 是否自动加入群聊,默认不自动加入群
    val showGroupGuide: Boolean = false,
    val title: String? = null,
    val subtitle: String? = null
) : Parcelable {

    fun channelKey() = "${channelType}:${channelId}"

    /**
     * An explicit providerChatType wins. Otherwise a non-empty groupID gives GROUP, then
     * isFromRequest gives REQUEST, then isExpired gives EXPIRED, else FRIEND. For example, groupID
     * "g1" with isFromRequest true still yields GROUP.
     */
    fun resolveProviderChatType() = providerChatType ?: if (!groupID.isNullOrEmpty()) {
        ChatType.GROUP
    } else {
        if (isFromRequest) ChatType.REQUEST else {
            if (isExpired) ChatType.EXPIRED else ChatType.FRIEND
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Absent targetUser writes only marker 0. Present writes 1 followed by the user's own
        // parcel data.
        if (targetUser == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            targetUser.writeToParcel(parcel, flags)
        }
        parcel.writeString(channelType)
        parcel.writeString(channelId)
        parcel.writeString(token)
        parcel.writeInt(if (isFromRequest) 1 else 0)
        parcel.writeInt(if (isExpired) 1 else 0)
        parcel.writeString(planeId)
        parcel.writeString(shareLink)
        parcel.writeString(shareContent)
        if (providerChatType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The enum is stored by name and restored with valueOf, so renaming a ChatType
            // constant makes older parcels fail to read.
            parcel.writeString(providerChatType.name)
        }
        parcel.writeString(id)
        parcel.writeString(groupID)
        // Needs a marker because writeFloat cannot represent null.
        if (heartProgress == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeFloat(heartProgress)
        }
        parcel.writeInt(if (autoJoinGroup) 1 else 0)
        parcel.writeInt(if (showGroupGuide) 1 else 0)
        parcel.writeString(title)
        parcel.writeString(subtitle)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChatIntentData> {
        override fun createFromParcel(parcel: Parcel): ChatIntentData {
            // Reads back in write order. channelType and channelId use !! because they are always
            // written from non-null values.
            return ChatIntentData(
                parcel.readInt().let {
                    if (it == 0) null else ChatUser.CREATOR.createFromParcel(parcel)
                },
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt().let {
                    if (it == 0) null else ChatType.valueOf(
                        parcel.readString()!!
                    )
                },
                parcel.readString(),
                parcel.readString(),
                parcel.readInt().let {
                    if (it == 0) null else parcel.readFloat()
                },
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ChatIntentData?> {
            return arrayOfNulls(size)
        }
    }
}
