/*
 * Copies the ref's current URI into the post state; the ref is read at invoke time, not at
 * construction.
 */
package pdb.app.profilebase.post

import android.net.Uri
import kotlin.jvm.internal.Ref
import unnamed.PostState

class SetUriUpdater(private val uri: Ref.ObjectRef<Uri?>) : (PostState) -> PostState {
    override fun invoke(it: PostState): PostState {
        return it.copy(
            uri = uri.element,
        )
    }
}
