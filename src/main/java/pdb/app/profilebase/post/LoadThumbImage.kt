/*
 * Fetches a post image's thumbnail URL into a file through Glide, bypassing the memory cache.
 */
package pdb.app.profilebase.post

import java.io.File
import pdb.app.repo.post.PostImage
import unnamed.CacheType
import unnamed.GlideHolder
import unnamed.cacheType

private suspend fun loadThumbImage(
    fragment: PostCommentDetailFragment,
    previewImage: PostImage
): File? {
    // get() blocks until the download finishes, and any failure becomes null instead of throwing.
    return runCatching {
        GlideHolder.with(fragment)
            .asFile()
            .load(previewImage.thumbUrl)
            .skipMemoryCache(true)
            .cacheType(CacheType.PostImage)
            .submit()
            .get()
    }.getOrNull()
}
