/*
 * Voice click: on the own profile, opens the voice message editor when editing is allowed; on any
 * profile, tracks a click while audio plays.
 */
package pdb.app.user

import pdb.app.user.audio.LeaveUserAudioFragment

import unnamed.trackEvent

class VoiceClickAction(
    private val isMe: Boolean,
    private val fragment: UserProfileFragment
) : () -> Unit {

    override fun invoke() {
        if (isMe) {
            val userInfo = fragment.userContext.ensureUserInfoState().value
            if (userInfo?.canEditVoiceMessage == true) {
                LeaveUserAudioFragment().show(fragment.parentFragmentManager, "LeaveUserAudioFragment")
            }
        }
        // This check runs for own and other profiles alike, after any editor is shown.
        if (fragment.binding.userAudioView.isPlaying) {
            trackEvent("voiceClick")
        }
    }
}
