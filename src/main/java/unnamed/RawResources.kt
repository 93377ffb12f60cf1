package unnamed

import android.content.ContentResolver
import android.content.res.Resources
import android.net.Uri

object RawResources {
    /** The android.resource address of the raw resource [id], or null when [resources] hold no such id. */
    fun getUri(id: Int, resources: Resources): Uri? = runCatching {
        Uri.Builder()
            .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
            .authority(resources.getResourcePackageName(id))
            .appendPath(resources.getResourceTypeName(id))
            .appendPath(resources.getResourceEntryName(id))
            .build()
    }.getOrNull()
}
