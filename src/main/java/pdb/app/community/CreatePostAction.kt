/*
 * No-argument callback that opens post creation with all four arguments null.
 */
package pdb.app.community

import pdb.app.base.router.Router

internal object CreatePostAction : () -> Unit {
    override fun invoke() {
        Router.toCreatePost(null, null, null, null)
    }
}
