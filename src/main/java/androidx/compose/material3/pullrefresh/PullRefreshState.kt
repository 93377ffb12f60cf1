package androidx.compose.material3.pullrefresh

import androidx.compose.animation.core.animate
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * State of a pull-to-refresh gesture: how far the content was pulled (position, in px) and how
 * close that is to starting a refresh (progress, 1 at the threshold). Releasing past the threshold
 * calls onRefresh; while refreshing, the indicator rests at refreshingOffset.
 * (The app's own pull-to-refresh, kept in the package its callers import it from.)
 */
class PullRefreshState internal constructor(
    private val animationScope: CoroutineScope,
    private val onRefreshState: State<() -> Unit>,
    refreshingOffset: Float,
    threshold: Float,
) {
    internal var refreshingOffset: Float = refreshingOffset
    internal var threshold: Float = threshold

    private var refreshing = false
    private var distancePulled by mutableFloatStateOf(0f)
    private var animatedPosition by mutableFloatStateOf(0f)
    private var animation: Job? = null

    /** How far the pull has gone relative to the threshold; above 1 once past it. */
    val progress: Float
        get() = adjustedDistancePulled / threshold

    /** The indicator's offset from the top, in px. */
    val position: Float
        get() = animatedPosition

    internal val isRefreshing: Boolean
        get() = refreshing

    /** Half the drag distance, so the content resists the finger. */
    private val adjustedDistancePulled: Float
        get() = distancePulled * DRAG_MULTIPLIER

    /**
     * Takes up to pullDelta px of a vertical drag; returns what it used.
     */
    internal fun onPull(pullDelta: Float): Float {
        if (refreshing) return 0f
        val newDistance = max(distancePulled + pullDelta, 0f)
        val consumed = newDistance - distancePulled
        distancePulled = newDistance
        animation?.cancel()
        animatedPosition = resisted(adjustedDistancePulled)
        return consumed
    }

    /**
     * The finger lifted with velocity (px/s); returns the velocity it used.
     */
    internal fun onRelease(velocity: Float): Float {
        if (refreshing) return 0f
        if (adjustedDistancePulled > threshold) {
            onRefreshState.value()
        }
        animateTo(0f)
        val consumed = when {
            distancePulled == 0f -> 0f
            velocity < 0f -> 0f
            else -> velocity
        }
        distancePulled = 0f
        return consumed
    }

    internal fun setRefreshing(value: Boolean) {
        if (refreshing == value) return
        refreshing = value
        distancePulled = 0f
        animateTo(if (value) refreshingOffset else 0f)
    }

    /**
     * Past the threshold the offset grows ever more slowly, to at most twice the threshold.
     */
    private fun resisted(distance: Float): Float {
        if (distance <= threshold) return distance
        val overshoot = min(distance - threshold, threshold * 2) / (threshold * 2)
        val eased = overshoot - overshoot * overshoot / 4
        return threshold + eased * threshold
    }

    private fun animateTo(target: Float) {
        animation?.cancel()
        val from = animatedPosition
        animation = animationScope.launch {
            animate(initialValue = from, targetValue = target) { value, _ ->
                animatedPosition = value
            }
        }
    }

    private companion object {
        const val DRAG_MULTIPLIER = 0.5f
    }
}

/**
 * A PullRefreshState kept across recompositions; refreshing is the caller's current flag.
 */
@Composable
fun rememberPullRefreshState(
    refreshing: Boolean,
    onRefresh: () -> Unit,
    refreshThreshold: Dp = PullRefreshDefaults.RefreshThreshold,
    refreshingOffset: Dp = PullRefreshDefaults.RefreshingOffset,
): PullRefreshState {
    require(refreshThreshold > 0.dp) { "The refresh trigger must be greater than zero!" }
    val scope = rememberCoroutineScope()
    val onRefreshState = rememberUpdatedState(onRefresh)
    val density = LocalDensity.current
    val thresholdPx = with(density) { refreshThreshold.toPx() }
    val refreshingOffsetPx = with(density) { refreshingOffset.toPx() }
    val state = remember(scope) {
        PullRefreshState(scope, onRefreshState, refreshingOffsetPx, thresholdPx)
    }
    SideEffect {
        state.threshold = thresholdPx
        state.refreshingOffset = refreshingOffsetPx
        state.setRefreshing(refreshing)
    }
    return state
}

object PullRefreshDefaults {
    /** How far the content must be pulled (after resistance) to start a refresh. */
    val RefreshThreshold = 80.dp

    /** Where the indicator rests while refreshing. */
    val RefreshingOffset = 56.dp
}
