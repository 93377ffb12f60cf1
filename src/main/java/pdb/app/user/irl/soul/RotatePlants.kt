/*
 * Suspends forever, rotating the plant index until the calling coroutine is cancelled.
 */
package pdb.app.user.irl.soul

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import unnamed.SoulScreenState

// Advances the plant index every five seconds, wrapping around at the end.
internal suspend fun CoroutineScope.rotatePlants(
    state: SoulScreenState,
    plantIndex: MutableIntState,
) {
    if (!isActive) return
    // The first delay comes before the loop, so the starting plant stays on screen for a full five
    // seconds.
    delay(5 * 1000)
    while (true) {
        // With 3 plants, index 2 becomes 3, and since 3 >= size it wraps to 0. If the list is
        // empty, the index stays 0.
        val index = 1 + plantIndex.intValue
        plantIndex.intValue =
            if (index >= state.plants.size) 0 else index
        if (!isActive) return
        delay(5 * 1000)
    }
}
