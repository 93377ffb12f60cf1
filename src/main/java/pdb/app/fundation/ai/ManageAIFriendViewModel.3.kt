/*
 * Backs a screen that creates a new AI friend or edits an existing one. It keeps one immutable
 * UiState in a StateFlow, and every change goes through updateUiState, either as a lambda or as
 * one of the small reducer classes. onSearchResult is the entry point and stores friendId. An
 * empty id means create mode: it prechecks the quota, picks a language and stores the persona.
 * Otherwise it fetches the existing friend. Edits change local state at once and send a partial
 * CreateAIFriendBody update only when an id is known. The avatar upload runs as a stored job that
 * creation waits on.
 */
package pdb.app.fundation.ai

import android.app.Activity
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.billing.BillingSubscriberFragment
import pdb.app.common.UserContext
import pdb.app.common.UserViewModel
import pdb.app.fundation.CropImageFragment
import pdb.app.network.Language
import pdb.app.repo.ai.CreateAIFriendBody
import pdb.app.repo.ai.PreCheckBody
import pdb.app.wording.R as WordingR
import unnamed.AIFriendCreatedEvent
import unnamed.AIFriendDeletedEvent
import unnamed.AiFriendApi
import unnamed.AppAlertDialog
import unnamed.ContextHolder2
import unnamed.EventBus
import unnamed.ImageUploader2
import unnamed.LifecycleHelper
import unnamed.ServiceFactory
import unnamed.TrackedValue
import unnamed.createEmptyState
import unnamed.getColorCompat
import unnamed.handleResultError
import unnamed.reportError

class ManageAIFriendViewModel : UserViewModel() {

    /**
     * Built lazily, so no API object exists until the first request.
     */
    private val repository: AiFriendApi by lazy { AiFriendApi() }
    private val imageUploader = ImageUploader2()
    /**
     * Written only by onSearchResult. The avatar and language paths skip the server when it is
     * null or empty, but updateStoryTropes skips only on null. onSubmitClick uses its own id
     * parameter instead.
     */
    private var friendId: String? = null
    private val mutableUiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = mutableUiState
    /**
     * The in-flight avatar upload. onImageCropped replaces it for each crop, and loadAiFriend
     * joins it.
     */
    private var job: Job? = null


    /**
     * Content fields hold wrapped values: the four texts, language, storyTropes, avatar, persona
     * and aiFriend. loadState, initState, createState and editTextState hold the LOADING, SUCCESS
     * and NONE statuses written by the calls below.
     */
    data class UiState(
        val name: TrackedValue = TrackedValue.createEmptyState(),
        val bio: TrackedValue = TrackedValue.createEmptyState(),
        val profession: TrackedValue = TrackedValue.createEmptyState(),
        val secretInstruction: TrackedValue = TrackedValue.createEmptyState(),
        val language: TrackedValue = TrackedValue.createEmptyState(),
        val flairs: TrackedValue = TrackedValue.createEmptyState(),
        val persona: TrackedValue = TrackedValue.createEmptyState(),
        val avatar: TrackedValue = TrackedValue.createEmptyState(),
        val editTextState: TrackedValue = TrackedValue.createEmptyState(),
        val loadState: TrackedValue = TrackedValue.createEmptyState(),
        val initState: TrackedValue = TrackedValue.createEmptyState(),
        val createState: TrackedValue = TrackedValue.createEmptyState(),
        val storyTropes: TrackedValue = TrackedValue.createEmptyState(),
        val aiFriend: TrackedValue = TrackedValue.createEmptyState(),
    )

    /**
     * Runs for any button of the pro alert and only clears initState.
     */
    private fun onProAlertClick(view: View) {
        updateUiState { it.copy(initState = TrackedValue.NONE) }
    }

    /**
     * Only the OK button opens the subscription sheet, and only if the activity resolves to a
     * FragmentActivity. Every button clears initState.
     */
    private fun onGoPremiumClick(context: Activity, view: View) {
        if (view.id == R.id.common_ok) {
            val activity = LifecycleHelper.findActivity(context)
            if (activity is FragmentActivity) {
                val supportFragmentManager = activity.supportFragmentManager
                BillingSubscriberFragment.launcher.show(supportFragmentManager)
            }
        }
        updateUiState { it.copy(initState = TrackedValue.NONE) }
    }

    /**
     * Creates the friend from the current UiState. It sets createState to LOADING, then SUCCESS
     * plus AIFriendCreatedEvent. Any throwable from the request or from handleResultError is
     * reported, and createState returns to NONE.
     */
    fun loadAiFriend() {
        launch {
            updateUiState { it.copy(createState = TrackedValue.LOADING) }
            // wait for a pending avatar upload before creating
            job?.join()
            try {
                val response = withContext(Dispatchers.IO) {
                    // The state is read after the join, so an upload that finished writes its
                    // avatar metadata into the body sent here.
                    repository.createAIFriend(mutableUiState.value)
                }
                handleResultError(response.error)
                updateUiState { it.copy(createState = TrackedValue.SUCCESS) }
                EventBus.post(AIFriendCreatedEvent(response.data.communityAIFriend, response.data.showCreateAIFriend))
            } catch (e: Throwable) {
                reportError(e)
                updateUiState { it.copy(createState = TrackedValue.NONE) }
            }
        }
    }

    /**
     * Deletes the friend with the given id on the IO dispatcher and moves loadState from LOADING
     * to SUCCESS before posting AIFriendDeletedEvent. On failure loadState goes back to NONE and
     * the error is not reported.
     */
    fun selectAiFriend(id: String) {
        launch {
            updateUiState(SetLoadingStatus(TrackedValue.LOADING))
            try {
                withContext(Dispatchers.IO) {
                    repository.deleteAIFriend(id)
                }
                updateUiState(SetLoadingStatus(TrackedValue.SUCCESS))
                EventBus.post(AIFriendDeletedEvent(id))
            } catch (e: Throwable) {
                updateUiState(SetLoadingStatus(TrackedValue.NONE))
            }
        }
    }


    fun updateUiState(update: (UiState) -> UiState) {
        // The reducer sees the value current at the call. A result equal to the old data class is
        // not re-emitted by StateFlow.
        mutableUiState.value = update(mutableUiState.value)
    }

    /**
     * Replaces name with an already wrapped value. The next three reducers do the same for bio,
     * profession and secretInstruction, and onSubmitClick picks one by EditType.
     */
    private class SetFirstTrackValueReducer(private val trackedValue: TrackedValue) :
        (UiState) -> UiState {
        override fun invoke(p1: UiState): UiState {
            return p1.copy(name = trackedValue)
        }
    }

    private class SetSecondTrackValueReducer(private val trackedValue: TrackedValue) :
        (UiState) -> UiState {
        override fun invoke(p1: UiState): UiState {
            return p1.copy(bio = trackedValue)
        }
    }

    private class SetThirdTrackValueReducer(private val trackedValue: TrackedValue) :
        (UiState) -> UiState {
        override fun invoke(p1: UiState): UiState {
            return p1.copy(profession = trackedValue)
        }
    }

    private class SetFourthTrackValueReducer(private val trackedValue: TrackedValue) :
        (UiState) -> UiState {
        override fun invoke(p1: UiState): UiState {
            return p1.copy(secretInstruction = trackedValue)
        }
    }

    /**
     * Wraps the Language object itself, not its id. Only the server request uses lang.id.
     */
    private class SetLanguageTrackValueReducer(private val language: Language) :
        (UiState) -> UiState {
        override fun invoke(p1: UiState): UiState {
            return p1.copy(language = TrackedValue.fromValue(language))
        }
    }

    /**
     * updateStoryTropes also uses this with the negated flag to undo a failed update.
     */
    private class EnableStoryTropes(private val value: Boolean) : (UiState) -> UiState {
        override fun invoke(p1: UiState): UiState {
            return p1.copy(storyTropes = TrackedValue.fromValue(value))
        }
    }

    /**
     * Touches only loadState, which deletion and text submission share.
     */
    private class SetLoadingStatus(private val value: TrackedValue) :
        (UiState) -> UiState {
        override fun invoke(p1: UiState): UiState {
            return p1.copy(loadState = value)
        }
    }

    /**
     * After a successful upload, avatar holds a Pair of crop result and metadata string. Before
     * that, SetCropResultReducer stores the bare CropResult, so readers of avatar meet both
     * shapes.
     */
    private class CropMetadataUpdate(
        private val cropResult: CropImageFragment.CropResult,
        private val metadata: String
    ) :
        (UiState) -> UiState {
        override fun invoke(p1: UiState): UiState {
            return p1.copy(avatar = TrackedValue.fromValue(cropResult to metadata))
        }
    }

    private class SetCropResultReducer(private val result: CropImageFragment.CropResult) :
        (UiState) -> UiState {
        override fun invoke(p1: UiState): UiState {
            return p1.copy(avatar = TrackedValue.fromValue(result))
        }
    }

    /**
     * Shows the crop immediately, then uploads it and stores the returned metadata. If a friendId
     * exists, it also pushes the avatar to the server. A failed upload is reported and leaves the
     * bare CropResult in avatar.
     */
    fun onImageCropped(cropResult: CropImageFragment.CropResult) {

        updateUiState(SetCropResultReducer(cropResult))
        // Cancelling the previous upload stops an older crop from writing its metadata after a
        // newer one. The CancellationException this raises in the old block reaches its catch and
        // is passed to reportError.
        job?.cancel()
        job = launch {
            try {
                val metadata = imageUploader.uploadImage(
                    cropResult.uri,
                    imageType = cropResult.imageType
                )
                updateUiState(CropMetadataUpdate(cropResult, metadata))
                val id = friendId
                if (!id.isNullOrEmpty()) {
                    val requestBody = CreateAIFriendBody(avatar = metadata)
                    val result = repository.updateAIFriend(id, requestBody)
                    handleResultError(result.error)
                }
            } catch (e: Throwable) {
                reportError(e)
            }
        }
    }

    // Asks the server whether another AI friend may be created; if not, shows an upgrade or limit alert.
    private suspend fun preCheck(): Boolean {
        val result = repository.preCheck(PreCheckBody(null))
        // With no current activity this returns false even when the server passed, and no dialog
        // is shown.
        val context = ContextHolder2.currentActivity() ?: return false

        // A dialog appears only on a failed check. Non-pro users get a two-button upsell, and pro
        // users get a title with a single OK.
        if (!result.data.pass) {
            if (!UserContext.isProUser) {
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
                                bold = false,
                            ),
                            AppAlertDialog.AlertAction(
                                id = R.id.common_ok,
                                text = context.getString(WordingR.string.go_premium),
                                textColor = context.getColorCompat(R.color.pbdgreen_04),
                                bold = true,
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
                                bold = true,
                            )
                        )
                    ).show()
            }
        }
        // onSearchResult ignores this value, so the dialog is the only visible effect.
        return result.data.pass
    }

    // Returns true when the friend is not created yet, so the edit is kept only locally.
    fun onSubmitClick(editType: AIFriendTextEditFragment.EditType, id: String?, text: String): Boolean {
        launch {
            updateUiState(SetLoadingStatus(TrackedValue.LOADING))
            runCatching {
                val result = when (editType) {
                    AIFriendTextEditFragment.EditType.Name -> {
                        updateUiState(SetFirstTrackValueReducer(TrackedValue.fromValue(text)))
                        if (id != null) {
                            val requestBody = CreateAIFriendBody(name = text)
                            repository.updateAIFriend(id, requestBody)
                        } else {
                            null
                        }
                    }

                    AIFriendTextEditFragment.EditType.Bio -> {
                        updateUiState(SetSecondTrackValueReducer(TrackedValue.fromValue(text)))
                        if (id != null) {
                            repository.updateAIFriend(id, CreateAIFriendBody(bio = text))
                        } else {
                            null
                        }
                    }

                    AIFriendTextEditFragment.EditType.Profession -> {
                        updateUiState(SetThirdTrackValueReducer(TrackedValue.fromValue(text)))
                        if (id != null) {
                            repository.updateAIFriend(id, CreateAIFriendBody(profession = text))
                        } else {
                            null
                        }
                    }

                    AIFriendTextEditFragment.EditType.Instruction -> {
                        updateUiState(SetFourthTrackValueReducer(TrackedValue.fromValue(text)))
                        if (id != null) {
                            repository.updateAIFriend(
                                id,
                                CreateAIFriendBody(secretInstruction = text)
                            )
                        } else {
                            null
                        }
                    }
                }

                // result is null when id is null, so handleResultError is skipped. For example, id
                // null with type Bio stores the bio locally, sets SUCCESS and returns true.
                result?.error?.let { handleResultError(it) }
            }.onFailure { ex ->
                reportError(ex)
                updateUiState(SetLoadingStatus(TrackedValue.NONE))
            }.onSuccess {
                updateUiState(SetLoadingStatus(TrackedValue.SUCCESS))
            }
        }.invokeOnCompletion {
            updateUiState { it.copy(editTextState = TrackedValue.NONE) }
        }
        return id == null

    }

    /**
     * The language changes locally at once. Server failures are reported but not rolled back,
     * unlike story tropes.
     */
    fun onLanguageSelected(lang: Language) {
        updateUiState(SetLanguageTrackValueReducer(lang))
        val id = friendId
        if (!id.isNullOrEmpty()) {
            launch {
                try {
                    val result =
                        repository.updateAIFriend(id, CreateAIFriendBody(language = lang.id))
                    handleResultError(result.error)
                } catch (ex: Throwable) {
                    reportError(ex)
                }
            }
        }
    }

    fun updateStoryTropes(flag: Boolean) {

        // In create mode the toggle does nothing, not even locally.
        val id = friendId ?: return
        launch {
            updateUiState(EnableStoryTropes(flag))
            try {
                val result = repository.updateAIFriend(id, CreateAIFriendBody(storyTropes = flag))
                handleResultError(result.error)
            } catch (ex: Throwable) {
                reportError(ex)
                // Restores the previous value after a failed request.
                updateUiState(EnableStoryTropes(!flag))
            }
        }

    }

    /**
     * Returns a new list, so callers can change it without touching the config. It always holds at
     * least one entry.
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

    fun onSearchResult(id: String?, result: Router.SearchResult?) {
        // Stored before branching, so later edits know whether a server copy exists.
        this.friendId = id
        if (id.isNullOrEmpty()) {
            launch {
                // Fire-and-forget: any limit dialog is shown inside preCheck.
                this@ManageAIFriendViewModel.preCheck()
            }
            val communityAIConfig = userContext.userConfigState.value.communityAIConfig

            val defaultLanguageCode = communityAIConfig?.defaultLanguage
            val languages = getLanguageList()

            // prefer the app language, then the configured default, then the first one
            val currentLanguage = languages.firstOrNull {
                // Matches the app language ignoring case, so an app code "EN" selects id "en".
                it.id.equals(ServiceFactory.currentLanguageCode(), true)
            }

            val defaultLanguage = if (currentLanguage == null) {
                // The configured default is compared case-sensitively. With languages [en, fr] and
                // app code "de": default "fr" gives fr, and default "es" gives en. The list is
                // never empty, so the result is not null here.
                languages.firstOrNull { it.id == defaultLanguageCode } ?: languages.firstOrNull()

            } else {
                currentLanguage
            }
            updateUiState {
                it.copy(
                    language = TrackedValue.fromValue(defaultLanguage),
                    persona = TrackedValue.fromValue(result)
                )
            }

        } else {
            // Edit mode: initState goes LOADING, then SUCCESS after aiFriend is stored, or NONE on
            // any failure without reporting it.
            launch {
                updateUiState { it.copy(initState = TrackedValue.LOADING) }
                runCatching {
                    val detail = withContext(Dispatchers.IO) {
                        repository.getAIFriend(id)
                    }
                    handleResultError(detail.error)
                    updateUiState { it.copy(aiFriend = TrackedValue.fromValue(detail.data)) }
                }.onFailure {
                    updateUiState { it.copy(initState = TrackedValue.NONE) }
                }.onSuccess {
                    updateUiState { it.copy(initState = TrackedValue.SUCCESS) }
                }
            }


        }
    }


}
