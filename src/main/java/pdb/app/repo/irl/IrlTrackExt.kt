package pdb.app.repo.irl

import pdb.app.repo.deezer.DeezerItem

/** This item as the track of an IRL story (see IrlTrackKt). */
fun DeezerItem.toIRLTrack(): IRLTrack = IrlTrackKt.toIRLTrack(this)

/** Plays [item] (paused: loaded without starting); no item or no URL stops the player (see IrlTrackKt). */
fun playTrack(item: DeezerItem?, paused: Boolean) = IrlTrackKt.playTrack(item, paused)

/** Loads this track into the player without starting it; nothing without a URL. */
fun DeezerItem?.preloadAudio() {
    if (!this?.url.isNullOrEmpty()) IrlTrackKt.playTrack(this, true)
}

/** Same as [preloadAudio]. */
fun DeezerItem?.preload() = preloadAudio()
