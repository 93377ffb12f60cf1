/*
 * Builds a fresh group ChannelHeaderState from a member count, ban flag, name and member list,
 * ignoring the incoming state. The subtitle joins the count and lowercased wording strings.
 */
package pdb.app.chat

import io.getstream.chat.android.models.Member
import pdb.app.wording.R
import unnamed.AppContextProvider
import unnamed.ChannelHeaderState
import unnamed.isUserOnline

/** Group header subtitle 合成：成员总数 + 在线数拼接。 */
class HeaderStateBuilder(
    private val count: Int,
    private val isBannedFromGroup: Boolean?,
    private val name: String?,
    private val members: List<Member>,
) : (ChannelHeaderState) -> ChannelHeaderState {
    override fun invoke(state: ChannelHeaderState): ChannelHeaderState {
        // The subtitle is null when the count is zero or less, or when the user is banned. A null
        // ban flag counts as not banned.
        val subtitle = if (count > 0 && isBannedFromGroup != true) buildString {
            append(count)
            append(" ")
            append(AppContextProvider.context.getString(R.string.common_members).lowercase())

            val onlineCount = members.count { isUserOnline(it.user) }

            // The online part is added only when at least one member is online. For example, count
            // 5 with 0 online gives just the count and the members word.
            if (onlineCount > 0) {
                append(", ")
                append(onlineCount)
                append(" ")
                append(AppContextProvider.context.getString(R.string.online).lowercase())
            }
        } else null
        // The title and ban flag pass through unchanged.
        return ChannelHeaderState(
            subtitle = subtitle,
            title = name,
            isBannedFromGroup = isBannedFromGroup
        )
    }
}
