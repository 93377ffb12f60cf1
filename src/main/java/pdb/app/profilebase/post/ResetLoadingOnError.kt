/*
 * Builds a callback that turns off the follow button's loading state, ignoring the throwable.
 */
package pdb.app.profilebase.post

import pdb.app.base.wigets.UserFollowStateView

fun resetLoadingOnError(
    followStateView: UserFollowStateView
): (Throwable?) -> Unit {
    return {
        followStateView.setLoading(false)
    }
}
