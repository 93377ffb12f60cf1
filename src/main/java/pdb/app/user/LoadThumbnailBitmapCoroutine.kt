package pdb.app.user

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Size
import unnamed.BlurCircleTransformation
import unnamed.BlurOptions
import unnamed.CacheType
import unnamed.GlideHolder

class LoadThumbnailBitmapCoroutine(private val context: Context, private val uri: Uri, private val size: Size) {

    suspend fun run(): Bitmap {
        // Same Story cache as the full image, but size is set before and after a non-circular blur
        // with sampling 10.
        return GlideHolder.with(context).h().M0(uri).cacheType(CacheType.Story)
            .c0(size.width, size.height)
            .s0(
                BlurCircleTransformation(sampling = 10, circular = false, options = BlurOptions.of(true))
            )
            .W0(size.width, size.height).get()
    }

}
