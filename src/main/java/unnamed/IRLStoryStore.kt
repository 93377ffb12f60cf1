package unnamed

import pdb.app.common.UserContext
import pdb.app.network.Result
import pdb.app.repo.irl.IRLBody
import pdb.app.repo.irl.Story
import pdb.app.user.irl.editor.stickers.LabelMeta

/** The current user's IRL stories on the server: the story editor saves through it and it keeps the user's story list in step. */
class IRLStoryStore : ContextAttachment {

    /** Creates a story (no [storyId]) or replaces one; [stickers] go along as its label metadata. Server errors are thrown. */
    suspend fun saveStory(
        storyId: String?,
        origin: String?,
        preview: String,
        stickers: List<LabelMeta>,
        onboarding: Boolean,
    ): Result<Story> {
        val api = ApiProvider.instance.retrofit().create(IrlApi::class.java)
        val body = IRLBody(origin = origin, preview = preview, labelMetadata = JsonParser.gson().toJson(stickers), onboarding = onboarding)
        val result = if (storyId.isNullOrEmpty()) api.createIrl(body) else api.updateIrl(storyId, body)
        result.error.handleError(showToast = false, rethrowException = true)
        return result
    }

    /** Puts the saved [story] into the user's story list. */
    fun update(story: Story) {
        UserContext.current().requireAttachment(IrlFeedViewModel::class.java).upsertStory(story)
    }
}
