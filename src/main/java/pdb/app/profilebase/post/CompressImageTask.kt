/*
 * Writes a post image into the given output stream, scaling it down when it is large. For PNG or
 * JPEG sources it reads the EXIF size and orientation first. If both sides exceed 2000, it decodes
 * with a sample size and re-encodes at quality 85 in the source's format. Any other type, a
 * smaller image, or a failure in either stage falls back to copying the source bytes unchanged.
 * Orientation and the new size are left in the shared refs, which match the ones WriteExifTask
 * reads.
 */
package pdb.app.profilebase.post

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.exifinterface.media.ExifInterface
import com.bumptech.glide.load.ImageHeaderParser.ImageType
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlin.jvm.internal.Ref
import kotlin.math.ceil
import kotlin.math.min
import unnamed.Logger3
import unnamed.PostState
import unnamed.StreamCopier

class CompressImageTask(
    private val type: ImageType,
    private val context: Context,
    private val image: PostState,
    private val exifOrientation: Ref.ObjectRef<String?>,
    private val os: FileOutputStream,
    private val newWidth: Ref.ObjectRef<Int?>,
    private val newHeight: Ref.ObjectRef<Int?>,
    private val copyFile: File,
) {
    fun run(): Long? {
        val isImagePngOrJpeg = type == ImageType.PNG ||
                type == ImageType.PNG_A ||
                type == ImageType.JPEG

        if (isImagePngOrJpeg) {
            context.contentResolver.openInputStream(image.sourceUri)?.use {
                @Suppress("BlockingMethodInNonBlockingContext")
                runCatching {
                    val ei = ExifInterface(it)
                    // Orientation is stored before the scaling decision, so it is captured for
                    // every PNG or JPEG whose EXIF parses.
                    exifOrientation.element = ei.getAttribute(ExifInterface.TAG_ORIENTATION)
                    val width = ei.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0)
                    val height = ei.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0)
                    val maxSize = 2000F

                    // Scaling happens only when both sides exceed 2000. For example, 4000x3000
                    // gives min(2.0, 1.5) = 1.5, while 4000x1500 gives null and takes the plain
                    // copy path.
                    val scaleFactor = if (width > maxSize && height > maxSize) {
                        min(width / maxSize, height / maxSize)
                    } else null
                    scaleFactor
                }.onFailure { t ->
                    Logger3.error("PostDecodeOption", t)
                }.getOrNull()
            }?.let { scaleFactor ->
                context.contentResolver.openInputStream(image.sourceUri)?.use {
                    @Suppress("BlockingMethodInNonBlockingContext")
                    runCatching {
                        val options = BitmapFactory.Options()
                        options.inJustDecodeBounds = false
                        // A factor of 1.5 rounds up to a sample size of 2, and coerceAtLeast keeps
                        // the size at least 1.
                        options.inSampleSize = ceil(scaleFactor).toInt().coerceAtLeast(1)
                        val compressedBitmap = BitmapFactory.decodeStream(it, null, options)
                            ?: return@runCatching null
                        val bytes = ByteArrayOutputStream()
                        val compressFormat = when (type) {
                            ImageType.PNG, ImageType.PNG_A -> Bitmap.CompressFormat.PNG
                            else -> Bitmap.CompressFormat.JPEG
                        }
                        compressedBitmap.compress(compressFormat, 85, bytes)
                        os.write(bytes.toByteArray())
                        os.flush()
                        newWidth.element = compressedBitmap.width
                        newHeight.element = compressedBitmap.height
                        // The result is copyFile's length, not the count of bytes written here. A
                        // null from any step in this block falls through to the raw copy below.
                        copyFile.length()
                    }.onFailure {
                        Logger3.error("PostCompress", it)
                    }.getOrNull()
                }
            }?.let { return it }
        }
        return context.contentResolver.openInputStream(image.sourceUri)?.use {
            StreamCopier.copy(it, os)
        }
    }
}
