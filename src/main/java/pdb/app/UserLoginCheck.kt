/*
 * Decides whether a user id counts as logged in: visitors never do, and otherwise the answer comes
 * from LoginState for the current user.
 */
package pdb.app

import pdb.app.common.LoginState
import pdb.app.common.UserContext

object UserLoginCheck : (String) -> Boolean {
    override fun invoke(userId: String): Boolean {
        return if (UserContext.isVisitor(userId)) {
            false
        } else {
            // Any exception from currentUser or isLoggedIn becomes null, and both null and false
            // give false.
            val kotlinCatching = kotlin.runCatching {
                LoginState.isLoggedIn(UserContext.currentUser())
            }.getOrNull()
            kotlinCatching == true
        }
    }
}
