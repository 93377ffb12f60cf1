// Stand-in for the Stream Chat SDK's notification avatar builders
// (io.getstream.chat.android.client.notifications.handler.UserIconBuilder and DefaultUserIconBuilder;
// the SDK is not served). The default draws the user's initials on a colored circle.
package io.getstream.chat.android.client.notifications.handler

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.core.graphics.drawable.IconCompat
import io.getstream.chat.android.models.User

interface UserIconBuilder {
    suspend fun buildIcon(user: User): IconCompat?
}

class DefaultUserIconBuilder(private val context: Context) : UserIconBuilder {
    /**
     * Ignores user.image and always draws initials on a hued circle, unlike the SDK's default
     * builder, which loads the user's avatar image from its URL and gives null when none loads.
     */
    override suspend fun buildIcon(user: User): IconCompat? {
        val size = (48 * context.resources.displayMetrics.density).toInt().coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val hue = ((user.id.hashCode() % 360) + 360) % 360
        val circle = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.HSVToColor(floatArrayOf(hue.toFloat(), 0.45f, 0.85f)) }
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, circle)
        val initials = user.name.ifEmpty { user.id }.split(' ').filter { it.isNotEmpty() }.take(2)
            .joinToString("") { it.first().uppercase() }
        val text = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = size * 0.4f
            textAlign = Paint.Align.CENTER
        }
        canvas.drawText(initials, size / 2f, size / 2f - (text.descent() + text.ascent()) / 2, text)
        return IconCompat.createWithBitmap(bitmap)
    }
}
