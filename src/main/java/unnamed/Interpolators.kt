package unnamed

import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import androidx.core.view.animation.PathInterpolatorCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator

/**
 * The easing curves the app's view animations share.
 */
object Interpolators {

    /** Material standard easing (fast out, slow in). */
    @JvmStatic
    val standard: Interpolator = FastOutSlowInInterpolator()

    private val linear: Interpolator = LinearInterpolator()

    private val scale: Interpolator = PathInterpolatorCompat.create(0.34f, 1.56f, 0.64f, 1f)

    private val enter: Interpolator = LinearOutSlowInInterpolator()

    @JvmStatic
    fun standard(): Interpolator = standard

    @JvmStatic
    fun defaultInterpolator(): Interpolator = standard

    @JvmStatic
    fun linear(): Interpolator = linear

    /** Overshoots a little before settling, for pop-in scale animations. */
    @JvmStatic
    fun scaleInterpolator(): Interpolator = scale

    @JvmStatic
    fun enterInterpolator(): Interpolator = enter

    object Instance {
        val interpolator: Interpolator
            get() = standard
    }
}
