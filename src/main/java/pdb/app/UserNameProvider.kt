package pdb.app

import pdb.app.common.UserContext

/**
 * Read through CurrentUserProvider on demand, so it reflects the current user.
 */
object UserNameProvider : () -> String {
    override fun invoke(): String {
        return UserContext.getCurrentUsername()
    }

}
