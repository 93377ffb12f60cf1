/*
 * Returns a limit for an index from the view model's story count: Integer.MAX_VALUE when
 * ignoreSenMoreIRL is set, 1 when there are no stories.
 */
package pdb.app.user.irl.feed

import pdb.app.common.UserContext
import pdb.app.network.UserConfigs
import unnamed.IrlFeedViewModel

class RemainingRewindsFunction(
    private val storyAttachment: IrlFeedViewModel,
    private val ignoreSenMoreIRL: Boolean
) : Function1<Int, Int> {
    override fun invoke(index: Int): Int {
        val storyCount = storyAttachment.getStoryCount()
        if (ignoreSenMoreIRL) {
            return Integer.MAX_VALUE
        }
        if (storyCount == 0) {
            return 1
        }
        val irlSettings = (UserContext.instance().get_userConfigState().value as UserConfigs).irlSettings
        // The threshold defaults to 3 when irlSettings is null; for example, 2 stories at index 1
        // give 1, while 3 stories give Integer.MAX_VALUE.
        return if (storyCount >= (irlSettings?.noBlurredProfileLimit ?: 3)) {
            Integer.MAX_VALUE
        } else {
            storyCount - index
        }
    }
}
