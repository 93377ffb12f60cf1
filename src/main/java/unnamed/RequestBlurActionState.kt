/*
 * Holds an icon, title, subtitle and ad-action flags. The ad action starts hidden with
 * LoadState.NONE.
 */
package unnamed

data class RequestBlurActionState(
    val icon: Any,
    val title: String,
    val subtitle: String,
    val enableAdAction: Boolean,
    val showADAction: Boolean = false,
    val adActionLoadState: LoadState = LoadState.NONE
)
