package unnamed

import pdb.app.common.UserContext

/**
 * Who sees ads: premium users are ad free.
 */
object AdPolicy {
    fun isAdFree(): Boolean = UserContext.getCurrent()?.isPro() == true
}
