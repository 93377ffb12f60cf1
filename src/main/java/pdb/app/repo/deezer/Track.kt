/*
 * Models one track parsed from JSON and exposes it through DeezerItem, where the artist name,
 * title, cover and url are recomputed from its fields on every read.
 */
package pdb.app.repo.deezer

import androidx.annotation.Keep

@Keep
data class Track(
    val album: Album?,
    val artist: Artist?,
    val duration: Int,
    val explicit_content_cover: Int,
    val explicit_content_lyrics: Int,
    val explicit_lyrics: Boolean,
    override val id: String,
    val link: String,
    val md5_image: String,
    val position: Int,
    val preview: String,
    val rank: Int,
    val title: String,
    val title_short: String,
    val title_version: String,
    val type: String
) : DeezerItem {
    /**
     * Yields null when the artist is absent.
     */
    override val artistName: String?
        get() = artist?.name

    override val musicName: String
        get() = title

    // Prefers the medium-sized cover and falls back to the default one
    override val cover: String?
        get() = album?.cover_medium
            ?: album?.cover

    /**
     * Returns the preview field, so callers receive the preview rather than link.
     */
    override val url: String
        get() = preview
}
