/*
 * Fetches a post image's original URL into a file through Glide, bypassing the memory cache.
 */
package pdb.app.profilebase.post

import java.io.File
import pdb.app.repo.post.PostImage
import unnamed.CacheType
import unnamed.GlideHolder
import unnamed.cacheType

private suspend fun loadOriginImage(
    fragment: PostCommentDetailFragment,
    previewImage: PostImage
): File? {
    // get() blocks until the download finishes, and any failure becomes null instead of throwing.
    return runCatching {
        GlideHolder.with(fragment)
            .asFile()
            .load(previewImage.originUrl)
            .skipMemoryCache(true)
            .cacheType(CacheType.PostImage)
            .submit()
            .get()
    }.getOrNull()
}
