/*
 * Uploads or deletes the user's voice message and reports progress through one UiState flow. An
 * upload first requests an audio signature, sending the clip's duration rounded up to whole
 * seconds. It then uploads the file to storage with that signature and saves the returned metadata
 * as the voice message; a deletion is a single call. Both paths refresh the user's data
 * afterwards. Each outcome replaces the whole state, so flags from an earlier result do not carry
 * over.
 */
package pdb.app.user.audio

import androidx.lifecycle.viewModelScope
import java.io.File
import kotlin.math.ceil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pdb.app.common.UserViewModel
import pdb.app.network.aws.AudioSignBody
import pdb.app.profilebase.post.S3UploadCall
import unnamed.ApiProvider
import unnamed.ErrorHandler
import unnamed.ImageSignApi
import unnamed.RecordedAudio
import unnamed.UserRepository
import unnamed.VoiceMessageBody
import unnamed.throwIfFailed

/**
 * My voice introduction (the voice sheet of the profile settings): a recording is signed, uploaded
 * and saved as my voice message, or the saved one is removed; my user info is then reloaded.
 */
class LeaveUserAudioViewModel : UserViewModel() {

    /**
     * A null flag means the latest state does not report that outcome, which is not the same as
     * false.
     */
    data class UiState(
        val isLoading: Boolean? = null,
        val isUpdated: Boolean? = null,
        val isDeleted: Boolean? = null,
        val isTooShort: Boolean? = null,
        val isUsingAirPlane: Boolean? = null,
        val message: String? = null,
    )

    private val state = MutableStateFlow(UiState())

    private val api by lazy { UserRepository().api }

    fun uiState(): StateFlow<UiState> = state

    fun uploadAudio(audio: RecordedAudio, usingAirPlane: Boolean) {
        viewModelScope.launch {
            // Each step calls throwIfFailed, so the first failed step stops the chain, and any
            // exception ends in onFailure.
            state.value = UiState(isLoading = true)
            runCatching {
                val metadata = withContext(Dispatchers.IO) {
                    val sign = ApiProvider.retrofit().create(ImageSignApi::class.java)
                        .signAudio(AudioSignBody("audio/aac", ceil(audio.duration).toInt())).execute().body()
                        ?: throw IllegalStateException("no upload sign")
                    sign.error.throwIfFailed()
                    // A uri without a path throws here and ends in onFailure.
                    val uploaded = S3UploadCall(File(requireNotNull(audio.uri.path)), "audio/aac", sign).call()
                    uploaded.error.throwIfFailed()
                    uploaded.data.metadata
                }
                api.voiceMessage(userContext.userId, VoiceMessageBody(listOf(metadata), usingAirPlane)).error.throwIfFailed()
                // The success state is set only after this user-data refresh returns.
                userContext.refreshUserData(true)
            }.onSuccess {
                state.value = UiState(isLoading = false, isUpdated = true, isUsingAirPlane = usingAirPlane)
            }.onFailure {
                ErrorHandler.report(it, "LeaveUserAudio")
                // On failure only isLoading is set, to false; the error goes to ErrorHandler and
                // is not copied into message.
                state.value = UiState(isLoading = false)
            }
        }
    }

    fun deleteAudio(usingAirPlane: Boolean) {
        viewModelScope.launch {
            state.value = UiState(isLoading = true)
            runCatching {
                api.deleteVoiceMessage(userContext.userId, usingAirPlane).error.throwIfFailed()
                userContext.refreshUserData(true)
            }.onSuccess {
                state.value = UiState(isLoading = false, isDeleted = true)
            }.onFailure {
                ErrorHandler.report(it, "LeaveUserAudio")
                state.value = UiState(isLoading = false)
            }
        }
    }
}
