package unnamed

import pdb.app.repo.user.UserItem

/**
 * What decides whether personality types show blurred: whether blurring is on, and who is
 * looking (a user's own entries are never blurred).
 */
interface BlurContext {
    fun isBlurEnabled(): Boolean

    fun currentUser(): UserItem?
}
