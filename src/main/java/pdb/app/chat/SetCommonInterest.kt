package pdb.app.chat

import unnamed.ChatUser

class SetCommonInterest(
    private val commonInterest: String
) : (ChatUser?) -> ChatUser {
    /**
     * Throws on null input; only commonInterest differs on the copy.
     */
    override fun invoke(user: ChatUser?): ChatUser {
        return user!!.copy(
            commonInterest = commonInterest
        )
    }

}
