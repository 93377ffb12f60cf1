/*
 * Backs the screen that creates or edits an AI friend. Every form field and every request status
 * lives in one immutable UiState held in a StateFlow, and all writes go through emitUpdate.
 * onSearchResult picks the mode: with no id it runs the pre-check and picks a default language,
 * and with an id it loads that friend's details. For an existing friend, avatar, text, language
 * and story-tropes changes are sent to the server one field at a time through updateAIFriend. For
 * a new friend they stay local until loadAiFriend builds one CreateAIFriendBody, after joining the
 * avatar upload job so the body carries the uploaded metadata; create and delete outcomes are
 * posted on the EventBus.
 */
package pdb.app.fundation.ai

import android.app.Activity
import android.net.Uri
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.launch
import kotlinx.coroutines.Job
import pdb.app.base.R
import pdb.app.billing.BillingSubscriberFragment
import pdb.app.common.UserContext
import pdb.app.common.UserViewModel
import pdb.app.repo.ai.PreCheckBody
import pdb.app.wording.R as WordingR
import unnamed.AIFriendCreatedEvent
import unnamed.AIFriendDeletedEvent
import unnamed.AppAlertDialog
import unnamed.ContextHolder2
import unnamed.EventBus
import unnamed.ImageUploader2
import unnamed.findHostActivity
import unnamed.getLanguageCode
import unnamed.getColorCompat
import unnamed.reportError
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
import pdb.app.repo.profile.Personality
import pdb.app.repo.ai.CreateAIFriendBody
import unnamed.AiFriendApi
import unnamed.LoadState
import unnamed.UserSettingPage
import unnamed.ServiceFactory
import unnamed.StateField
import unnamed.handleError

class ManageAIFriendViewModel : UserViewModel() {

    /**
     * Built lazily on first use, so the Retrofit service is not created until a request runs.
     */
    private val api by lazy { ServiceFactory.retrofit().create(AiFriendApi::class.java) }
    private val imageUploader = ImageUploader2()
    /**
     * Set only by onSearchResult. onImageCropped and onLanguageSelected treat null or empty as a
     * friend not yet created and keep changes local, while updateStoryTropes returns early only
     * when it is null.
     */
    private var friendId: String? = null
    /**
     * Holds the latest avatar upload; onImageCropped cancels and replaces it, and loadAiFriend
     * joins it before creating.
     */
    private var job: Job? = null

    /**
     * Every field is a StateField, so a value is replaced with update() inside a data-class copy.
     * The four LoadState fields track separate work: loadState for delete, initState for loading
     * details and the pre-check alerts, createState for create, and editTextState for text edits.
     */
    data class UiState internal constructor(
        val name: StateField<String?> = StateField(null),
        val bio: StateField<String?> = StateField(null),
        val profession: StateField<String?> = StateField(null),
        val secretInstruction: StateField<String?> = StateField(null),
        val language: StateField<Language?> = StateField(null),
        val flairs: StateField<List<Personality>?> = StateField(null),
        val persona: StateField<Router.SearchResult?> = StateField(null),
        val avatar: StateField<CropImageFragment.CropResult?> = StateField(null),
        val loadState: StateField<LoadState> = StateField(LoadState.RESET),
        val initState: StateField<LoadState> = StateField(LoadState.RESET),
        val createState: StateField<LoadState> = StateField(LoadState.RESET),
        val editTextState: StateField<LoadState> = StateField(LoadState.RESET),
        val storyTropes: StateField<Boolean?> = StateField(null),
        val aiFriend: StateField<AIFriendBean?> = StateField(null),
    )

    private val _uiState = MutableStateFlow(UiState())

    /**
     * Exposed read-only; only emitUpdate writes the backing flow.
     */
    val uiState: StateFlow<UiState> = _uiState

    /**
     * Retries compareAndSet until the value it read is still current, so updates racing from the
     * main and IO threads are not lost; the update lambda may therefore run more than once and
     * must only compute a new state.
     */
    fun emitUpdate(update: UiState.() -> UiState) {
        while (true) {
            val current = _uiState.value
            if (_uiState.compareAndSet(current, current.update())) return
        }
    }

    /**
     * Sets both fields in one emission, so collectors never see the language without the persona.
     */
    fun setLanguageAndSource(lang: Language, source: Router.SearchResult) {
        emitUpdate {
            copy(
                language = language.update(lang),
                persona = persona.update(source),
            )
        }
    }

    fun editAvatar(cropResult: CropImageFragment.CropResult) {
        emitUpdate { copy(avatar = avatar.update(cropResult)) }
    }

    /**
     * Returns whether the server deleted the friend (handleError is true for an error). Any
     * exception leaves loadState at ERROR and returns false.
     */
    suspend fun deleteAIFriendRequest(id: String): Boolean {
        emitUpdate { copy(loadState = loadState.update(LoadState.LOADING)) }
        return try {
            val deleted = withContext(Dispatchers.IO) {
                !api.deleteAIFriend(id).error.handleError()
            }
            // Back to idle once the request has finished
            emitUpdate { copy(loadState = loadState.update(LoadState.RESET)) }
            deleted
        } catch (e: Exception) {
            emitUpdate { copy(loadState = loadState.update(LoadState.ERROR)) }
            false
        }
    }

    /**
     * Loads an existing friend and copies it into the form. initState goes LOADING, then SUCCESS,
     * or ERROR on any exception, and the early return skips SUCCESS. The form fields are only
     * written once the whole response has been read.
     */
    suspend fun fetchAIFriendDetailRequest(id: String) {
        emitUpdate { copy(initState = initState.update(LoadState.LOADING)) }
        try {
            withContext(Dispatchers.IO) {
                val result = api.aIFriendDetail(id)
                result.error.handleError()
                val ai = result.data.communityAIFriend
                emitUpdate {
                    // A friend with no profile clears the persona, a missing avatar URL becomes an
                    // empty Uri, and the avatar is always typed JPEG.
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
                                Router.SearchResult(profile.id, profile.name, UserSettingPage.PROFILE.text)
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
            emitUpdate { copy(initState = initState.update(LoadState.ERROR)) }
            return
        }
        emitUpdate { copy(initState = initState.update(LoadState.SUCCESS)) }
    }

    /**
     * Builds the body from the current form. Any required field left null makes requireNotNull
     * throw, which lands in the catch, sets createState to ERROR and returns null. storyTropes
     * counts as false unless it is true, and the instruction may stay null.
     */
    suspend fun createAIFriendRequest(): Result<AIFriendData>? {
        emitUpdate { copy(createState = createState.update(LoadState.LOADING)) }
        return try {
            val result = withContext(Dispatchers.IO) {
                val params = CreateAIFriendBody(
                    avatarMetadata = requireNotNull(uiState.value.avatar.value?.metadata),
                    bio = requireNotNull(uiState.value.bio.value),
                    enableStoryTropes = uiState.value.storyTropes.value == true,
                    languageID = requireNotNull(uiState.value.language.value).id,
                    name = requireNotNull(uiState.value.name.value),
                    relatedProfileID = requireNotNull(uiState.value.persona.value).id,
                    instruction = uiState.value.secretInstruction.value,
                    profession = requireNotNull(uiState.value.profession.value),
                )
                api.createAIFriend(params)
            }
            // SUCCESS only means the call returned; loadAiFriend still checks the response's
            // error.
            emitUpdate { copy(createState = createState.update(LoadState.SUCCESS)) }
            result
        } catch (e: Exception) {
            emitUpdate { copy(createState = createState.update(LoadState.ERROR)) }
            null
        }
    }

    /**
     * Any button on the alert shown to pro users at the limit just sets initState to NONE.
     */
    private fun onProAlertClick(view: View) {
        emitUpdate { copy(initState = initState.update(LoadState.NONE)) }
    }

    /**
     * Only the confirm button opens the billing sheet, and only when the host activity is a
     * FragmentActivity. Every click, cancel included, sets initState to NONE.
     */
    private fun onGoPremiumClick(context: Activity, view: View) {
        if (view.id == R.id.common_ok) {
            val activity = context.findHostActivity()
            if (activity is FragmentActivity) {
                val supportFragmentManager = activity.supportFragmentManager
                BillingSubscriberFragment.show(supportFragmentManager)
            }
        }
        emitUpdate { copy(initState = initState.update(LoadState.NONE)) }
    }

    /**
     * Creates the AI friend from the form, once a pending avatar upload has finished.
     */
    fun loadAiFriend() {
        launch {
            // wait for a pending avatar upload before creating
            job?.join()
            // A null response means the request threw and already set createState to ERROR, so
            // nothing is posted.
            val response = createAIFriendRequest() ?: return@launch
            try {
                response.error.handleError()
                EventBus.post(AIFriendCreatedEvent(response.data.communityAIFriend, response.data.showCreateAIFriend))
            } catch (e: Throwable) {
                reportError(e)
                // An error in the response sets createState to NONE instead of leaving it at
                // SUCCESS.
                emitUpdate { copy(createState = createState.update(LoadState.NONE)) }
            }
        }
    }

    /**
     * Deletes the AI friend with id.
     */
    fun selectAiFriend(id: String) {
        launch {
            // The deleted event is posted only when the delete call succeeded.
            if (deleteAIFriendRequest(id)) {
                EventBus.post(AIFriendDeletedEvent(id))
            }
        }
    }

    /**
     * The picked avatar is shown at once, and any previous upload is cancelled before the new one
     * starts.
     */
    fun onImageCropped(cropResult: CropImageFragment.CropResult) {
        editAvatar(cropResult)
        job?.cancel()
        job = launch {
            val metadata = imageUploader.uploadImage(cropResult.uri, cropResult.imageType)
            // Stores the uploaded metadata on the avatar, which createAIFriendRequest requires.
            // For an existing friend the metadata is also saved on the server.
            emitUpdate(CropMetadataUpdate(cropResult, metadata))
            val id = friendId
            if (!id.isNullOrEmpty()) {
                val result = api.updateAIFriend(id, CreateAIFriendBody(avatarMetadata = metadata))
                result.error.handleError()
            }
        }
    }

    // Asks the server whether another AI friend may be created; if not, shows an upgrade or limit alert.
    private suspend fun preCheck(): Boolean {
        val result = api.preCheck(PreCheckBody(null))
        // The pre-check request runs first. Without a current activity no alert can be shown, and
        // false is returned whatever the server answered.
        val context = ContextHolder2.currentActivity() ?: return false

        if (!result.data.pass) {
            // Non-pro users get an upsell with cancel and premium buttons; pro users who hit the
            // limit get a single OK button.
            if (!UserContext.isCurrentProUser()) {
                AppAlertDialog(
                    context,
                    title = context.getString(WordingR.string.ai_create_friend_not_pro_alert_title),
                    content = context.getString(WordingR.string.ai_create_friend_not_pro_alert_content),
                    clickListener = { view -> this.onGoPremiumClick(context, view) },
                )
                    .addActionsArray(
                        arrayOf(
                            AppAlertDialog.AlertAction(
                                id = R.id.common_cancel,
                                text = context.getString(WordingR.string.maybe_later),
                                isBold = false,
                            ),
                            AppAlertDialog.AlertAction(
                                id = R.id.common_ok,
                                text = context.getString(WordingR.string.go_premium),
                                color = context.getColorCompat(R.color.pbdgreen_04),
                                isBold = true,
                            )
                        ),
                        true
                    ).show()

            } else {
                AppAlertDialog(
                    context,
                    title = context.getString(WordingR.string.ai_create_friend_pro_alert_title),
                    content = "",
                    clickListener = { view -> onProAlertClick(view) },
                )
                    .addActionsArray(
                        arrayOf(
                            AppAlertDialog.AlertAction(
                                id = R.id.common_cancel,
                                text = context.getString(WordingR.string.common_ok),
                                isBold = true,
                            )
                        )
                    ).show()
            }
        }
        return result.data.pass
    }

    // Returns true when the friend is not created yet, so the edit is kept only locally.
    fun onSubmitClick(editType: AIFriendTextEditFragment.Type, id: String?, text: String): Boolean {
        // Every edit type first updates the local field, and the server is called only when an id
        // was given. The returned Boolean is computed right away, without waiting for this
        // coroutine. If the coroutine completes with a cause, such as cancellation, editTextState
        // goes back to NONE.
        launch {
            emitUpdate(SetLoadingStatus)
            runCatching {
                val result = when (editType) {
                    AIFriendTextEditFragment.Type.Name -> {
                        emitUpdate(SetFirstText(text))
                        if (id != null) api.updateAIFriend(id, CreateAIFriendBody(name = text)) else null
                    }

                    AIFriendTextEditFragment.Type.Bio -> {
                        emitUpdate(SetSecondText(text))
                        if (id != null) api.updateAIFriend(id, CreateAIFriendBody(bio = text)) else null
                    }

                    AIFriendTextEditFragment.Type.Profession -> {
                        emitUpdate(SetThirdText(text))
                        if (id != null) api.updateAIFriend(id, CreateAIFriendBody(profession = text)) else null
                    }

                    AIFriendTextEditFragment.Type.Instruction -> {
                        emitUpdate(SetFourthText(text))
                        if (id != null) api.updateAIFriend(id, CreateAIFriendBody(instruction = text)) else null
                    }
                }

                // A null result, meaning an unsaved friend, skips error handling; a refused edit throws, so the
                // editor stays open.
                result?.error?.handleError(rethrowException = true)
            }.onFailure { ex ->
                reportError(ex)
                // A failed edit is reported and editTextState is set to NONE, but the local text
                // written above stays.
                emitUpdate(SetStatusNone)
            }.onSuccess {
                // Also reached for an unsaved friend, where result is null.
                emitUpdate(SetStatusSuccess)
            }
        }.invokeOnCompletion { cause ->
            if (cause != null) emitUpdate(ClearStatusNone)
        }
        return id == null
    }

    /**
     * The new language is always kept locally and is also sent for a saved friend. A failed save
     * is only reported, so the local choice is not rolled back.
     */
    fun onLanguageSelected(lang: Language) {
        emitUpdate(SetLanguage(lang))
        val id = friendId
        if (!id.isNullOrEmpty()) {
            launch {
                try {
                    val result = api.updateAIFriend(id, CreateAIFriendBody(languageID = lang.id))
                    result.error.handleError()
                } catch (ex: Throwable) {
                    reportError(ex)
                }
            }
        }
    }

    /**
     * A failed save passes the same flag to DisableStoryTropes, which writes !flag and so undoes
     * the local toggle.
     */
    fun updateStoryTropes(flag: Boolean) {
        val id = friendId ?: return
        launch {
            emitUpdate(EnableStoryTropes(flag))
            try {
                val result = api.updateAIFriend(id, CreateAIFriendBody(enableStoryTropes = flag))
                result.error.handleError()
            } catch (ex: Throwable) {
                reportError(ex)
                emitUpdate(DisableStoryTropes(flag))
            }
        }
    }

    /**
     * Returns a new list each call: the configured languages in their given order, or the English
     * fallback when that list is null or empty.
     */
    fun getLanguageList(): List<Language> {
        val result = mutableListOf<Language>()

        val configs = UserContext.current().userConfigState.value.communityAIConfig?.languages
        if (!configs.isNullOrEmpty()) {
            result.addAll(configs)
        } else {
            // English is the fallback when the config lists no languages.
            result.add(Language("en", "English"))
        }
        return result
    }

    /**
     * friendId is stored first, so the later setters know whether the friend exists. A null or
     * empty id starts create mode; any other id loads that friend.
     */
    fun onSearchResult(id: String?, result: Router.SearchResult?) {
        this.friendId = id
        if (id.isNullOrEmpty()) {
            // Runs the pre-check in the background; the form defaults below are set without
            // waiting for it.
            launch {
                this@ManageAIFriendViewModel.preCheck()
            }
            val communityAIConfig = userContext.userConfigState.value.communityAIConfig

            val defaultLanguageCode = communityAIConfig?.defaultLanguage
            val languages = getLanguageList()

            // prefer the app language, then the configured default, then the first one
            val currentLanguage = languages.firstOrNull {
                it.id.equals(getLanguageCode(), true)
            }

            // For languages [en, fr]: app code FR matches fr, ignoring case. App code de with
            // configured default en gives en, an exact case-sensitive match. With neither
            // matching, en is taken as the first entry.
            val defaultLanguage = currentLanguage
                ?: languages.firstOrNull { it.id == defaultLanguageCode } ?: languages.firstOrNull()
            // When either value is missing, both fields are still written, so a null language or
            // persona replaces whatever was there.
            if (defaultLanguage != null && result != null) {
                setLanguageAndSource(defaultLanguage, result)
            } else {
                emitUpdate {
                    copy(language = language.update(defaultLanguage), persona = persona.update(result))
                }
            }
        } else {
            launch {
                fetchAIFriendDetailRequest(id)
            }
        }
    }

    // Each update below is handed to emitUpdate and returns the next UiState.
    class CropMetadataUpdate(
        private val cropResult: CropImageFragment.CropResult,
        private val metadata: String
    ) : (UiState) -> UiState {
        override fun invoke(emitUpdate: UiState): UiState {
            // Writes back the crop result this update was built with, copied with the uploaded
            // metadata, keeping its uri and image type.
            return emitUpdate.copy(avatar = emitUpdate.avatar.update(cropResult.copy(metadata = metadata)))
        }
    }

    object ResetStatus : (UiState) -> UiState {
        override fun invoke(emitUpdate: UiState): UiState {
            // This and ClearStatus both put initState back to RESET.
            return emitUpdate.copy(initState = emitUpdate.initState.update(LoadState.RESET))
        }
    }

    object ClearStatus : (UiState) -> UiState {
        override fun invoke(emitUpdate: UiState): UiState {
            return emitUpdate.copy(initState = emitUpdate.initState.update(LoadState.RESET))
        }
    }

    object SetLoadingStatus : (UiState) -> UiState {
        override fun invoke(emitUpdate: UiState): UiState {
            // Marks a text edit as in flight until SetStatusSuccess or one of the NONE updates
            // replaces it.
            return emitUpdate.copy(editTextState = emitUpdate.editTextState.update(LoadState.LOADING))
        }
    }

    class SetFirstText(private val text: String) : (UiState) -> UiState {
        /**
         * SetFirstText to SetFourthText write name, bio, profession and secretInstruction in that
         * order, matching the Name, Bio, Profession and Instruction branches of onSubmitClick.
         */
        override fun invoke(emitUpdate: UiState): UiState {
            return emitUpdate.copy(name = emitUpdate.name.update(text))
        }
    }

    class SetSecondText(private val text: String) : (UiState) -> UiState {
        override fun invoke(emitUpdate: UiState): UiState {
            return emitUpdate.copy(bio = emitUpdate.bio.update(text))
        }
    }

    class SetThirdText(private val text: String) : (UiState) -> UiState {
        override fun invoke(emitUpdate: UiState): UiState {
            return emitUpdate.copy(profession = emitUpdate.profession.update(text))
        }
    }

    class SetFourthText(private val text: String) : (UiState) -> UiState {
        override fun invoke(emitUpdate: UiState): UiState {
            return emitUpdate.copy(secretInstruction = emitUpdate.secretInstruction.update(text))
        }
    }

    object SetStatusNone : (UiState) -> UiState {
        override fun invoke(emitUpdate: UiState): UiState {
            // SetStatusNone and ClearStatusNone both set editTextState to NONE. onSubmitClick uses
            // the first after a failed edit and the second when its coroutine completes with a
            // cause.
            return emitUpdate.copy(editTextState = emitUpdate.editTextState.update(LoadState.NONE))
        }
    }

    object SetStatusSuccess : (UiState) -> UiState {
        override fun invoke(emitUpdate: UiState): UiState {
            return emitUpdate.copy(editTextState = emitUpdate.editTextState.update(LoadState.SUCCESS))
        }
    }

    object ClearStatusNone : (UiState) -> UiState {
        override fun invoke(emitUpdate: UiState): UiState {
            return emitUpdate.copy(editTextState = emitUpdate.editTextState.update(LoadState.NONE))
        }
    }

    class SetLanguage(private val language: Language) : (UiState) -> UiState {
        override fun invoke(emitUpdate: UiState): UiState {
            return emitUpdate.copy(language = emitUpdate.language.update(language))
        }
    }

    class EnableStoryTropes(private val enableStoryTropes: Boolean) : (UiState) -> UiState {
        override fun invoke(emitUpdate: UiState): UiState {
            // Used by updateStoryTropes to show the toggle before the server call returns.
            return emitUpdate.copy(storyTropes = emitUpdate.storyTropes.update(enableStoryTropes))
        }
    }

    class DisableStoryTropes(private val enableStoryTropes: Boolean) : (UiState) -> UiState {
        override fun invoke(emitUpdate: UiState): UiState {
            // Writes the opposite of the flag it is given, so passing the value that failed to
            // save restores the previous one.
            return emitUpdate.copy(storyTropes = emitUpdate.storyTropes.update(!enableStoryTropes))
        }
    }
}
