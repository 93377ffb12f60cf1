/*
 * The private timestamp token makes requests for the same profile unequal unless made in the same
 * millisecond.
 */
package unnamed

internal data class NextPageReq(
    val profileId: String,
    private val token: Long = System.currentTimeMillis(),
)
