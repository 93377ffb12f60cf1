/*
 * Immutable state holding award rows, load status, the selected award and optional recipient and
 * group-picking fields.
 */
package unnamed

import pdb.app.repo.award.Award
import pdb.app.repo.user.UserItem

/**
 * Only awardsPager lacks a default, so a state needs just the rows.
 */
data class AwardsConsumeState(
    val awardsPager: List<AwardRow>,
    val loadState: LoadState = LoadState.NONE,
    val coinUrl: String = "https://static.app.example/app_static/purchase_product_coin.png",
    val selectedAward: Award? = null,
    val sendAwardDone: Award? = null,
    val name: String? = null,
    val awardUserId: String? = null,
    val groupId: String? = null,
    val showPickGroupUser: Boolean = false,
    val pickedGroupUser: UserItem? = null,
)
