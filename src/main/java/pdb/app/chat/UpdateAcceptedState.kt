/*
 * Reducer for a nullable badge cache that sets the accept-required flag from a shared boolean ref
 * and clears loading. The ref is read on each call, so later changes to it show up.
 */
package pdb.app.chat

import kotlin.jvm.internal.Ref
import unnamed.BadgeCache

class UpdateAcceptedState(private val isAccepted: Ref.BooleanRef) : (BadgeCache?) -> BadgeCache {
    override fun invoke(state: BadgeCache?): BadgeCache {
        return if (state != null) {
            state.copy(isAcceptRequired = isAccepted.element, isLoading = false)
        } else {
            BadgeCache(
                isAcceptRequired = isAccepted.element,
                isReportRequired = false,
                isLoading = false
            )
        }
    }
}
