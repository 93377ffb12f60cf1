/*
 * Returns a copy of the post state with its metadata string replaced.
 */
package pdb.app.profilebase.post

import unnamed.PostState

class SetMetadataUpdater(private val metadata: String) : (PostState) -> PostState {
    override fun invoke(it: PostState): PostState {
        return it.copy(metadata = metadata)
    }
}
