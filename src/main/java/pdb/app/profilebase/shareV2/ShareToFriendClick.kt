/*
 * Click action for sharing to a channel user: it logs an analytics event, opens chat with that
 * user's channel and target fields plus the share link and content, then dismisses the sheet.
 */
package pdb.app.profilebase.shareV2

import android.content.Intent
import pdb.app.base.router.Router
import kotlin.jvm.internal.Lambda
import unnamed.Analytics2

class ShareToFriendClick(
    private val user: ShareToViewModel.ChannelUser,
    private val shareLink: String,
    private val shareContent: String,
    private val sheet: ShareToSheet
) :
    Lambda<Unit>(0), Function0<Unit> {

    override fun invoke() {
        Analytics2.logEvent("shareSheetFriendsClick")
        Router.toChat(
            channelType = user.channelType,
            channelId = user.channelId,
            uid = user.targetUserId,
            name = user.targetUsername,
            idCoverName = user.targetUserCover,
            shareUrl = shareLink,
            shareContent = shareContent,
            flags = Intent.FLAG_ACTIVITY_NEW_TASK,
        )
        // Dismissal comes after Router.toChat, so navigation starts before the sheet closes.
        sheet.dismissAllowingStateLoss()
    }
}
