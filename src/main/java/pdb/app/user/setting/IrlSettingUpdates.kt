package pdb.app.user.setting

import pdb.app.repo.irl.IRLTrack
import unnamed.IrlFeedViewModel
import unnamed.StoryCard
import unnamed.throwIfFailed

/** Saves [track] as the music of my stories and shows it in the shared feed. */
internal suspend fun UserProfileSettingViewModel.updateIrlTrackCoroutine(track: IRLTrack) {
    runCatching {
        val result = interactor.updateIrlTrack(userContext.userId, track)
        result.error.throwIfFailed()
        userContext.getAttachmentOrCreate(IrlFeedViewModel::class.java).updateTrack(result.data)
    }.getOrThrow()
}

/** Deletes the story of [storyCard] and takes it out of the shared feed. */
internal suspend fun storyUpdate(storyCard: StoryCard, viewModel: UserProfileSettingViewModel) {
    runCatching {
        viewModel.interactor.deleteIrl(storyCard.story.id).error.throwIfFailed()
        viewModel.userContext.getAttachmentOrCreate(IrlFeedViewModel::class.java).removeStory(storyCard.story)
        viewModel.initData()
    }.getOrThrow()
}

/** Removes the music of my stories on the server. */
internal suspend fun clearIrlRemote(viewModel: UserProfileSettingViewModel) {
    viewModel.interactor.deleteIrlTrack(viewModel.userContext.userId).error.throwIfFailed()
}
