package unnamed

import android.content.ContentResolver
import android.content.res.Resources

/** An activity type or display name as a title: first letter upper-case ("community" -> "Community"). */
fun String.toDisplayTitle(): String = replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }

/** The android.resource URI of this drawable id; null for 0 (no such drawable). */
fun Int.drawableUri(resources: Resources): String? {
    if (this == 0) return null
    return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + resources.getResourcePackageName(this) + "/" +
        resources.getResourceTypeName(this) + "/" + resources.getResourceEntryName(this)
}
