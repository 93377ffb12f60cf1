package pdb.app

import pdb.app.common.UserContext

/**
 * Read through CurrentUserProvider on demand, so it reflects the current user.
 */
object UserIdProvider : () -> String {
    override fun invoke(): String {
        return UserContext.getCurrentUserId()
    }

}
