/*
 * Resolves the file named by id inside the upload cache directory.
 */
package pdb.app.profilebase.post

import java.io.File

import pdb.app.base.common.Cache

class CachedFileLoader(private val id: String) {

    suspend operator fun invoke(): File =
        File(Cache.getCacheDir2(Cache.Type.UPLOAD, true), id)
}
