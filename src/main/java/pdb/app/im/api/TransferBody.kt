/*
 * Body for transferOwner that names the new owner by userID.
 */
package pdb.app.im.api

import androidx.annotation.Keep

@Keep
data class TransferBody(
    val userID: String,
)
