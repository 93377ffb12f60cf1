/*
 * Rewrites copyFile's EXIF after re-encoding. It restores the recorded size and orientation,
 * blanks the camera make and model, clears the date tags and sets the location to 0,0. Any failure
 * is caught by runCatching and returned as a Result instead of being thrown.
 */
package pdb.app.profilebase.post

import androidx.exifinterface.media.ExifInterface
import java.io.File
import kotlin.jvm.internal.Ref

class WriteExifTask(
    private val copyFile: File,
    private val newWidth: Ref.ObjectRef<Int?>,
    private val exifOrientation: Ref.ObjectRef<String?>,
    private val newHeight: Ref.ObjectRef<Int?>,
){
    fun run() = kotlin.runCatching {
        val ei = ExifInterface(copyFile)
        // Neither size tag is written unless a width was recorded.
        newWidth.element?.also {
            ei.setAttribute(
                ExifInterface.TAG_IMAGE_WIDTH,
                it.toString()
            )
            ei.setAttribute(
                ExifInterface.TAG_IMAGE_LENGTH,
                newHeight.element.toString()
            )
        }
        exifOrientation.element?.also {
            ei.setAttribute(
                ExifInterface.TAG_ORIENTATION,
                it
            )
        }
        ei.setAttribute(
            ExifInterface.TAG_MODEL,
            ""
        )
        ei.setAttribute(
            ExifInterface.TAG_DATETIME,
            null
        )
        ei.setAttribute(
            ExifInterface.TAG_DATETIME_ORIGINAL,
            null
        )
        ei.setAttribute(
            ExifInterface.TAG_DATETIME_DIGITIZED,
            null
        )
        ei.setAttribute(
            ExifInterface.TAG_MAKE,
            ""
        )
        ei.setLatLong(0.0, 0.0)
        // None of the changes above reach the file until saveAttributes rewrites it.
        ei.saveAttributes()
    }
}
