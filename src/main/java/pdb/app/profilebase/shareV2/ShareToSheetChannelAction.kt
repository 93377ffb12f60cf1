package pdb.app.profilebase.shareV2

/**
 * Tapping a chat in the share sheet's row of recent chats: opens that chat with the link and text
 * prefilled (as ShareToFriendClick) and closes the sheet.
 */
internal class ShareToSheetChannelAction(
    private val channel: ShareToViewModel.ChannelUser,
    private val shareLink: String,
    private val shareContent: String,
    private val sheet: ShareToSheet,
) : () -> Unit {
    override fun invoke() {
        ShareToFriendClick(channel, shareLink, shareContent, sheet).invoke()
    }
}
