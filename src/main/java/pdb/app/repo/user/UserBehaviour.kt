/*
 * Holds a behaviour item, a prompt and a common flag, each of which may be null.
 */
package pdb.app.repo.user

import androidx.annotation.Keep

@Keep
data class UserBehaviour(
    val item: BehaviourItem?,
    val prompt: String?,
    val isCommon: Boolean?
)
