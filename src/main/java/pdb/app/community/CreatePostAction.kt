package pdb.app.community

import pdb.app.base.router.Router
import unnamed.currentActivity

/**
 * Singleton lambda, so every caller shares one instance for opening post creation.
 */
internal object CreatePostAction : () -> Unit {
    override fun invoke() {
        Router.toCreatePost(currentActivity(), null, null, null)
    }
}
