/*
 * Pairs an image key string with an integer type for an image update request.
 */
package pdb.app.repo.user

import androidx.annotation.Keep

@Keep
data class UpdateImageReqBody(val key: String, val type: Int) {
    companion object
}
