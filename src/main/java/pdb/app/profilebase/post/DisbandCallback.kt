package pdb.app.profilebase.post

import pdb.app.repo.user.UserInfo

/**
 * Applies the answer of turning AI replies off ("disband" the AI friend from the user's posts) to
 * the stored user info: enableAIReply takes the state the server confirmed.
 */
class DisbandCallback(private val enabled: Boolean) : (UserInfo) -> UserInfo {
    override fun invoke(info: UserInfo): UserInfo = info.copy(enableAIReply = enabled)
}
