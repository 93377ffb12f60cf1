/*
 * Given a total, returns how many profiles may still be shown unblurred, based on the view model's
 * story count and a configured limit.
 */
package pdb.app.user.irl.feed

import pdb.app.common.UserContext

class BlurRemainingFunction(
    private val storyAttachment: IrlFeedViewModel,
    private val ignoreSenMoreIRL: Boolean,
) : (Int) -> Int {
    override fun invoke(total: Int): Int {
        val storyCount = storyAttachment.storyCount
        // Int.MAX_VALUE means no limit on unblurred profiles
        return when {
            ignoreSenMoreIRL -> Int.MAX_VALUE
            storyCount == 0 -> 1
            // Example: with limit 3, two stories and a total of 1, the result is 2 - 1 = 1; with
            // no configured limit the default is 3.
            storyCount < (
                UserContext.get().userConfigs().value.irlSettings?.noBlurredProfileLimit
                    ?: 3
                ) -> storyCount - total
            else -> Int.MAX_VALUE
        }
    }
}
