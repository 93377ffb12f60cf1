/*
 * Provides a bottom sheet where the user records, plays back, uploads or deletes their profile
 * audio clip. It collects the current user's info state to load the saved clip into the audio
 * player once, and to redraw the blurred background and the avatar on every emission. It wires the
 * audio player's recorder callbacks to the view model. The view model's UI state then drives
 * toasts, the loading indicator, clearing the player and dismissing the sheet. Recording requires
 * RECORD_AUDIO, which is requested through permissionLauncher, registered as a property so it
 * exists before the fragment is created.
 */
package pdb.app.user.audio

import android.Manifest
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.contract.ActivityResultContracts

import pdb.app.base.R as BaseR
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showErrorMessage
import pdb.app.base.toast.showSuccessMessage
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.common.UserContext
import pdb.app.user.R
import pdb.app.user.databinding.FragmentLeaveUserAudioBinding
import pdb.app.wording.R as WordingR

import recorder.Recorder

import unnamed.AudioClip
import unnamed.AudioPermissionAlert
import unnamed.ImageLoader
import unnamed.PlayerManager
import unnamed.applyGlideBlur
import unnamed.clipToCircle
import kotlinx.coroutines.flow.collectLatest
import unnamed.colorWithAlpha
import unnamed.dp
import kotlinx.coroutines.flow.filterNotNull
import unnamed.firstAudio
import unnamed.getColorCompat
import unnamed.getViewModel
import unnamed.hasPermission
import unnamed.launchInLifecycle
import unnamed.lazyNone
import unnamed.setRoundCorner
import unnamed.setWindowNavBarColor

class LeaveUserAudioFragment : BaseBottomSheetDialogFragment(cancelable = true), View.OnClickListener {

    /**
     * On denial the permission alert is shown again through launchPermissionRequest, and in either
     * case the request is marked as having happened.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        if (!isGranted) {
            launchPermissionRequest()
        }
        AudioPermissionAlert.markAudioPermissionRequested()
    }

    private val viewModel by lazyNone { getViewModel(LeaveUserAudioViewModel::class.java) }

    /**
     * Set in onCreateView and not cleared here, so it is null only before the view exists; onClick
     * and setTopPadding use safe calls for that case.
     */
    private var binding: FragmentLeaveUserAudioBinding? = null

    override fun getPeekHeight(): Int? {
        // The peek height is the full display height in pixels.
        return resources.displayMetrics.heightPixels
    }

    override fun setBottomPadding(padding: Int) {
        // Bottom inset is intentionally not applied.
    }

    private fun launchPermissionRequest() {
        // Does nothing when the fragment is not attached to a context.
        val context = context ?: return
        AudioPermissionAlert.showPermissionAlert(context, null, permissionLauncher)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Tapping the checkSpace area toggles airPlaneCheck, whose state is sent with both
            // upload and delete.
            R.id.checkSpace -> {
                binding?.airPlaneCheck?.let {
                    it.isChecked = !it.isChecked
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return FragmentLeaveUserAudioBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the player returned by PlayerManager so playback does not continue after the sheet
        // is destroyed.
        PlayerManager.player().stop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This local non-null copy is captured by every listener and collector set up below.
        val binding = requireNotNull(binding)
        binding.root.setRoundCorner(16.dp)
        binding.ivCover.clipToCircle()

        binding.checkSpace.setOnClickListener(this)

        binding.audioPlayer.setCountColor(getColorCompat(BaseR.color.white))
        binding.audioPlayer.setActionColor(colorWithAlpha(getColorCompat(BaseR.color.white), 0.6f))

        dialog?.window?.setWindowNavBarColor(getColorCompat(BaseR.color.blacktrans_60))

        val placeholderRequest =
            ImageLoader.with(this).asBitmap().placeholder(BaseR.drawable.bg_placeholder_circle)

        // Only the first user info emission sets up the player with the saved audio.
        var isFirstFetchMetaData = true
        launchInLifecycle {
            UserContext.current().ensureUserInfoState().filterNotNull().collectLatest { state ->
                if (isFirstFetchMetaData) {
                    val audioUrl =
                        state.audio?.firstOrNull()?.url?.let { Uri.parse(it) }
                    // With no saved audio, the Uri is null and the duration is 0; the duration is
                    // converted to Float for AudioClip.
                    val audioDuration = (state.audio?.firstOrNull()?.duration ?: 0).toFloat()
                    binding.audioPlayer.setup(AudioClip(audioUrl, audioDuration))
                }
                // Cleared after the first emission, so later user-info updates do not call setup
                // on the player again.
                isFirstFetchMetaData = false

                // The background uses backgroundImage's URL, falls back to the avatar, and uses
                // the default gradient drawable only when there is no image at all; it is blurred
                // with radius 10.
                ImageLoader.with(this@LeaveUserAudioFragment).asDrawable()
                    .load(
                        state.backgroundImage?.picURL
                            ?: if (state.image != null) state.image?.picURL else BaseR.drawable.bg_defaul_gradient
                    )
                    .applyGlideBlur(binding.bgBlur, 10).into(binding.bgBlur)

                // Reuses the request that has the circle placeholder, loading the default avatar
                // drawable when the user has no image URL.
                placeholderRequest
                    .load(state.image?.picURL ?: BaseR.drawable.ic_default_avatar)
                    .into(binding.ivCover)
            }
        }

        // Returning true stops recordings shorter than ten seconds.
        binding.audioPlayer.recordStopInterceptor = { duration ->
            if (duration / 1000 < 10) {
                // The duration is divided by 1000 before the check: 9000 gives 9 and is rejected
                // with this toast, while 10000 gives 10 and is accepted.
                AppToast.showErrorMessage(getString(WordingR.string.user_audio_too_short, 10))
                true
            } else {
                false
            }
        }
        binding.audioPlayer.setCancelBackground(ColorDrawable(getColorCompat(BaseR.color.solid_whitetrans_02)))

        // The recorder is bound to this fragment's lifecycle and uses the medium audio profile.
        binding.audioPlayer.recorder =
            Recorder(
                context = requireContext(),
                lifecycle = this@LeaveUserAudioFragment.lifecycle,
                audioProfile = Recorder.mediumProfile
            )

        // Returns true only when RECORD_AUDIO is already granted. Otherwise it launches the system
        // request directly when shouldShowPermissionAlert returns false, and returns false in both
        // cases.
        binding.audioPlayer.recodeAudioPermissionRequest = {
            if (this@LeaveUserAudioFragment.requireContext().hasPermission(Manifest.permission.RECORD_AUDIO)) {
                true
            } else {
                if (!AudioPermissionAlert.shouldShowPermissionAlert(
                        requireContext(),
                        permissionLauncher
                    )
                ) {
                    permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                }
                false
            }
        }

        binding.audioPlayer.onRecordCancel = onRecordCancel@{
            // Deletion happens only when the cancelled clip's URI string equals the URL of the
            // user's saved first audio; a null URI or any other clip is ignored.
            if (it == null || UserContext.current().ensureUserInfoState().value?.firstAudio()?.url != it.toString()) return@onRecordCancel
            viewModel.deleteAudio(binding.airPlaneCheck.isChecked)
        }

        // Uploads the confirmed clip with the current airplane checkbox state.
        binding.audioPlayer.onRecordConfirm = {
            viewModel.uploadAudio(it, binding.airPlaneCheck.isChecked)
        }

        // Users aged 18 or older get the airplane option shown and checked by default; when the
        // age is unknown or lower, visibility is left unchanged.
        binding.audioPlayer.onRecordDone = {
            val userAge = UserContext.current().ensureUserInfoState().value?.age()
            if (userAge != null && userAge >= 18) {
                binding.airPlaneCheck.visibility = View.VISIBLE
                binding.tvUpdateAirPlane.visibility = View.VISIBLE
                binding.airPlaneCheck.isChecked = true
                binding.checkSpace.visibility = View.VISIBLE
            }
        }

        launchInLifecycle {
            viewModel.uiState().collectLatest { state ->
                if (state.isUpdated == true) {
                    if (!state.message.isNullOrEmpty()) AppToast.showSuccessMessage(state.message)
                    else if (state.isUsingAirPlane == true) {
                        AppToast.showSuccessMessage(getString(WordingR.string.user_audio_updated_with_airplane))
                    } else {
                        AppToast.showSuccessMessage(getString(WordingR.string.user_audio_updated))
                    }
                    dismissAllowingStateLoss()
                }

                // This is the view model's own short-audio signal, shown with the same 10-second
                // wording as the local check.
                if (state.isTooShort == true) {
                    AppToast.showErrorMessage(getString(WordingR.string.user_audio_too_short, 10))
                }

                if (state.isDeleted == true) {
                    // After deletion the player is reset to no clip.
                    binding.audioPlayer.setup(null)
                    state.message?.let { AppToast.showSuccessMessage(it) }
                }

                // A null isLoading leaves the loading indicator as it is.
                state.isLoading?.let { isLoading ->
                    if (isLoading) showLoading() else dismissLoading()
                }
            }
        }
    }

    override fun setTopPadding(view: View, padding: Int) {
        // Only the top inset is applied, and only to the toolbar, keeping its other paddings; the
        // bottom inset is ignored by setBottomPadding.
        binding?.viewToolbar?.let { toolbar ->
            toolbar.setPadding(
                toolbar.paddingLeft,
                padding,
                toolbar.paddingRight,
                toolbar.paddingBottom
            )
        }
    }
}
