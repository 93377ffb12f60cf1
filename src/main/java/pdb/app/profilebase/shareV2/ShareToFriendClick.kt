package pdb.app.profilebase.shareV2

import android.content.Intent
import pdb.app.base.router.Router
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda as LambdaBase
import unnamed.Analytics2

class ShareToFriendClick(
    private val user: ShareToViewModel.ChannelUser,
    private val shareLink: String,
    private val shareContent: String,
    private val sheet: ShareToSheet
) :
    LambdaBase<Unit>(0), Function0<Unit> {

    override fun invoke() {
        // The click is logged before navigation.
        Analytics2.logEvent("shareSheetFriendsClick")
        // Opens the chat with the share link as referrer and the share text prefilled.
        Router.toChat(
            channelType = user.channelType,
            channelId = user.channelId,
            channelAliasId = user.targetUserId,
            channelAliasName = user.targetUsername,
            channelAliasCover = user.targetUserCover,
            referrerUrl = shareLink,
            extraTextInput = shareContent,
            flag = Intent.FLAG_ACTIVITY_NEW_TASK,
        )
        // The sheet closes only after the chat route is requested.
        sheet.dismissAllowingStateLoss()
    }
}
