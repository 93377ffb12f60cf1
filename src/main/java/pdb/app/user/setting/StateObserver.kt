package pdb.app.user.setting

import androidx.core.view.isVisible
import pdb.app.repo.irl.IRLTrack
import unnamed.ProfileCardItem

/** Shows the settings page's state: my story cards and the music of my stories. */
@Suppress("UNCHECKED_CAST")
internal fun StateObserver(fragment: UserProfileSettingFragment): suspend (UserProfileSettingViewModel.UiState) -> Unit = { state ->
    (state.stories.result as? List<ProfileCardItem>)?.let { fragment.cardAdapter.replaceAll(it) }
    val track = state.irlTrack.result as? IRLTrack
    val binding = fragment.binding
    binding.irlMusicAction.isVisible = track != null
    binding.irlMusicFalseAction.isVisible = track == null
    if (track != null) binding.irlMusicAction.setValueText("${track.title} - ${track.artistName}")
}
