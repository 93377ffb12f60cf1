package pdb.app.user.irl.feed

import unnamed.RechargeType

/** The comment type the server expects for each reply type. */
object ReplyTypeMapper {
    /** A normal reply has no type; super and boom replies use their coin scene keys. */
    fun toCommentType(replyType: InputPanel.ReplyType): String = when (replyType) {
        InputPanel.ReplyType.Normal -> ""
        InputPanel.ReplyType.Super -> RechargeType.SuperChat.key
        InputPanel.ReplyType.Boom -> RechargeType.Boom.key
    }
}
