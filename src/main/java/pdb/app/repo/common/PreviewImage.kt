package pdb.app.repo.common

import android.os.Parcelable

/** An image the full-screen preview can show: its thumbnail, original and size. */
interface PreviewImage : Parcelable {
    val thumbUrl: String?
    val originUrl: String
    val whRatio: Float
    val width: Int
    val height: Int

    /** The image's content type, e.g. "image/gif". */
    val type: String
    val isGiphy: Boolean

    /** A GIF (or a Giphy item) plays, so it is shown from the original instead of a still thumbnail. */
    fun isAnimated(): Boolean = isGiphy || type.contains("gif", ignoreCase = true)
}
