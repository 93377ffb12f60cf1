/*
 * Copies the cached download of a post image over copyFile, looked up by its source URI and the
 * post image cache type. It returns the copied file, or null when nothing is cached.
 */
package pdb.app.profilebase.post

import java.io.File
import pdb.app.common.glide.PdbDiskCacheFactory
import unnamed.GlideCacheTypeKey
import com.bumptech.glide.signature.ObjectKey
import unnamed.PostState

class CopyImageTask(
    private val image: PostState,
    private val copyFile: File
) {
    fun run(): File? {
        val puckImage = PdbDiskCacheFactory
            .getCacheFile(
                PdbDiskCacheFactory.createKey(
                    ObjectKey(this@CopyImageTask.image.sourceUri),
                    GlideCacheTypeKey.postImageKey
                )
            )
        return puckImage?.let {
            puckImage.copyTo(copyFile, overwrite = true)
        }
    }
}
