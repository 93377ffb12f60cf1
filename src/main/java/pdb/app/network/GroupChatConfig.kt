package pdb.app.network

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * 群組聊天功能配置
 */
@Keep
data class GroupChatConfig(
    val showEntry: Boolean,
    @SerializedName("private")
    val `private`: GroupTypeLimit,
    @SerializedName("public")
    val `public`: GroupTypeLimit,
    val createGroup: CreateGroupConfig?
)
