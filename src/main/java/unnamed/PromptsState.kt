/*
 * Pairs prompt list items with their load state, both empty by default.
 */
package unnamed

data class PromptsState(
    val prompts: List<AdapterItem> = listOf(),
    val state: LoadState = LoadState.NONE,
)
