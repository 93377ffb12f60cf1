/*
 * Holds a chat participant whose fields map to the JSON names in SerializedName. It can travel in
 * a Parcel, and it can be turned into a BadgeUser that carries optional role badges.
 */
package pdb.app.im.api

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import pdb.app.network.bean.Image
import pdb.app.repo.analysis.UserRoleBadge
import unnamed.BadgeUser
import com.google.gson.annotations.SerializedName

@Keep
data class ChatUser(
    @SerializedName("id") val id: String,
    @SerializedName("image") val image: Image?,
    @SerializedName("lastSeen") val lastSeen: Long,
    @SerializedName("name") val name: String
) : Parcelable {

    /**
     * badges defaults to null and is passed to BadgeUser unchanged.
     */
    fun toBadgeUser(badges: List<UserRoleBadge>? = null): BadgeUser {
        return BadgeUser(id, image, lastSeen, name, badges)
    }

    /**
     * The write order here (id, image, lastSeen, name) must match the read order in
     * createFromParcel, or the parcel is misread.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeParcelable(image, flags)
        parcel.writeLong(lastSeen)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChatUser> {
        override fun createFromParcel(parcel: Parcel): ChatUser {
            // The !! reads rely on id and name having been written non-null, which holds because
            // both properties are non-null Strings.
            return ChatUser(
                parcel.readString()!!,
                parcel.readParcelable(ChatUser::class.java.classLoader),
                parcel.readLong(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ChatUser?> {
            return arrayOfNulls(size)
        }
    }
}
