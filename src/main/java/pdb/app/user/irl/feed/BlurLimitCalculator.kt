/*
 * Computes, for a feed position, the value passed on as blockToSeeMore. It reads the story count
 * from the view model and the blur limit from the current user config.
 */
package pdb.app.user.irl.feed

import pdb.app.common.UserContext
import unnamed.IrlFeedViewModel

class BlurLimitCalculator(
    private val storyAttachment: IrlFeedViewModel,
    private val ignoreSenMoreIRL: Boolean,
) : (Int) -> Int {
    override fun invoke(position: Int): Int {
        val storyCount = storyAttachment.storyCount
        // Int.MAX_VALUE stays the result when ignoreSenMoreIRL is set or when storyCount reaches
        // the limit.
        var blockToSeeMore = Int.MAX_VALUE
        if (!ignoreSenMoreIRL) {
            if (storyCount == 0) {
                // With no stories the result is 1 for any position.
                blockToSeeMore = 1
            } else {
                val userConfigs = UserContext.instance().userConfigState.value
                val irlSettings = userConfigs.irlSettings
                // Limit defaults to 3 without irlSettings; e.g. 2 stories and position=1 give 1,
                // while position>=storyCount gives zero or less.
                if (storyCount < (irlSettings?.noBlurredProfileLimit ?: 3)) {
                    blockToSeeMore = storyCount - position
                }
            }
        }
        return blockToSeeMore
    }
}
