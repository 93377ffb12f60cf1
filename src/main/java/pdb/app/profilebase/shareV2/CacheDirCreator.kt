/*
 * Creates the cache directory and any missing parents, returning false if nothing was created.
 */
package pdb.app.profilebase.shareV2

import java.io.File
import kotlinx.coroutines.CoroutineScope

class CacheDirCreator(private val cachePath: File) {
    suspend operator fun invoke(scope: CoroutineScope): Boolean {
        return cachePath.mkdirs()
    }
}
