/*
 * Runs the onboarding wizard as one state flow plus one event stream. start turns the onboarding
 * flags into an ordered list of step pages, and loadPrePagers shows the server's intro pages
 * before them. showStep renders a step into OnboardingUIState. Input methods swap the page through
 * replacePage, which also keeps steps and the Next button in sync. submitStep sends the answer
 * through send, sendBirth or sendBubble, and index moves on only after that reply. One-off signals
 * (loading, re-login, age dialog, bubble result, done) go out on events, and finish fires when
 * index passes the last step.
 */
package pdb.app.onboarding

import android.app.Application
import android.net.Uri
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import java.util.Calendar
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import pdb.app.billing.FlashSaleManager
import pdb.app.billing.PurchaseManager
import pdb.app.common.UserContext
import pdb.app.im.api.IMAPI
import pdb.app.network.ServiceFactory
import pdb.app.network.hasError
import pdb.app.onboarding.api.BubbleReqBody
import pdb.app.onboarding.api.CategoryIDSBody
import pdb.app.onboarding.api.GenderBody
import pdb.app.onboarding.api.Ids
import pdb.app.onboarding.api.OnboardingCategory
import pdb.app.onboarding.api.Pages
import pdb.app.onboarding.api.SubcategoryIDSBody
import pdb.app.repo.Personality
import pdb.app.repo.analysis.VoteReqBody
import pdb.app.repo.auth.OnBoarding
import pdb.app.repo.auth.UserOnboarding
import pdb.app.repo.profile.Subcategory
import pdb.app.wording.R
import unnamed.AgeConfirm
import unnamed.ApiService
import unnamed.BirthState
import unnamed.BubbleBad
import unnamed.BubbleMessageState
import unnamed.CategoryState
import unnamed.Done
import unnamed.ErrorHandler
import unnamed.GenderState
import unnamed.HappyBubble
import unnamed.KeyValueStore
import unnamed.LoadState
import unnamed.Loading
import unnamed.LoginByAuth
import unnamed.MbtiState
import unnamed.NameState
import unnamed.NextAction
import unnamed.OnboardingEvent
import unnamed.OnboardingOption
import unnamed.OnboardingUIState
import unnamed.ProfilePhotoState
import unnamed.SkipAction
import unnamed.SubcategoryState
import unnamed.UiState
import unnamed.UserRepository
import unnamed.VoteApi

/**
 * The new-user onboarding: the steps [UserOnboarding] still needs (name, birth date, gender, MBTI,
 * interests, first bubble), one page at a time, after the intro pages of the onboarding configs.
 * Each step is sent to the server when the user goes on; [eventFlow] tells the activity what to
 * show or when to finish.
 */
class OnboardingViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Created on first use and then reused for every config, step and list request of this model.
     */
    private val apiService: ApiService by lazy { ServiceFactory.retrofit().create(ApiService::class.java) }

    /**
     * Used only to send the birth date.
     */
    private val imApi: IMAPI by lazy { ServiceFactory.retrofit().create(IMAPI::class.java) }

    /** The pages still to show, in order; [index] is the one on screen. */
    private val steps = ArrayList<UiState>()
    /**
     * Position in steps of the page on screen. showStep sets it, and nextActionOf compares it with
     * the last position to label the button Done instead of Next.
     */
    private var index = 0
    /**
     * Kept outside the page state, so typing never replaces the bubble page. updateBubbleText sets
     * it, and sendBubble sends it.
     */
    private var bubbleText = ""
    /**
     * Makes start run once per model. A second call keeps the steps and intro pages already built.
     */
    private var started = false
    /**
     * Titles of the picked experience options in pick order. Used by the else branches, which
     * cover page types without their own case.
     */
    private val selectedExperience = LinkedHashSet<String>()

    /**
     * Starts as LOADING with a placeholder name page until loadPrePagers or showStep replaces it.
     */
    private val mutableUiState = MutableStateFlow(
        OnboardingUIState(
            pageState = NameState(),
            stepProgress = 0f,
            stepTitle = AnnotatedString(""),
            stepDesc = AnnotatedString(""),
            showBack = false,
            showSkip = null,
            nextAction = NextAction(visible = false),
            loadState = LoadState.LOADING,
        )
    )
    val uiStateFlowView: StateFlow<OnboardingUIState> = mutableUiState

    /** How far the bottom button row must move up: the keyboard height, 0 without a keyboard. */
    private val bottomInset = MutableStateFlow(0.dp)
    /**
     * Exposes the keyboard inset, not a step progress, despite the name.
     */
    val progressFlowView: StateFlow<Dp> = bottomInset

    /**
     * The buffer lets tryEmit hand over up to eight events without suspending. With no collector
     * subscribed, a SharedFlow without replay drops the event.
     */
    private val events = MutableSharedFlow<OnboardingEvent>(extraBufferCapacity = 8)
    val eventFlow: SharedFlow<OnboardingEvent> = events

    private fun string(id: Int): String = getApplication<Application>().getString(id)

    /**
     * Replaces the whole state with a modified copy of the current one.
     */
    private fun update(action: OnboardingUIState.() -> OnboardingUIState) {
        mutableUiState.value = mutableUiState.value.action()
    }

    /** Builds the steps once; a recreated activity keeps the running flow. */
    fun start(userOnboarding: UserOnboarding?, tag: String?) {
        if (started) return
        started = true
        val uid = UserContext.getCurrentUserId()
        // A null userOnboarding leaves steps empty, so showStep(0) finishes right after the intro
        // pages.
        userOnboarding?.let {
            // The order of these checks fixes the order of the steps.
            if (it.needUsernameEditing) steps += NameState(UserContext.getCurrentUsername())
            if (it.needBirthYearRecording) steps += BirthState()
            if (it.needGenderRecording) steps += GenderState()
            // The MBTI step is also left out when OnBoarding reports it skipped for this user.
            if (it.needMBTIRecording && !OnBoarding.isMBTISkipped(uid)) steps += MbtiState(emptyList())
            if (it.needProfileEditing) steps += ProfilePhotoState()
            if (it.needInterestsSelecting) steps += CategoryState()
            if (it.needOnboardingBubble) steps += BubbleMessageState(pdb.app.onboarding.api.OnboardingBubbleConfig())
        }
        loadPrePagers()
    }

    private fun loadPrePagers() {
        update { copy(loadState = LoadState.LOADING) }
        viewModelScope.launch {
            // A thrown exception and a server error both become an empty list, so the flow falls
            // through to the steps instead of stopping.
            val pages: List<Pages> = runCatching {
                val result = apiService.getOnboardingConfigs()
                if (result.error.hasError()) emptyList() else result.data?.pages.orEmpty()
            }.getOrDefault(emptyList())
            // The intro pages take the screen first; onIntroNext walks them, and the steps follow
            // the last one.
            if (pages.isNotEmpty()) {
                update {
                    copy(
                        loadState = LoadState.NONE,
                        prePagers = pages,
                        currentPrePager = pages[0],
                        prePagerIndex = 0,
                        isLastPrePager = pages.size == 1,
                    )
                }
            } else {
                showStep(0)
            }
        }
    }

    /** The next intro page, or the first step after the last one. */
    fun onIntroNext() {
        val state = mutableUiState.value
        // Without intro pages on screen, Next simply shows the current step again.
        val pages = state.prePagers ?: return showStep(index)
        val next = state.prePagerIndex + 1
        if (next < pages.size) {
            // For example, with 3 pages at index 1, next is 2, which is also the last one.
            update { copy(currentPrePager = pages[next], prePagerIndex = next, isLastPrePager = next == pages.size - 1) }
        } else {
            // Clearing prePagers is what later tells retryLoad and onIntroNext that the intro is
            // over.
            update { copy(prePagers = null, currentPrePager = null) }
            showStep(0)
        }
    }

    private fun showStep(position: Int) {
        // Reached both past the last step and with no steps at all, so the flow ends in either
        // case.
        if (position >= steps.size) {
            finish()
            return
        }
        index = position
        val page = steps[position]
        update {
            copy(
                pageState = page,
                stepProgress = (position + 1f) / steps.size,
                stepTitle = AnnotatedString(titleOf(page)),
                stepDesc = AnnotatedString(descOf(page)),
                showBack = position > 0,
                showSkip = skipOf(page),
                nextAction = nextActionOf(page),
                loadState = LoadState.NONE,
                prePagers = null,
                currentPrePager = null,
            )
        }
        // Lists load only while the page still has none, but the bubble config loads on every
        // visit.
        when (page) {
            is MbtiState -> if (page.mbtiList.isEmpty()) loadMbti()
            is CategoryState -> if (page.categories.isEmpty()) loadCategories()
            is BubbleMessageState -> loadBubbleConfig()
            else -> {}
        }
    }

    private fun titleOf(page: UiState): String = when (page) {
        is NameState -> string(R.string.onboarding_name_title)
        is BirthState -> string(R.string.onboarding_birth_title)
        is GenderState -> string(R.string.onboarding_gender_title_v3)
        is MbtiState -> string(R.string.onboarding_mbti_title_v2)
        is ProfilePhotoState -> string(R.string.onboarding_avatar_title)
        is CategoryState -> string(R.string.onboarding_category_title)
        is BubbleMessageState -> string(R.string.onboarding_bubble_title)
        else -> ""
    }

    private fun descOf(page: UiState): String = when (page) {
        is BirthState -> string(R.string.onboarding_birth_desc)
        is ProfilePhotoState -> string(R.string.onboarding_avatar_desc)
        else -> ""
    }

    /**
     * Only the MBTI, avatar and, when its config allows, bubble steps get a skip control.
     */
    private fun skipOf(page: UiState): SkipAction? = when (page) {
        is MbtiState -> SkipAction("skipMbti", string(R.string.onboarding_mbti_skip), Color.Gray)
        is BubbleMessageState -> if (page.config.allowSkip) SkipAction("skipBubble", string(R.string.common_skip), Color.Gray) else null
        is ProfilePhotoState -> SkipAction("skipAvatar", string(R.string.common_skip), Color.Gray)
        else -> null
    }

    /** The next button is enabled once the page holds a complete answer. */
    private fun nextActionOf(page: UiState): NextAction = NextAction(
        visible = page !is BubbleMessageState,
        enabled = when (page) {
            is NameState -> page.name().isNotBlank() && !page.showError()
            is BirthState -> isValidBirth(page.firstValue, page.secondValue)
            is GenderState -> page.selectedGender() != null && page.selectedInterest() != null
            is MbtiState -> page.selectedId != null
            is ProfilePhotoState -> page.photo != null
            is CategoryState -> page.selectedIds.isNotEmpty()
            is SubcategoryState -> page.selected.isNotEmpty()
            is BubbleMessageState -> bubbleText.isNotBlank()
            else -> selectedExperience.isNotEmpty()
        },
        text = if (index == steps.size - 1) string(R.string.common_done) else string(R.string.common_next),
    )

    /** Replaces the page on screen (and in [steps]) and re-derives the next button. */
    private fun replacePage(page: UiState) {
        // Writing back into steps means Back shows the edited answer again. The bound check
        // protects the write when no step is active.
        if (index < steps.size) steps[index] = page
        update { copy(pageState = page, nextAction = nextActionOf(page)) }
    }

    private fun finish() {
        // The user is marked done before Done is emitted.
        OnBoarding.getOnboardingDoneUser().add(UserContext.getCurrentUserId())
        events.tryEmit(Done)
    }

    /** Back: the previous step; the first step has no back. */
    fun resetAction() {
        // At the first step Back does nothing.
        if (index > 0) showStep(index - 1)
    }

    /**
     * Ignored unless the name page is on screen.
     */
    fun updateName(name: String) {
        (mutableUiState.value.pageState as? NameState)?.let { replacePage(NameState(name)) }
    }

    /** The name was submitted from the keyboard: keep it and go on. */
    fun setName(name: String) {
        updateName(name)
        // Submits only when the new name makes Next enabled.
        if (mutableUiState.value.nextAction.enabled) submitStep()
    }

    /**
     * The first field is the month and the second the year. For example, "7" and "1999" pass,
     * while "13", "0" or a future year fail.
     */
    fun isValidBirth(first: String, second: String): Boolean {
        val month = first.toIntOrNull() ?: return false
        val year = second.toIntOrNull() ?: return false
        return month in 1..12 && year in 1900..Calendar.getInstance().get(Calendar.YEAR)
    }

    /** A null part keeps the current value; [complete] moves the focus on to the year. */
    fun updateBirth(first: String?, second: String?, complete: Boolean) {
        val page = mutableUiState.value.pageState as? BirthState ?: return
        // Any edit after the age dialog clears its pending state, so the new date is checked
        // again.
        pendingAgeConfirm = false
        // Once the year is focused it stays focused.
        replacePage(page.copy(firstValue = first ?: page.firstValue, secondValue = second ?: page.secondValue, yearFocused = complete || page.isYearFocused()))
    }

    fun setGenderClick(gender: String?, interest: String?) {
        val page = mutableUiState.value.pageState as? GenderState ?: return
        // A null part keeps the earlier choice, so gender and interest can be picked in separate
        // taps.
        replacePage(GenderState(gender ?: page.selectedGender(), interest ?: page.selectedInterest()))
    }

    fun selectPersonality(personality: Personality) {
        val page = mutableUiState.value.pageState as? MbtiState ?: return
        replacePage(page.copy(selectedId = personality.id, mbti = personality.personality))
    }

    fun onAvatarPicked(uri: Uri) {
        if (mutableUiState.value.pageState is ProfilePhotoState) replacePage(ProfilePhotoState(uri))
    }

    fun toggleCategory(category: OnboardingCategory) {
        val page = mutableUiState.value.pageState as? CategoryState ?: return
        // Tapping a selected category removes it, and tapping any other adds it.
        val ids = if (category.id in page.selectedIds) page.selectedIds - category.id else page.selectedIds + category.id
        replacePage(page.copy(selectedIds = ids))
    }

    fun toggleSubcategory(subcategory: Subcategory) {
        val page = mutableUiState.value.pageState as? SubcategoryState ?: return
        val ids = if (subcategory.id in page.selected) page.selected - subcategory.id else page.selected + subcategory.id
        replacePage(page.copy(selected = ids))
    }

    fun toggleExperienceOption(option: OnboardingOption) {
        // remove returns false when the title was not picked, and then it is added, which toggles
        // the option.
        if (!selectedExperience.remove(option.optionTitle)) selectedExperience += option.optionTitle
        // The page itself is unchanged; only the button is derived again from the set.
        update { copy(nextAction = nextActionOf(pageState)) }
    }

    fun updateBubbleText(text: String) {
        bubbleText = text
        update { copy(nextAction = nextActionOf(pageState)) }
    }

    fun clearBubbleError() {
        val page = mutableUiState.value.pageState as? BubbleMessageState ?: return
        replacePage(page.copy(errorMessage = null))
    }

    /** The next button, or "go on" from a dialog the step asked for. */
    fun continueOnboarding(activity: OnboardingActivity) {
        activity.dismissLoading()
        // This is the "go on" after the under-18 dialog, so the birth date is sent without asking
        // again.
        if (mutableUiState.value.pageState is BirthState && pendingAgeConfirm) {
            pendingAgeConfirm = false
            sendBirth(confirmed = true)
            return
        }
        submitStep()
    }

    /**
     * Set by sendBirth when it asks for the age dialog, and cleared by continueOnboarding and
     * updateBirth.
     */
    private var pendingAgeConfirm = false

    /** Sends the answer of the page on screen, then shows the next step. */
    private fun submitStep() {
        // Each page type posts its own body. The avatar page sends nothing and only moves on.
        when (val page = mutableUiState.value.pageState) {
            is NameState -> send { UserRepository().updateUsername(UserContext.getCurrentUserId(), page.name().trim()).error }
            is BirthState -> sendBirth(confirmed = false)
            is GenderState -> send { apiService.updateGender(GenderBody(page.selectedGender().orEmpty(), page.selectedInterest().orEmpty())).error }
            is CategoryState -> send { apiService.submitCategories(CategoryIDSBody(page.selectedIds.toList())).error }
            is SubcategoryState -> send { apiService.submitSubcategories(SubcategoryIDSBody(page.selected.toList())).error }
            is MbtiState -> send { ServiceFactory.retrofit().create(VoteApi::class.java).vote(UserContext.getCurrentUserId(), VoteReqBody("1", page.selectedId.orEmpty())).error }
            is ProfilePhotoState -> showStep(index + 1)
            is BubbleMessageState -> sendBubble(bubbleText)
            else -> if (selectedExperience.isNotEmpty()) {
                // The picked experience titles are sent, and the reply decides whether the flow
                // moves on.
                send { apiService.getAppExperience(Ids(selectedExperience.toList())).error }
            } else {
                // Nothing picked means nothing to send.
                showStep(index + 1)
            }
        }
    }

    /** Runs [call]; a server error stays on the step (an ended session logs in again). */
    private fun send(call: suspend () -> pdb.app.network.bean.Error?) {
        // Loading is emitted before the call starts.
        events.tryEmit(Loading)
        viewModelScope.launch {
            // A thrown call goes to ErrorHandler, the load state is reset and the step stays.
            val error = runCatching { call() }.getOrElse {
                ErrorHandler.handle(it)
                update { copy(loadState = LoadState.NONE) }
                return@launch
            }
            // An error code starting with E401 asks the activity to log in again, and the step
            // stays.
            if (error != null && error.code.startsWith("E401")) {
                events.tryEmit(LoginByAuth(error))
            } else if (!ErrorHandler.handle(error)) {
                showStep(index + 1)
            }
        }
    }

    private fun sendBirth(confirmed: Boolean) {
        val page = mutableUiState.value.pageState as? BirthState ?: return
        val month = page.firstValue.toInt()
        val year = page.secondValue.toInt()
        val now = Calendar.getInstance()
        // Age counts whole years by month only. For example, with a current year Y, born in year
        // Y−18 in a month later than this one, the age is 17.
        val age = now.get(Calendar.YEAR) - year - if (now.get(Calendar.MONTH) + 1 < month) 1 else 0
        // An age under 18 first asks the activity to confirm. continueOnboarding then calls again
        // with confirmed set.
        if (!confirmed && age < 18) {
            pendingAgeConfirm = true
            events.tryEmit(AgeConfirm(year, month))
            return
        }
        send {
            // Sent as year and month without padding, for example "1999-7".
            imApi.updateBirthYear(UserContext.getCurrentUserId(), IMAPI.BirthDate("$year-$month")).error
        }
    }

    private fun sendBubble(message: String) {
        // A blank message sends nothing and shows no loading.
        if (message.isBlank()) return
        events.tryEmit(Loading)
        viewModelScope.launch {
            // A thrown call goes to ErrorHandler, and the step stays.
            val result = runCatching { apiService.sendBubble(BubbleReqBody(message)) }.getOrElse {
                ErrorHandler.handle(it)
                return@launch
            }
            // The page is read after the reply, because it may have changed while the request ran.
            val page = mutableUiState.value.pageState as? BubbleMessageState
            when {
                result.error.hasError() -> {
                    // A server error is stored on the page and also sent as an event.
                    page?.let { replacePage(it.copy(errorMessage = result.error.message)) }
                    events.tryEmit(BubbleBad(result.error.message))
                }
                // A reply saying the bubble was not sent shows the generic bad-bubble event, and
                // the step stays.
                result.data?.send == false -> events.tryEmit(BubbleBad())
                else -> {
                    events.tryEmit(HappyBubble)
                    // Only a sent bubble advances the flow.
                    showStep(index + 1)
                }
            }
        }
    }

    private fun loadMbti() {
        update { copy(loadState = LoadState.LOADING) }
        viewModelScope.launch {
            // The list is filled only if the MBTI page is still on screen. A thrown call leaves
            // ERROR so the user can retry.
            runCatching { apiService.getMbtiList() }.onSuccess { cursor ->
                if (!ErrorHandler.handle(cursor.error)) {
                    (mutableUiState.value.pageState as? MbtiState)?.let { replacePage(it.copy(mbtiList = cursor.data?.result.orEmpty())) }
                }
                update { copy(loadState = LoadState.NONE) }
            }.onFailure { update { copy(loadState = LoadState.ERROR) } }
        }
    }

    private fun loadCategories() {
        update { copy(loadState = LoadState.LOADING) }
        viewModelScope.launch {
            // Same as loadMbti, for the interest categories page.
            runCatching { apiService.getInterestCategoriesV3() }.onSuccess { cursor ->
                if (!ErrorHandler.handle(cursor.error)) {
                    (mutableUiState.value.pageState as? CategoryState)?.let { replacePage(it.copy(categories = cursor.data?.result.orEmpty())) }
                }
                update { copy(loadState = LoadState.NONE) }
            }.onFailure { update { copy(loadState = LoadState.ERROR) } }
        }
    }

    private fun loadBubbleConfig() {
        // No load state is shown. A failed or empty reply keeps the default config.
        viewModelScope.launch {
            runCatching { apiService.getBubbleConfig() }.onSuccess { result ->
                val config = result.data ?: return@onSuccess
                if (!result.error.hasError()) {
                    (mutableUiState.value.pageState as? BubbleMessageState)?.let { replacePage(it.copy(config = config)) }
                    // The skip control is derived again because the new config may allow or forbid
                    // skipping.
                    update { copy(showSkip = skipOf(pageState)) }
                }
            }
        }
    }

    /** Loads the page on screen again after a failed load. */
    fun retryLoad() {
        // Once the intro is over and a step is active, that step reloads; otherwise the intro
        // configs are fetched again.
        if (mutableUiState.value.currentPrePager == null && started && index < steps.size) showStep(index) else loadPrePagers()
    }

    /** Leaves the step out: it is not sent, the flow goes on. */
    fun skipStep() {
        // A skipped MBTI step stores a true flag under a per-user key.
        if (mutableUiState.value.pageState is MbtiState) KeyValueStore.mmkv().encode(OnBoarding.skipMBTIKeyPrefix + UserContext.getCurrentUserId(), true)
        showStep(index + 1)
    }

    /** The skip control at the bottom of a step. */
    fun onActionClick(activity: OnboardingActivity, skipAction: SkipAction) {
        activity.dismissLoading()
        // Every skip control takes the same path, whatever skipAction holds.
        skipStep()
    }

    /** After the flow, the subscription offer for new users may show on [owner]'s screen. */
    fun checkOfferOnboarding(owner: LifecycleOwner) {
        // Runs in the owner's lifecycle scope, so it ends with that screen rather than with this
        // model.
        owner.lifecycleScope.launch {
            FlashSaleManager(UserContext.current(), PurchaseManager.getInstance()).fetchOffer(owner, fromOnboarding = true)
        }
    }

    fun onKeyboardChanged(height: Dp) {
        // Read by the screen through progressFlowView.
        bottomInset.value = height
    }
}
