// Stand-in for the Stream Chat SDK's
// io.getstream.chat.android.ui.common.notifications.StreamCoilUserIconBuilder (the SDK is not
// served): loads the user's image with Coil as a circle; without an image it falls back to the
// default initials icon.
package io.getstream.chat.android.ui.common.notifications

import android.content.Context
import androidx.core.graphics.drawable.IconCompat
import androidx.core.graphics.drawable.toBitmap
import coil.imageLoader
import coil.request.ImageRequest
import coil.request.SuccessResult
import coil.transform.CircleCropTransformation
import io.getstream.chat.android.client.notifications.handler.DefaultUserIconBuilder
import io.getstream.chat.android.client.notifications.handler.UserIconBuilder
import io.getstream.chat.android.models.User

class StreamCoilUserIconBuilder(private val context: Context) : UserIconBuilder {
    override suspend fun buildIcon(user: User): IconCompat? {
        if (user.image.isNotEmpty()) {
            val size = (48 * context.resources.displayMetrics.density).toInt().coerceAtLeast(1)
            val request = ImageRequest.Builder(context)
                .data(user.image)
                .size(size)
                .transformations(CircleCropTransformation())
                .allowHardware(false)
                .build()
            val result = runCatching { context.imageLoader.execute(request) }.getOrNull()
            if (result is SuccessResult) return IconCompat.createWithBitmap(result.drawable.toBitmap())
        }
        return DefaultUserIconBuilder(context).buildIcon(user)
    }
}
