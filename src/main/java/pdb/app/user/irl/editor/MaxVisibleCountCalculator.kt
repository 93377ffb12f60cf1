/*
 * Computes how many stories may be shown from the view model's story count and the user's
 * no-blurred-profile limit.
 */
package pdb.app.user.irl.editor

import pdb.app.common.UserContext
import unnamed.IrlFeedViewModel

internal class MaxVisibleCountCalculator(
    private val attachment: IrlFeedViewModel,
    private val ignoreSeeMoreIRL: Boolean,
    private val userContext: UserContext,
) : (Int) -> Int {
    override fun invoke(staticLightningDistance: Int): Int {
        val largestSize = attachment.storyCount

        // ignoreSeeMoreIRL removes any cap.
        return if (ignoreSeeMoreIRL) {
            Int.MAX_VALUE
        } else {
            // A story count of zero yields -1.
            if (largestSize == 0) {
                -1
            } else
                if (largestSize < (userContext.userConfigState.value.irlSettings?.noBlurredProfileLimit
                        ?: 3)
                ) {
                    (largestSize - staticLightningDistance)
                } else {
                    Int.MAX_VALUE
                }
        }
    }
}
