/*
 * Loads a URI as a blurred, non-circular thumbnail bitmap at a fixed size, using the same story
 * cache type as the full story load.
 */
package pdb.app.user

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Size
import unnamed.BlurCircleTransformation
import unnamed.CacheType
import unnamed.cacheType
import unnamed.GlideHolder

class LoadThumbnailBitmapCoroutine(private val context: Context, private val uri: Uri, private val size: Size) {

    suspend fun run(): Bitmap {
        return GlideHolder.with(context).asBitmap().load(uri).cacheType(CacheType.Story)
            .override(size.width, size.height)
            .transform(
                BlurCircleTransformation(sampling = 10, circular = false, preDownsample = true)
            )
            .submit(size.width, size.height).get()
    }

}
