/*
 * Returns a copy of the post state carrying the image type given at construction.
 */
package pdb.app.profilebase.post

import com.bumptech.glide.load.ImageHeaderParser.ImageType
import unnamed.PostState

class SetImageTypeUpdater(private val type: ImageType) : (PostState) -> PostState {
    override fun invoke(it: PostState): PostState {
        return it.copy(type = type)
    }
}
