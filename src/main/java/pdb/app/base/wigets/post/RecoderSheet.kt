/*
 * Shows a bottom sheet that hosts a RecoderView for recording one audio clip and hands the result
 * back to the caller. show() puts the audio profile into the arguments and keeps the confirm
 * callback on the instance. onViewCreated builds the content in code, attaches a Recorder bound to
 * the view lifecycle, and wires the view's confirm, cancel and permission callbacks back to the
 * sheet. The permission callback lets a tap proceed only when RECORD_AUDIO is already held;
 * otherwise it routes through AudioPermissionAlert or the launcher, whose result feeds
 * onPermissionResult.
 */
package pdb.app.base.wigets.post

import android.Manifest
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentManager

import pdb.app.base.R
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.base.ui.PDBImageView

import recorder.Recorder

import unnamed.AudioPermissionAlert
import unnamed.DensityUtils
import unnamed.RecordedAudio
import unnamed.clipToCircle
import unnamed.dpToPx
import unnamed.getColorCompat
import unnamed.hasPermission
import unnamed.toColorStateList

class RecoderSheet : BaseBottomSheetDialogFragment() {

    /**
     * Set by show() and kept only on the instance, not in the arguments, so a sheet the system
     * recreates has it null and a confirm then reaches nobody; cleared in onDestroyView.
     */
    private var onRecordConfirm: ((RecordedAudio) -> Unit)? = null

    /**
     * Registered as a field initializer so it happens while the fragment is being created, which
     * the Activity Result API requires.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
        ::onPermissionResult
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // An empty container; all content is added in onViewCreated.
        return FrameLayout(requireContext())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onRecordConfirm = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setBackgroundResource(R.drawable.bg_sheet)
        // Smart cast for the addView and getChildAt calls below; it holds because onCreateView
        // always returns a FrameLayout.
        view as FrameLayout

        // Added first, so it is child 0, which the lookup further down relies on; the 30dp top
        // margin offsets it from the top of the sheet.
        RecoderView(requireContext()).also {
            view.addView(
                it,
                FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                    topMargin = DensityUtils.toPx(30)
                }
            )
        }

        // Round 30dp close button added second, so it draws above the recorder view, pinned to the
        // top end corner with equal 16dp top and end margins; a click dismisses without invoking
        // any callback.
        PDBImageView(requireContext()).apply {
            setBackgroundColor(this@RecoderSheet.getColorCompat(R.color.bg_01))
            imageTintList = this@RecoderSheet.getColorCompat(R.color.gray_04).toColorStateList()
            clipToCircle()
            setPadding(DensityUtils.toPx(3), paddingTop, paddingRight, paddingBottom)
            setImageResource(R.drawable.ic_close_24)
            adjustViewBounds = true
            scaleType = ImageView.ScaleType.FIT_XY
            setOnClickListener(::onCancelClick)
            view.addView(
                this,
                FrameLayout.LayoutParams(
                    DensityUtils.toPx(30),
                    DensityUtils.toPx(30),
                ).apply {
                    topMargin = DensityUtils.toPx(16)
                    marginEnd = topMargin
                    gravity = Gravity.END
                }
            )
        }
        // The key must match the one written in show(); the !! crashes the sheet if it is created
        // without those arguments.
        val profile = requireArguments().getParcelable<Recorder.AudioProfile>("audioProfile")!!
        view.getChildAt(0).let { it as RecoderView }.let {
            // The Recorder is tied to the view lifecycle, so a new one is made each time the view
            // is created.
            it.recorder = Recorder(
                requireContext(),
                viewLifecycleOwner.lifecycle,
                audioProfile = profile
            )
            // Forwards the clip, then clears the view's own callback so a second confirm before
            // the dismissal completes does nothing.
            it.onRecordConfirm = { record ->
                onRecordConfirm?.invoke(record)
                it.onRecordConfirm = null
                dismissAllowingStateLoss()
            }
            it.onRecordCancel = {
                dismissAllowingStateLoss()
            }
            // Returns whether this tap may proceed; RecoderView ignores the tap on anything but
            // true, so after a grant the user has to tap again.
            it.recodeAudioPermissionRequest = {
                when {
                    requireContext().hasPermission(Manifest.permission.RECORD_AUDIO) -> {
                        true
                    }
                    // When this returns true the helper has taken over with the launcher it was
                    // given, so no direct launch happens here.
                    AudioPermissionAlert.shouldShowPermissionAlert(requireContext(), permissionLauncher) -> {
                        false
                    }
                    else -> {
                        permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                        false
                    }
                }
            }
        }
    }

    private fun onCancelClick(view: View) {
        dismissAllowingStateLoss()
    }

    /**
     * A denial shows the permission alert again through the same launcher; in either case the
     * request is recorded with AudioPermissionAlert.
     */
    private fun onPermissionResult(isGranted: Boolean) {
        if (!isGranted) {
            requestRecordPermission()
        }
        AudioPermissionAlert.markAudioPermissionRequested()
    }

    private fun requestRecordPermission() {
        // The result can arrive after the fragment is detached, when context is null, and then
        // nothing is shown.
        val context = context ?: return
        AudioPermissionAlert.showPermissionAlert(context, null, permissionLauncher)
    }

    companion object {
        /**
         * The tag is the FragmentManager tag for the sheet; the profile defaults to
         * Recorder.mediumProfile.
         */
        fun show(
            fm: FragmentManager,
            onRecordConfirm: (RecordedAudio) -> Unit,
            audioProfile: Recorder.AudioProfile = Recorder.mediumProfile
        ) {
            RecoderSheet().apply {
                arguments = Bundle().apply {
                    putParcelable("audioProfile", audioProfile)
                }
                this.onRecordConfirm = onRecordConfirm
                show(fm, "AudioRecoder")
            }
        }
    }
}
