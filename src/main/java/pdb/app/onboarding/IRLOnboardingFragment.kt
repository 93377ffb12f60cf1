/*
 * Shows an onboarding screen that offers to upload a first story or skip. The upload button opens
 * an image picker, and the first picked image goes to the story editor. Skip finishes the host
 * activity. Meanwhile the screen watches the user's IRL feed through a hand-written flow adapter
 * that exposes the feed's story list. Once that list has items, it notifies listeners on the event
 * bus and closes the activity.
 */
package pdb.app.onboarding

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collectLatest
import pdb.app.base.common.PickImages
import pdb.app.base.router.Router
import pdb.app.common.BaseUserNoStateFragment
import pdb.app.onboarding.databinding.FragmentIrlOnboardingBinding
import pdb.app.onboarding.subcategory.SubcategoryOnboardingViewModel
import pdb.app.repo.irl.IRLFeed
import pdb.app.repo.irl.Story
import unnamed.Analytics2
import unnamed.EventBus
import unnamed.IRLFeedPullUpDataChanged
import unnamed.IrlFeedViewModel
import unnamed.PullDimens
import unnamed.dp
import unnamed.viewBind

class IRLOnboardingFragment :
    BaseUserNoStateFragment<SubcategoryOnboardingViewModel>(
        R.layout.fragment_irl_onboarding,
        SubcategoryOnboardingViewModel::class.java,
        true
    ) {

    /**
     * Registered during construction, because result launchers must be registered before the
     * fragment is created; picked URIs arrive in onImagesPicked.
     */
    private val pickImagesLauncher =
        registerForActivityResult(PickImages()) { onImagesPicked(it) }

    private val binding by viewBind(FragmentIrlOnboardingBinding::bind)

    private fun onUploadStoryClick(view: View) {
        Analytics2.track("uploadStoryClick")
        pickImagesLauncher.launch(Unit)
    }

    private fun onSkipClick(view: View) {
        activity?.finish()
    }

    private fun onImagesPicked(uris: List<Uri>?) {
        // A null or empty result does nothing; with several images only the first is edited.
        val uri = uris?.firstOrNull() ?: return
        Router.toStoryEditor(uri, null, true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Analytics2.track("onboardingIRLUploadShow")

        // Title and skip label both add the same top inset to a fixed dp offset, so they shift
        // down together.
        binding.tvTitle.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            topMargin = PullDimens.topInset() + 56.dp
        }
        binding.tvSkip.updatePadding(
            top = PullDimens.topInset() + 4.dp
        )

        binding.btnUploadStory.setOnClickListener { onUploadStoryClick(it) }
        binding.tvSkip.setOnClickListener { onSkipClick(it) }

        backCallback.isEnabled = true

        // Leave onboarding as soon as the IRL feed has stories.
        launch {
            userContext.getAttachmentOrCreate(IrlFeedViewModel::class.java)
                .feed
                .mapFeedItemsToRepositoriesIfExists()
                .collectLatest {
                    // A null feed or an empty story list keeps the screen open; the event is
                    // posted before finishing.
                    if (!it.isNullOrEmpty()) {
                        EventBus.post(IRLFeedPullUpDataChanged())
                        activity?.finish()
                    }
                }
        }
    }

    /**
     * Emits each upstream feed's irls list and passes null through for a null feed, the same as
     * upstream.map { it?.irls }.
     */
    private class FeedFlowMapper(val upstream: Flow<IRLFeed?>) : Flow<List<Story>?> {

        override suspend fun collect(collector: FlowCollector<List<Story>?>) {
            upstream.collect(FeedItemsMapper(collector))
        }

        class FeedItemsMapper(val downstream: FlowCollector<List<Story>?>) :
            FlowCollector<IRLFeed?> {

            override suspend fun emit(value: IRLFeed?) {
                downstream.emit(value?.irls)
            }
        }
    }

    /**
     * Stays cold: nothing is mapped until the returned flow is collected.
     */
    private fun Flow<IRLFeed?>.mapFeedItemsToRepositoriesIfExists(): Flow<List<Story>?> =
        FeedFlowMapper(this)
}
