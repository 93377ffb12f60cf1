/*
 * Fetches a post image through Glide's disk cache, either downloading it or reusing a cached copy.
 * It points the view model's entry for this id at the local file, then detects the file's real
 * image type from its header bytes. Results are handed back through the uri and httpUriType refs.
 */
package pdb.app.profilebase.post

import android.content.Context
import android.net.Uri
import com.bumptech.glide.load.ImageHeaderParser.ImageType
import com.bumptech.glide.load.engine.DiskCacheStrategy
import java.io.FileInputStream
import kotlin.jvm.internal.Ref
import unnamed.CacheType
import unnamed.cacheType
import unnamed.ImageTypeDetector
import unnamed.PostState
import unnamed.getGlide

class LoadPostImageTask(
    private val context: Context,
    private val image: PostState,
    private val uri: Ref.ObjectRef<Uri?>,
    private val viewModel: PostResourceViewModel<*>,
    private val id: String,
    private val httpUriType: Ref.ObjectRef<ImageType?>,
) {
    fun run() {
        // get() blocks until the file is ready, so run must be called off the main thread.
        val file = context.getGlide()
            .asFile()
            .cacheType(CacheType.PostImage)
            .load(image.sourceUri)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .submit()
            .get()
        uri.element = Uri.fromFile(file)
        viewModel.updateImageStatic(id) {
            it.copy(
                uri = uri.element
            )
        }
        FileInputStream(file).use { `is` ->
            httpUriType.element = ImageTypeDetector().detect(`is`)
        }
    }
}
