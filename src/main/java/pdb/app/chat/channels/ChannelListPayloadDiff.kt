/*
 * Records which parts of a channel list row differ between two versions, with one flag for each
 * shown aspect: avatar, name, last message, time, unread count, mute, expiry, indicator and blur.
 * merge ORs two diffs flag by flag, so several pending changes fold into one. hasAnyChange then
 * tells whether the combined result needs any update at all. Under merge, NONE is the neutral
 * value and ALL forces a full refresh.
 */
package pdb.app.chat.channels

data class ChannelListPayloadDiff(
    val isAvatarChanged: Boolean,
    val isNameChanged: Boolean,
    val isMessageChanged: Boolean,
    val isTimeChanged: Boolean,
    val isUnreadChanged: Boolean,
    val isMuteChanged: Boolean,
    val isExpireChanged: Boolean,
    val isIndicatorChanged: Boolean,
    val isBlurChanged: Boolean,
) {

    /**
     * Stops at the first true flag, so NONE gives false and a diff with any single flag set gives
     * true.
     */
    fun hasAnyChange() = isAvatarChanged ||
            isNameChanged ||
            isMessageChanged ||
            isTimeChanged ||
            isUnreadChanged ||
            isMuteChanged ||
            isExpireChanged ||
            isIndicatorChanged ||
            isBlurChanged

    /**
     * A flag set in either diff stays set, and the order of the two diffs does not matter. Merging
     * with NONE returns an equal diff, and merging with ALL returns ALL.
     */
    fun merge(other: ChannelListPayloadDiff) = copy(
        isAvatarChanged = isAvatarChanged || other.isAvatarChanged,
        isNameChanged = isNameChanged || other.isNameChanged,
        isMessageChanged = isMessageChanged || other.isMessageChanged,
        isTimeChanged = isTimeChanged || other.isTimeChanged,
        isUnreadChanged = isUnreadChanged || other.isUnreadChanged,
        isMuteChanged = isMuteChanged || other.isMuteChanged,
        isExpireChanged = isExpireChanged || other.isExpireChanged,
        isIndicatorChanged = isIndicatorChanged || other.isIndicatorChanged,
        isBlurChanged = isBlurChanged || other.isBlurChanged,
    )

    companion object {
        val NONE = ChannelListPayloadDiff(
            isAvatarChanged = false,
            isNameChanged = false,
            isMessageChanged = false,
            isTimeChanged = false,
            isUnreadChanged = false,
            isMuteChanged = false,
            isExpireChanged = false,
            isIndicatorChanged = false,
            isBlurChanged = false
        )

        val ALL = ChannelListPayloadDiff(
            isAvatarChanged = true,
            isNameChanged = true,
            isMessageChanged = true,
            isTimeChanged = true,
            isUnreadChanged = true,
            isMuteChanged = true,
            isExpireChanged = true,
            isIndicatorChanged = true,
            isBlurChanged = true
        )
    }
}
