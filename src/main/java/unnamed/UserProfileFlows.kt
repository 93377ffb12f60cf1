package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import pdb.app.repo.user.UserRegion

/**
 * The cards of [userId]'s stories row on the profile settings screen: one per story (its preview
 * image; music when the profile has a track), then the add-a-story card.
 */
fun UserRepository.Api.userProfileFlow(userId: String): Flow<List<ProfileCardItem>> = flow {
    val result = ApiProvider.retrofit().create(IrlApi::class.java).getIrlPreview(userId)
    result.error.throwIfFailed()
    val feed = result.data.profile
    emit(feed.irls.orEmpty().map { story ->
        ImageProfileItem(story.id, story, story.preview.picURL, hasMusic = feed.track != null)
    } + AddProfileItem(title = ""))
}

/** [userId]'s region as [viewerId] sees it, with its divisions (the division data of the settings screen). */
fun UserRepository.Api.userPrefsFlow(userId: String, viewerId: String): Flow<UserRegion?> = flow {
    val result = userInfo(userId)
    result.error.throwIfFailed(false)
    emit(result.data.userInfo.region.takeIf { userId == viewerId || it?.shown == true })
}
