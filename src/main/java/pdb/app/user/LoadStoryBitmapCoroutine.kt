package pdb.app.user

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Size
import unnamed.CacheType
import unnamed.GlideHolder
import unnamed.StoryImageTransform

class LoadStoryBitmapCoroutine(private val context: Context, private val uri: Uri, private val size: Size) {

    suspend fun run(): Bitmap {
        // Uses the Story cache, and size.width feeds both the transform and the final size.
        return GlideHolder.with(context).h().M0(uri).cacheType(CacheType.Story)
            .s0(StoryImageTransform(width = size.width))
            .W0(size.width, size.height).get()
    }

}
