/*
 * Callable that routes to the story editor, passing null as its argument.
 */
package pdb.app.user.irl.editor

import pdb.app.base.router.Router

object OpenStoryEditorAction : () -> Unit {

    override fun invoke() {
        Router.toStoryEditor(null)
    }
}
