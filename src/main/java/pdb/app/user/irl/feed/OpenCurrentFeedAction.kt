/*
 * Hides the input panel. If the holder at the pager's current item has a current story, it records
 * that story as pending media and launches the image picker.
 */
package pdb.app.user.irl.feed

class OpenCurrentFeedAction(
    private val panel: InputPanel,
    private val fragment: HomeFeedsFragment,
) : () -> Unit {
    override fun invoke() {
        panel.hide()
        fragment.getViewHolderAt(fragment.binding.viewPager.currentItem)
            ?.currentStory
            ?.let { openId ->
                fragment.pendingMedia = openId
                fragment.mediaPickerLauncher.launch(PickImageRequest())
            }
    }

}
