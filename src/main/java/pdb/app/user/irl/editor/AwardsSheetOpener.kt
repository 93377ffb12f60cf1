/*
 * Opens the awards sheet for the previewed feed's user when invoked, using the fragment's parent
 * fragment manager and tagging the source as irl_preview.
 */
package pdb.app.user.irl.editor

import pdb.app.fundation.award.AwardsConsumeSheet
import pdb.app.repo.irl.IRLFeed
import unnamed.GroupType

internal class AwardsSheetOpener(
    private val fragment: StoryEditorFragment,
    private val feed: IRLFeed,
) : () -> Unit {
    override fun invoke() {
        AwardsConsumeSheet.showSheet(
            fragment.parentFragmentManager,
            GroupType.USER,
            feed.user.id,
            null,
            from = "irl_preview",
        )
    }
}
