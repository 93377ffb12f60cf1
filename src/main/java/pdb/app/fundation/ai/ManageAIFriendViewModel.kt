package pdb.app.fundation.ai

import android.net.Uri
import androidx.lifecycle.ViewModel
import com.bumptech.glide.load.ImageHeaderParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import pdb.app.base.router.Router
import pdb.app.fundation.CropImageFragment
import pdb.app.network.Language
import pdb.app.network.Result
import pdb.app.repo.ai.AIFriendBean
import pdb.app.repo.ai.AIFriendData
import pdb.app.repo.profile.Personality as AIPersonalityType
import pdb.app.repo.ai.CreateAIFriendBody
import unnamed.AiFriendApi
import unnamed.LoadState2
import unnamed.UserSettingPage as SearchType
import unnamed.ServiceFactory
import unnamed.StateField
import unnamed.handleError
import unnamed.update

class ManageAIFriendViewModel : ViewModel() {

    /**
     * Created on first use, so the service is built only when a request runs.
     */
    private val api by lazy { ServiceFactory.get().create(AiFriendApi::class.java) }

    /**
     * Every field starts at null or RESET until a fetch or the user fills it.
     */
    data class UiState internal constructor(
        val name: StateField<String?> = StateField(null),
        val bio: StateField<String?> = StateField(null),
        val profession: StateField<String?> = StateField(null),
        val secretInstruction: StateField<String?> = StateField(null),
        val language: StateField<Language?> = StateField(null),
        val flairs: StateField<List<AIPersonalityType>?> = StateField(null),
        val persona: StateField<Router.SearchResult?> = StateField(null),
        val avatar: StateField<CropImageFragment.CropResult?> = StateField(null),
        val loadState: StateField<LoadState2> = StateField(LoadState2.RESET),
        val initState: StateField<LoadState2> = StateField(LoadState2.RESET),
        val createState: StateField<LoadState2> = StateField(LoadState2.RESET),
        val storyTropes: StateField<Boolean?> = StateField(null),
        val aiFriend: StateField<AIFriendBean?> = StateField(null),
    )

    private val _uiState = MutableStateFlow(UiState())

    val uiState: StateFlow<UiState> = _uiState

    /**
     * Reads the current value and writes the transformed copy back as a single replacement.
     */
    fun emitUpdate(update: UiState.() -> UiState) {
        _uiState.value = _uiState.value.update()
    }

    fun setLanguageAndSource(lang: Language, source: Router.SearchResult) {
        emitUpdate {
            copy(
                language = language.copy(value = lang),
                persona = persona.update(source),
            )
        }
    }

    fun editAvatar(cropResult: CropImageFragment.CropResult) {
        emitUpdate { copy(avatar = avatar.update(cropResult)) }
    }

    /**
     * Returns the handleError result on completion. Any exception leaves loadState at ERROR and
     * returns false.
     */
    suspend fun deleteAIFriendRequest(id: String): Boolean {
        emitUpdate { copy(loadState = loadState.update(LoadState2.LOADING)) }
        return try {
            val deleted = withContext(Dispatchers.IO) {
                api.deleteAIFriend(id).error.handleError()
            }
            // Back to idle once the request has finished
            emitUpdate { copy(loadState = loadState.update(LoadState2.RESET)) }
            deleted
        } catch (e: Exception) {
            emitUpdate { copy(loadState = loadState.update(LoadState2.ERROR)) }
            false
        }
    }

    /**
     * initState moves LOADING, then SUCCESS or ERROR, and ends in ERROR if any step throws,
     * including handleError or the state mapping.
     */
    suspend fun fetchAIFriendDetailRequest(id: String) {
        emitUpdate { copy(initState = initState.update(LoadState2.LOADING)) }
        try {
            withContext(Dispatchers.IO) {
                val result = api.aIFriendDetail(id)
                result.error.handleError()
                val ai = result.data.communityAIFriend
                // Every form field is overwritten from the server copy, so earlier local edits are
                // replaced.
                emitUpdate {
                    copy(
                        aiFriend = aiFriend.update(ai),
                        name = name.update(ai.name),
                        bio = bio.update(ai.bio),
                        profession = profession.update(ai.profession),
                        secretInstruction = secretInstruction.update(ai.instruction),
                        language = language.update(ai.language),
                        flairs = flairs.update(ai.personalities),
                        persona = persona.update(
                            ai.profile?.let { profile ->
                                Router.SearchResult(profile.id, profile.name, SearchType.PROFILE.text)
                            }
                        ),
                        avatar = avatar.update(
                            CropImageFragment.CropResult(
                                Uri.parse(ai.avatar?.picURL ?: ""),
                                ImageHeaderParser.ImageType.JPEG
                            )
                        ),
                        storyTropes = storyTropes.update(ai.enableStoryTropes),
                    )
                }
            }
        } catch (e: Exception) {
            emitUpdate { copy(initState = initState.update(LoadState2.ERROR)) }
            // Return early so the SUCCESS update below runs only after the whole IO block
            // completes.
            return
        }
        emitUpdate { copy(initState = initState.update(LoadState2.SUCCESS)) }
    }

    /**
     * Required fields go through requireNotNull, so any unset one throws before the request is
     * sent. The catch below turns that into an ERROR state and a null return. The instruction may
     * stay null, and an unset storyTropes is sent as false.
     */
    suspend fun createAIFriendRequest(): Result<AIFriendData>? {
        emitUpdate { copy(createState = createState.update(LoadState2.LOADING)) }
        return try {
            val result = withContext(Dispatchers.IO) {
                val params = CreateAIFriendBody(
                    avatarUrl = requireNotNull(uiState.value.avatar.value).url,
                    bio = requireNotNull(uiState.value.bio.value),
                    enableStoryTropes = uiState.value.storyTropes.value == true,
                    languageID = requireNotNull(uiState.value.language.value).id,
                    name = requireNotNull(uiState.value.name.value),
                    profileID = requireNotNull(uiState.value.persona.value).id,
                    instruction = uiState.value.secretInstruction.value,
                    profession = requireNotNull(uiState.value.profession.value),
                )
                api.createAIFriend(params)
            }
            // SUCCESS here only means the call did not throw. The Result is returned to the caller
            // as is.
            emitUpdate { copy(createState = createState.update(LoadState2.SUCCESS)) }
            result
        } catch (e: Exception) {
            emitUpdate { copy(createState = createState.update(LoadState2.ERROR)) }
            null
        }
    }
}
