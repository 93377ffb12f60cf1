/*
 * Holds one change flag for each of six channel row aspects: avatar, name, message, time, unread
 * and mute. merge ORs two diffs flag by flag, so a flag set in either stays set. NONE leaves a
 * diff unchanged under merge, and ALL marks every aspect.
 */
package pdb.app.chat.channels

data class ChannelMessagePayloadDiff(
    val isAvatarChanged: Boolean,
    val isNameChanged: Boolean,
    val isMessageChanged: Boolean,
    val isTimeChanged: Boolean,
    val isUnreadChanged: Boolean,
    val isMuteChanged: Boolean,
) {

    /**
     * For example, a diff with only the name flag set, merged with one that has only the time flag
     * set, gives name and time true and all others false.
     */
    fun merge(other: ChannelMessagePayloadDiff) = copy(
        isAvatarChanged = isAvatarChanged || other.isAvatarChanged,
        isNameChanged = isNameChanged || other.isNameChanged,
        isMessageChanged = isMessageChanged || other.isMessageChanged,
        isTimeChanged = isTimeChanged || other.isTimeChanged,
        isUnreadChanged = isUnreadChanged || other.isUnreadChanged,
        isMuteChanged = isMuteChanged || other.isMuteChanged,
    )

    companion object {
        val NONE = ChannelMessagePayloadDiff(
            isAvatarChanged = false,
            isNameChanged = false,
            isMessageChanged = false,
            isTimeChanged = false,
            isUnreadChanged = false,
            isMuteChanged = false,
        )

        val ALL = ChannelMessagePayloadDiff(
            isAvatarChanged = true,
            isNameChanged = true,
            isMessageChanged = true,
            isTimeChanged = true,
            isUnreadChanged = true,
            isMuteChanged = true,
        )
    }
}
