package pdb.app.chat

import unnamed.ChatUser

class SetCommonInterest(
    private val commonInterest: String
) : (ChatUser?) -> ChatUser {
    /**
     * Throws on null input; only commonInterest differs on the copy.
     */
    override fun invoke(p1: ChatUser?): ChatUser {
        return p1!!.copy(
            commonInterest = commonInterest
        )
    }

}
