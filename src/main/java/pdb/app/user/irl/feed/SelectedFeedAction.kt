/*
 * Hides the keyboard, then, if the current pager item has a profile holder with a current story,
 * stores that story as pending media before launching the image picker; otherwise nothing more
 * happens.
 */
package pdb.app.user.irl.feed

import unnamed.PickImageRequest

class SelectedFeedAction(
    private val panel: InputPanel,
    private val fragment: HomeFeedsFragment,
) : () -> Unit {

    override fun invoke() {
        panel.hideKeyboard()
        val holder = fragment.findProfileViewHolder(fragment.binding.viewPager.currentItem)
        if (holder != null) {
            val story = holder.currentStory
            if (story != null) {
                fragment.pendingMedia = story
                fragment.mediaPicker.launch(PickImageRequest.create())
            }
        }
    }
}
