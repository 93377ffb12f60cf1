/*
 * Handles a tap on the friends entry: opens online-user details for the stored id with the
 * Subcategory source, then logs an analytics event.
 */
package pdb.app.profilebase.listdetail

import pdb.app.profilebase.onlines.OnlineUserInterestViewModel
import unnamed.Analytics3
import unnamed.OnlineSource

class FriendsClickAction(
    private val model: OnlineUserInterestViewModel,
    private val fragment: ProfileListDetailFragment,
    private val id: String,
) : () -> Unit {
    override fun invoke() {
        model.openDetails(fragment.requireContext(), OnlineSource.Subcategory, id)
        Analytics3.logEvent("subcategoryFriendsClick")
    }
}
