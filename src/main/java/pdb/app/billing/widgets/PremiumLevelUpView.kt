/*
 * Shows a cycling avatar from a list of image URLs, hosted in a classic view through
 * WrapperComposeView. Callers set leaveUpUsers.value, and a coroutine loop tied to Content picks a
 * random entry from the current list every three seconds. Each change slides the new image up from
 * below while the old one slides up and fades out.
 */
package pdb.app.billing.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import coil.compose.AsyncImage
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive
import pdb.app.compose.WrapperComposeView

class PremiumLevelUpView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0,
) : WrapperComposeView(context, attributeSet, style) {
    /**
     * Read only through .value on each tick, never collected, so a new list takes effect at the
     * next three-second tick rather than at once.
     */
    val leaveUpUsers = MutableStateFlow<List<String>>(emptyList())

    @Composable
    override fun Content() {
        var imageUrl by remember { mutableStateOf<String?>(null) }
        // Every 3 seconds, show a random entry of leaveUpUsers
        LaunchedEffect("leaveUpLoop") {
            if (!isActive) return@LaunchedEffect
            delay(3000L)
            // The first pick comes only after the first delay, so nothing is drawn for the first
            // three seconds; an empty list yields null.
            imageUrl = leaveUpUsers.value.randomOrNull()
            while (isActive) {
                delay(3000L)
                imageUrl = leaveUpUsers.value.randomOrNull()
            }
        }
        // A null imageUrl returns from Content before AnimatedContent, so nothing is shown; the
        // effect above was already called and keeps running.
        AnimatedContent(
            targetState = imageUrl ?: return,
            transitionSpec = {
                slideInVertically { it } + fadeIn() togetherWith slideOutVertically { -it } + fadeOut() using SizeTransform(clip = false)
            },
            content = {
                AsyncImage(it, null)
            },
        )
    }
}
