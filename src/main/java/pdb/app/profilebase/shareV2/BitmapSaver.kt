/*
 * Writes the held bitmap into the given file as a PNG at quality 100, replacing what the file
 * held.
 */
package pdb.app.profilebase.shareV2

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineScope

class BitmapSaver(private val file: File, private val bitmapImage: Bitmap) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // use closes the stream even if compress throws.
        FileOutputStream(file).use { out ->
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.flush()
        }
    }
}
