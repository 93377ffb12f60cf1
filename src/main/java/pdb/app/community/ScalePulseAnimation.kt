/*
 * Grows an animatable scale to 1.5 in three 1600 ms runs, each restarting from the value scale
 * held at the call.
 */
package pdb.app.community

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.repeatable
import androidx.compose.animation.core.tween

internal suspend fun scalePulseAnimation(scale: Animatable<Float, AnimationVector1D>) {
    val animationSpec = repeatable<Float>(
        iterations = 3,
        animation = tween(durationMillis = 1600),
        repeatMode = RepeatMode.Restart
    )
    // Suspends about 4.8 seconds until the last run ends.
    scale.animateTo(1.5f, animationSpec)
}
