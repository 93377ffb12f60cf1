/*
 * Records a sent Award with its receiver, Long createDate, nullable jumpLink and AwardResource.
 */
package pdb.app.repo.award

import androidx.annotation.Keep
import pdb.app.repo.user.User

@Keep
data class SentAward(
    val id: String,
    val award: Award,
    val receiver: User,
    val createDate: Long,
    val jumpLink: String?,
    val resource: AwardResource,
) {

}
