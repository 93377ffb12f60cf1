package unnamed

import pdb.app.repo.common.HappyBubble

/**
 * A happy bubble that could not be sent for lack of coins, kept under [id] to be sent again once
 * the user recharged.
 */
data class PendingBubble(
    val id: String,
    val bubble: HappyBubble,
    val message: String,
)
