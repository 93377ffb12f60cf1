/*
 * Applies chat info to the view model's state. It sets the badge user, puts the target user in the
 * chat header, turns the info's banners into sorted prompt objects, and then copies those prompts
 * into the header state.
 */
package pdb.app.chat

import pdb.app.common.UserContext
import pdb.app.im.api.ChatInfoData
import unnamed.AgeNotRecordWarning
import unnamed.AgeWarning
import unnamed.CompleteProfileNotice
import unnamed.MyAgeNotRecordWarning
import unnamed.NsfwWarning
import unnamed.StateUpdater
import unnamed.UserBadgeMapper

internal suspend fun ChatViewModel.applyChatInfo(data: ChatInfoData) {
    val badgeState = userBadgeState
    val badgeUser = UserBadgeMapper.from(data.targetUser).toBadgeUser(data.targetUser.roleBadges())
    val channel = channelState
    // The badge's user is the first channel member other than the current user, or null with no channel or members.
    badgeState.value = badgeUser.copy(
        member = channel?.value?.members?.value
            ?.find { !UserContext.isCurrentUser(it.userId) }?.user,
    )
    StateUpdater.update(chatHeaderState) { state ->
        state.copy(targetUser = data.targetUser)
    }

    val banners = data.banners
    // Null or empty banners clear the prompts to null, not to an empty list.
    if (banners.isNullOrEmpty()) promptsState.value = null
    else {
        val prompts = promptsState
        // Each banner map is matched on its "type" entry and unknown types are dropped. The
        // results are sorted by ascending priority, and an ageGap that is missing or not a number
        // becomes 0.
        prompts.value = banners.mapNotNull { map ->
            when (map["type"]) {
                "myAgeNotRecordWarning" -> MyAgeNotRecordWarning()
                "ageNotRecordWarning" -> AgeNotRecordWarning(
                    otherUserName = data.targetUser.name(),
                    otherUserId = data.targetUser.id
                )

                "ageWarning" -> AgeWarning(
                    username = data.targetUser.name(),
                    userId = data.targetUser.id,
                    gap = (map["ageGap"] as? Number)?.toInt() ?: 0
                )

                "NSFWWarning" -> NsfwWarning()
                "completeProfileNotice" -> CompleteProfileNotice()
                else -> null
            }
        }.sortedBy { it.priority }
    }
    // This runs after promptsState is set, so the header gets the same prompts, including null.
    StateUpdater.update(chatHeaderState) { state ->
        state.copy(prompts = promptsState.value)
    }
}
