/*
 * Forwards each emitted profile tab order, unchanged, to the fragment's onTabOrderChanged handler.
 */
package pdb.app.user.profile

import pdb.app.repo.profile.ProfileTabOrderData

class TabOrderCollector(
    private val fragment: ProfileDetailFragment
) : suspend (ProfileTabOrderData) -> Unit {

    override suspend fun invoke(profileTabOrderData: ProfileTabOrderData) {
        fragment.onTabOrderChanged(profileTabOrderData)
    }
}
