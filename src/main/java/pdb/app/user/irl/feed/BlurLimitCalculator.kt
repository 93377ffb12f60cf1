package pdb.app.user.irl.feed

import pdb.app.common.UserContext
import unnamed.IrlFeedViewModel

class BlurLimitCalculator(
    private val storyAttachment: IrlFeedViewModel,
    private val ignoreSenMoreIRL: Boolean,
) : (Int) -> Int {
    /**
     * Int.MAX_VALUE when ignoreSenMoreIRL is set or storyCount reaches the limit; 1 with no
     * stories.
     */
    override fun invoke(i: Int): Int {
        val j = storyAttachment.storyCount
        var i1 = Int.MAX_VALUE
        if (!ignoreSenMoreIRL) {
            if (j == 0) {
                i1 = 1
            } else {
                val userConfigs = UserContext.instance().userConfigState.value
                val irlSettings = userConfigs.irlSettings
                // Limit defaults to 3 without irlSettings; e.g. 2 stories and i=1 give 1, while
                // i>=j gives zero or less.
                if (j < (irlSettings?.noBlurredProfileLimit ?: 3)) {
                    i1 = j - i
                }
            }
        }
        return i1
    }
}
