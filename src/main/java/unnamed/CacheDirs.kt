package unnamed

import android.content.Context
import java.io.File

object CacheDirs {

    /** The folder of an image disk cache inside the app's cache directory. */
    @JvmStatic
    fun getCacheDir(type: CacheType, context: Context): File = File(context.cacheDir, type.dirName)
}
