/*
 * Drives an onboarding screen: it merges the signed-in user's info with a cropped-avatar result
 * into a profile state, and sends birth year and gender to the user service. It keeps onboarding
 * flags and a load state for the UI. The current planet step lives in a plain field that the
 * profile merge reads on every emission, so setPlanetType writes both that field and the profile
 * flow. observeProfile must run before the profile flow carries user data. Each submit method
 * moves the load state to LOADING and ends at SUCCESS or ERROR.
 */
package pdb.app.onboarding

import java.util.Calendar
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.launch
import androidx.lifecycle.lifecycleScope
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import pdb.app.base.router.Router
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showErrorMessage
import pdb.app.common.UserContext
import pdb.app.common.UserViewModel
import pdb.app.personality.api.Planet
import pdb.app.repo.auth.UserOnboarding
import pdb.app.im.api.IMAPI.BirthYear
import pdb.app.repo.user.GenderBody
import pdb.app.user.setting.UserProfileSettingViewModel
import pdb.app.wording.R
import pdb.app.repo.user.UserInfo
import pdb.app.user.setting.CropResult
import unnamed.ApiProvider
import unnamed.AppScope
import unnamed.LoadState
import unnamed.PlanetRepo
import unnamed.PlanetType
import unnamed.ProfileState
import unnamed.StateValue
import unnamed.UserService
import unnamed.appContext
import unnamed.isError
import unnamed.loading
import unnamed.logError
import unnamed.logEvent
import unnamed.logoutCleanup
import unnamed.showError
import unnamed.success
import unnamed.trackEvent

class PlanetCheckInViewModel : UserViewModel() {
    /**
     * Holds the default ProfileState until observeProfile's collector emits its first merged
     * value.
     */
    private val mutableProfileState = MutableStateFlow<ProfileState>(ProfileState())
    private val profileState: StateFlow<ProfileState> = mutableProfileState
    /**
     * Stays null until the planet list emits, and keeps the last list if the flow later fails.
     */
    private var planets: List<Planet>? = null
    /**
     * Starts at Plant and is read inside combineWithAvatar, so every merged emission reports the
     * step current at that moment.
     */
    private var planetType: PlanetType = PlanetType.Plant

    /**
     * Null until set by a caller or by one of the submit methods, which then copy a default
     * UserOnboarding.
     */
    private val mutableOnboardingState = MutableStateFlow<UserOnboarding?>(null)
    private val onboardingState: StateFlow<UserOnboarding?> = mutableOnboardingState

    private val mutableUiState = MutableStateFlow(UiState())
    private val uiState: StateFlow<UiState> = mutableUiState

    /**
     * 觀察並更新個人資料頁面的狀態
     *
     * 此函式會啟動兩個協程：
     * 1. 組合使用者資訊流與頭像編輯結果，更新到 profileState 中
     * 2. 監聽星球列表流並保存結果
     *
     * @param lifecycleOwner 生命週期擁有者，用於控制協程的生命週期
     * @param editCoverModel 負責處理頭像編輯的視圖模型
     * @see combineWithAvatar 將使用者資訊與頭像狀態組合
     */
    fun observeProfile(
        lifecycleOwner: LifecycleOwner,
        editCoverModel: UserProfileSettingViewModel,
    ) {
        userContext.ensureUserInfo()
        // Collection runs only while lifecycleOwner is at least STARTED and suspends when it drops
        // below that.
        lifecycleOwner.lifecycleScope.launchWhenStarted {
            userContext.ensureUserInfoState().combineWithAvatar(editCoverModel.avatarFlow)
                .distinctUntilChanged { old, new -> old == new }.collectLatest {
                    mutableProfileState.value = it
                }
        }

        // Runs outside lifecycleOwner's scope, and an error from the planet list is only logged,
        // which ends the collection.
        launch {
            PlanetRepo.planetList().catch {
                logError(it)
            }.collect {
                planets = it
            }
        }
    }

    /**
     * 將用戶資訊流與頭像狀態流組合在一起
     *
     * 此函數使用兩個流（用戶資訊流和頭像編輯狀態流）來創建一個新的組合流。
     * 當任一來源流有更新時，它會同時收集兩個流的最新值，
     * 並將它們轉換為一個代表用戶個人資料完整狀態的 ProfileState 對象。
     *
     * @receiver 包含用戶資訊（可為空）的流
     * @param avatar 包含裁剪後頭像結果（可為空）的流
     * @return 一個包含完整用戶個人資料狀態的精簡模型流
     */
    private fun Flow<UserInfo?>.combineWithAvatar(avatar: Flow<CropResult?>) =
        combine(this, avatar) { userInfo, avatarEditState ->
            val mbti =
                userInfo?.personalities?.firstOrNull { it.system == "Four Letter" }

            // 已有四字母人格且仍在 Plant 步驟時，切換為 Ready
            if (mbti != null && planetType == PlanetType.Plant) {
                // Here the Four Letter match is exact. If the user already has that personality
                // while the step is Plant, the step becomes Ready before the state below is built,
                // so the emitted planet is Ready.
                setPlanetType(PlanetType.Ready)
            }

            // The cover prefers the cropped avatar's URI and falls back to the server picture URL.
            ProfileState(
                updatedTitle = userInfo?.userTitle,
                cover = StateValue(avatarEditState?.uri?.toString() ?: userInfo?.image?.picURL),
                username = StateValue(userInfo?.username),
                mbti = StateValue(userInfo?.personalities?.firstOrNull {
                    // This match ignores case, unlike the exact check above, so a system spelled
                    // "four letter" fills mbti but does not move the step to Ready.
                    it.system.equals(
                        "Four Letter",
                        true
                    )
                }),
                planet = StateValue(planetType)
            )
        }

    fun getPlanetType(): PlanetType = planetType

    fun getUiState(): StateFlow<UiState> = uiState

    fun setOnboardingState(onBoarding: UserOnboarding) {
        mutableOnboardingState.value = onBoarding
    }

    fun getOnboardingState(): StateFlow<UserOnboarding?> = onboardingState

    fun getProfileState(): StateFlow<ProfileState> {
        return profileState
    }

    /**
     * Unlike the merged state, which wraps planetType with StateValue's default second argument,
     * this passes true.
     */
    fun setPlanetType(type: PlanetType) {
        planetType = type
        mutableProfileState.value = mutableProfileState.value.copy(planet = StateValue(type, true))
    }

    /**
     * A year that is not a number makes toInt throw, so onFailure sets ERROR and no toast is
     * shown.
     */
    fun submitBirth(year: String) {
        launch {
            trackEvent("submitBirth") {
                param(FirebaseAnalytics.Param.ITEM_ID, year)
            }

            applyUiUpdate {
                it.copy(loadState = LoadState.LOADING)
            }

            runCatching {
                val yearNumber = year.toInt()
                val currentYear = Calendar.getInstance().get(Calendar.YEAR)
                // With current year Y, Y+1 is rejected, Y-99 is accepted and Y-100 is rejected;
                // the toast is shown before the throw sends control to onFailure.
                if (yearNumber > currentYear || currentYear - yearNumber >= 100) {
                    val message = appContext().getString(R.string.onboarding_birth_invalid_error)
                    AppToast.showErrorMessage(message)
                    throw IllegalArgumentException(message)
                }
                val service = ApiProvider.retrofit().create(UserService::class.java)
                service.updateBirthYear(userContext.getUserId(), BirthYear(yearNumber)).apply {
                    // Server errors are handled inside this block and then thrown, so runCatching
                    // ends in onFailure.
                    if (isError(error)) {
                        when (error.code) {
                            "E403128" -> {
                                // Clears the session, runs the cleanup on AppScope so it is not
                                // tied to this view model, then routes to login.
                                userContext.logout()
                                AppScope.launch { logoutCleanup() }
                                Router.toLogin()
                                showError(error)
                            }

                            "E403112" -> {
                                // For this code the birth-year flag is still cleared and the user
                                // data refreshed, yet the load state ends at ERROR and the throw
                                // below makes onFailure set ERROR again.
                                mutableOnboardingState.value =
                                    (mutableOnboardingState.value ?: UserOnboarding(false, true, true, true))
                                        .copy(needBirthYearRecording = false)
                                // The also block sets LOADING only after the refresh call returns,
                                // and the next update replaces it at once.
                                userContext.refreshUserData(force = true).also {
                                    applyUiUpdate {
                                        it.copy(loadState = LoadState.LOADING)
                                    }
                                }
                                applyUiUpdate {
                                    it.copy(loadState = LoadState.ERROR)
                                }
                                showError(error)
                            }

                            else -> {
                                showError(error)
                            }
                        }
                        // Throwing the code ensures every server error, whatever branch handled
                        // it, ends in onFailure and not onSuccess.
                        throw IllegalStateException(error.code)
                    }
                }
            }.onFailure {
                applyUiUpdate {
                    it.copy(loadState = LoadState.ERROR)
                }
            }.onSuccess { _ ->
                logEvent("inputBirthDone")
                // When nothing was set, the default UserOnboarding is built positionally and only
                // needBirthYearRecording is changed.
                mutableOnboardingState.value =
                    (mutableOnboardingState.value ?: UserOnboarding(false, true, true, true))
                        .copy(needBirthYearRecording = false)
                userContext.refreshUserData(force = true).also {
                    applyUiUpdate {
                        it.copy(loadState = LoadState.LOADING)
                    }
                }
                applyUiUpdate {
                    it.copy(loadState = LoadState.SUCCESS)
                }
            }
        }
    }
    /**
     * The event is tracked before the coroutine starts, unlike submitBirth, which tracks inside
     * it.
     */
    fun setGender(gender: String) {
        trackEvent("setGenderClick") {
            param(FirebaseAnalytics.Param.ITEM_ID, gender)
        }
        launch {
            applyUiUpdate {
                it.copy(loadState = LoadState.LOADING)
            }

            runCatching {
                val body = ApiProvider.retrofit().create(UserService::class.java)
                    .updateGender(userContext.getUserId(), GenderBody(gender))
                // No isError check is made here: the response error goes to showError and the flow
                // still clears the gender flag. Only a thrown exception leads to ERROR.
                showError(body.error)
                // The fallback UserOnboarding passed here differs from the one used in
                // submitBirth.
                mutableOnboardingState.value =
                    (mutableOnboardingState.value ?: UserOnboarding(false, false, true, true))
                        .copy(needGenderRecording = false)
                userContext.refreshUserData(force = true).also {
                    applyUiUpdate {
                        it.copy(loadState = LoadState.LOADING)
                    }
                }
                applyUiUpdate {
                    it.copy(loadState = LoadState.SUCCESS)
                }
            }.onFailure {
                applyUiUpdate {
                    it.copy(loadState = LoadState.ERROR)
                }
            }
        }
    }

    /**
     * No server call is made: picking a planet only moves the step to Ready and clears the MBTI
     * flag locally.
     */
    fun selectPlanet(plant: Planet) {
        trackEvent("setPlanetClick") {
            param(FirebaseAnalytics.Param.ITEM_ID, plant.toString())
        }
        setPlanetType(PlanetType.Ready)
        // The same fallback pattern applies with yet another positional default, copied with
        // needMBTIRecording set to false.
        mutableOnboardingState.value =
            (mutableOnboardingState.value ?: UserOnboarding(false, false, false, true)).copy(needMBTIRecording = false)
    }

    /**
     * Carries only the load state, which starts at NONE before any submit runs.
     */
    data class UiState(
        val loadState: LoadState = LoadState.NONE,
    )

    /**
     * Reads the current value, applies update and writes the result back as two separate steps,
     * not one atomic step.
     */
    fun applyUiUpdate(update: (UiState) -> UiState) {
        mutableUiState.value = update(mutableUiState.value)
    }
}
