/*
 * Loads a URI as a bitmap through the Glide wrapper, with story caching and a width-based story
 * transform, at the requested size.
 */
package pdb.app.user

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Size
import unnamed.CacheType
import unnamed.cacheType
import unnamed.GlideHolder
import unnamed.StoryImageTransform

class LoadStoryBitmapCoroutine(private val context: Context, private val uri: Uri, private val size: Size) {

    suspend fun run(): Bitmap {
        return GlideHolder.with(context).asBitmap().load(uri).cacheType(CacheType.Story)
            .transform(StoryImageTransform(width = size.width))
            .submit(size.width, size.height).get()
    }

}
