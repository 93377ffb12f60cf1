/*
 * When invoked, stores the upload cache directory from Cache as the fragment's avatar file.
 */
package pdb.app.user

import pdb.app.base.common.Cache

class UploadCacheLoader(private val fragment: UserProfileFragment) {

    operator fun invoke() {
        fragment.avatarFile = Cache.getCacheDir2(Cache.Type.UPLOAD, true)
    }
}
