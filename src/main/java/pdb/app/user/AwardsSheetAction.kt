/*
 * Action that opens the awards sheet for the profile's user in the user group, tagged with the
 * user_profile source, over the parent fragment manager.
 */
package pdb.app.user

import pdb.app.fundation.award.AwardsConsumeSheet

import unnamed.GroupType

class AwardsSheetAction(private val fragment: UserProfileFragment) : () -> Unit {

    override fun invoke() {
        AwardsConsumeSheet.showSheet(
            fragment.parentFragmentManager,
            GroupType.USER,
            fragment.userId,
            null,
            null,
            null,
            "user_profile",
            null
        )
    }
}
