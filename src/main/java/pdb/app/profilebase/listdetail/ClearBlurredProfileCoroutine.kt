/*
 * Clears the personality-type blur on adapter items after a blur-unlock event. When the event
 * unlocks all, every blurred profile item is cleared; otherwise only items whose id matches the
 * event's profile id are cleared. If nothing matches, it returns before refreshing.
 */
package pdb.app.profilebase.listdetail

import pdb.app.repo.profile.ProfileItem
import unnamed.BlurUnlockEvent

class ClearBlurredProfileCoroutine(
    private val pager: ProfileListDetailFragment.ProfilesPager
) {
    suspend operator fun invoke(event: BlurUnlockEvent) {
        val list = pager.profileAdapter().snapshotItems()
        // With unlockAll every blurred item matches, otherwise the item with the event profile's id
        val items = list.filter {
            if (event.unlockAll() && it is ProfileItem && it.isPersonalityTypeBlurred() == true) {
                true
            } else {
                (it as? ProfileItem)?.id() == event.profile()?.id()
            }
        }.ifEmpty { return }

        items.forEach { (it as? ProfileItem)?.setPersonalityTypeBlurred(false) }
        // A full data-set refresh redraws the items whose flag was changed above.
        pager.profileAdapter().notifyDataSetChanged()
    }
}
