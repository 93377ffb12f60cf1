/*
 * Suspends while setting the fragment's crop directory to the upload cache directory.
 */
package pdb.app.user.setting

import pdb.app.base.common.Cache

class UploadCacheLoader(private val fragment: UserProfileSettingFragment) {
    suspend fun load() {
        fragment.cropDirectory = Cache.getCacheDir2(Cache.Type.UPLOAD, true)
    }
}
