package unnamed

import pdb.app.profilebase.comment.SendInfo

/**
 * What a comment input sheet hands back on submit: the reply's [SendInfo] (text, audios, target)
 * and the uploaded image urls, or null when the sheet had no image picker.
 */
data class SendResult(
    val sendInfo: SendInfo,
    val images: List<String>?,
)

typealias ReplyRequest = SendResult
typealias SendRequest = SendResult
