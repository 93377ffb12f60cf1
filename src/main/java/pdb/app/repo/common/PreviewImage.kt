package pdb.app.repo.common

import android.os.Parcelable
import unnamed.PreviewImageChecks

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

    /** A GIF or WebP may play, so it is shown from the original instead of a still thumbnail. */
    fun isAnimated(): Boolean = PreviewImageChecks.isAnimated(this)
}
