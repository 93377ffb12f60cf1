package pdb.app.user.irl.soul

import androidx.compose.runtime.MutableIntState
import pdb.app.repo.connect.BubbleItem
import unnamed.SoulScreenState

// Picks the plant at the current index, falling back to the first one.
internal class PlantBubbleProvider(
    private val state: SoulScreenState,
    private val plantIndex: MutableIntState,
) : () -> BubbleItem {
    /**
     * An out-of-range index falls back to the first plant; an empty list makes first() throw
     * NoSuchElementException.
     */
    override fun invoke(): BubbleItem {
        return state.plants
            .getOrNull(plantIndex.intValue)
            ?: state.plants.first()
    }
}
