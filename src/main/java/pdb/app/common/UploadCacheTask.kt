/*
 * Clears the upload cache with deleteAll, passing fifteen days in milliseconds.
 */
package pdb.app.common

import pdb.app.base.common.Cache

suspend fun UploadCacheTask() {
    // 15 days in milliseconds
    with(Cache) { Cache.Type.UPLOAD.deleteAll(1_296_000_000L) }
}
