/*
 * Keeps a user's learning and speaking language selections and changes them through the server,
 * one request at a time. The selection is read from the cached user info as LiveData. Each add or
 * remove method checks the status guard and sends an update or delete request. On success it
 * writes a changed copy of the user info back to the user context, and the selection source then
 * reflects that copy. The status LiveData moves through LOADING to SUCCESS or ERROR and is the
 * shared state that turns away a new call while a request is in flight.
 */
package pdb.app.fundation.language

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.launch
import kotlinx.coroutines.flow.map
import unnamed.LoadState
import pdb.app.common.UserViewModel
import unnamed.asColdFlow
import unnamed.lazyNone
import unnamed.ErrorHandler
import unnamed.UserApi
import pdb.app.network.bean.Language
import pdb.app.network.bean.SelectedLanguages
import unnamed.RepositoryExecutor
import pdb.app.repo.user.UserLanguageBody

class LanguagePickerViewModel : UserViewModel() {
    /**
     * Built on first access, this maps the user info flow to its selection; a null user info
     * yields a default selection built from 3, 3 and two empty lists.
     */
    private val selectedLanguagesSource by lazyNone {
        userContext.ensureUserInfo().asColdFlow().map {
            it?.selectedLanguages ?: SelectedLanguages(
                3, 3, emptyList(), emptyList()
            )
        }.asLiveData()
    }
    /**
     * Read-only view of the source, so callers cannot post values into it.
     */
    val selectedLanguages: LiveData<SelectedLanguages>
        get() = selectedLanguagesSource
    /**
     * Starts at NONE; LOADING is the only value that makes the four change methods return at once.
     */
    val status = MutableLiveData(LoadState.NONE)
    /**
     * Adds a language to the learning list; a language whose code is already present ends with
     * NONE and sends no request.
     */
    fun addLearningLanguage(language: Language) {
        if (status.value == LoadState.LOADING)
            return
        launch {
            // The selection must already have a value, or the !! throws, and the completion
            // handler below then turns that into ERROR.
            val selected = selectedLanguages.value!!
            val learning = selected.learning.toMutableList()
            if (learning.any { it.code == language.code }) {
                status.value = LoadState.NONE
                return@launch
            }
            learning.add(language)
            status.value = LoadState.LOADING
            // The whole resulting learning list is sent, not just the new code, with null for
            // speaking; for example, learning [en] plus fr sends the codes [en, fr].
            val body = UserLanguageBody(
                null,
                learning.map { it.code }
            )
            val result = RepositoryExecutor.request(UserApi::class.java) {
                updateLanguages(userContext.userId, body)
            }
            // A failed request is reported and ends as ERROR. SUCCESS and the cached update below
            // follow only a successful request.
            if (ErrorHandler.reportError(result.error)) {
                status.value = LoadState.ERROR
                return@launch
            }
            status.value = LoadState.SUCCESS
            val userInfo = userContext.ensureUserInfo().value
            userInfo?.let {
                if (userInfo.selectedLanguages != null) {
                    // The cached user's own list is extended here, not the list built above. If it
                    // holds no selection, the list built above is stored.
                    val newLearning = userInfo.selectedLanguages?.learning?.toMutableList()?.let {
                        it.add(language)
                        it
                    } ?: listOf(language)
                    val newSelectedLanguages = userInfo.selectedLanguages?.copy(
                        learning = newLearning
                    )
                    val newUserInfo = userInfo.copy(
                        selectedLanguages = newSelectedLanguages
                    )
                    userContext.updateUserInfo { newUserInfo }
                } else {
                    // When the cached user has no selection, the locally built selection with the
                    // new learning list is stored instead.
                    val newUserInfo = userInfo.copy(selectedLanguages = selected.copy(learning = learning))
                    userContext.updateUserInfo { newUserInfo }
                }
            }

        }.invokeOnCompletion {
            if (it != null) {
                ErrorHandler.logError(it)
                status.value = LoadState.ERROR
            }
        }
    }

    /**
     * Mirrors addLearningLanguage for the speaking list; the request carries the full speaking
     * code list and null for learning.
     */
    fun addSpeakingLanguage(language: Language) {
        if (status.value == LoadState.LOADING)
            return
        launch {
            val selected = selectedLanguages.value!!
            val speaking = selected.speaking.toMutableList()
            if (speaking.any { it.code == language.code }) {
                status.value = LoadState.NONE
                return@launch
            }
            speaking.add(language)
            status.value = LoadState.LOADING
            val body = UserLanguageBody(
                speaking.map { it.code },
                null
            )
            val result = RepositoryExecutor.request(UserApi::class.java) {
                updateLanguages(userContext.userId, body)
            }
            if (ErrorHandler.reportError(result.error)) {
                status.value = LoadState.ERROR
                return@launch
            }
            status.value = LoadState.SUCCESS
            // 更新用户信息
            val userInfo = userContext.ensureUserInfo().value
            userInfo?.let {
                if (it.selectedLanguages != null) {
                    // Despite its name, newLearning holds the speaking list here: the cached
                    // speaking list extended with the added language, or a one-item list if that
                    // list is null.
                    val newLearning = it.selectedLanguages?.speaking?.toMutableList()?.let {
                        it.add(language)
                        it
                    } ?: listOf(language)
                    val newSelectedLanguages = it.selectedLanguages?.copy(
                        speaking = newLearning
                    )
                    val newUserInfo = it.copy(
                        selectedLanguages = newSelectedLanguages
                    )
                    userContext.updateUserInfo { newUserInfo }
                } else {
                    // With no cached selection, the locally built selection carrying the new
                    // speaking list is stored.
                    val newUserInfo = it.copy(selectedLanguages = selected.copy(speaking = speaking))
                    userContext.updateUserInfo { newUserInfo }
                }
            }
        }.invokeOnCompletion {
            if (it != null) {
                ErrorHandler.logError(it)
                status.value = LoadState.ERROR
            }
        }
    }

    /**
     * Sends only the removed code, in the learning slot of a delete request, rather than the full
     * remaining list.
     */
    fun removeLearningLanguage(language: Language) {
        if (status.value == LoadState.LOADING)
            return
        launch {
            status.value = LoadState.LOADING
            val body = UserLanguageBody(
                null,
                listOf(language.code)
            )
            val result = RepositoryExecutor.request(UserApi::class.java) {
                deleteLanguages(userContext.userId, body)
            }
            if (ErrorHandler.reportError(result.error)) {
                status.value = LoadState.ERROR
                return@launch
            }
            status.value = LoadState.SUCCESS
            // The remaining list comes from the observed selection, not the cached user info, and
            // drops every entry with a matching code; for example, [en, fr] minus fr gives [en].
            val newLearning = selectedLanguages.value!!.learning.toMutableList()
            newLearning.removeIf { it.code == language.code }
            // 更新用户信息
            val userInfo = userContext.ensureUserInfo().value
            userInfo?.let {
                // If the cached user has no selection, newSL is null and the user info is stored
                // with no selection.
                val newSL = userInfo.selectedLanguages?.copy(
                    learning = newLearning
                )
                val newUserInfo = it.copy(selectedLanguages = newSL)
                userContext.updateUserInfo { newUserInfo }
            }
        }.invokeOnCompletion {
            if (it != null) {
                ErrorHandler.logError(it)
                status.value = LoadState.ERROR
            }
        }
    }

    /**
     * Speaking counterpart of removeLearningLanguage; the code goes in the speaking slot of the
     * delete body and null in the learning slot.
     */
    fun removeSpeakingLanguage(language: Language) {
        if (status.value == LoadState.LOADING)
            return
        launch {
            status.value = LoadState.LOADING
            val body = UserLanguageBody(
                listOf(language.code),
                null
            )
            val result = RepositoryExecutor.request(UserApi::class.java) {
                deleteLanguages(userContext.userId, body)
            }
            if (ErrorHandler.reportError(result.error)) {
                status.value = LoadState.ERROR
                return@launch
            }
            // Like the learning case, this filters the observed speaking list by code, so [en, fr]
            // minus en leaves [fr].
            val newSpeaking = selectedLanguages.value!!.speaking.toMutableList()
            newSpeaking.removeIf { it.code == language.code }

            // 更新用户信息
            status.value = LoadState.SUCCESS
            val userInfo = userContext.ensureUserInfo().value
            userInfo?.let {
                val newSL = userInfo.selectedLanguages?.copy(
                    speaking = newSpeaking
                )
                val newUserInfo = it.copy(selectedLanguages = newSL)
                userContext.updateUserInfo { newUserInfo }
            }
        }.invokeOnCompletion {
            if (it != null) {
                ErrorHandler.logError(it)
                status.value = LoadState.ERROR
            }
        }
    }
}
