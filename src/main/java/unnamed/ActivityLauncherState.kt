package unnamed

/**
 * A page that opens another screen (by route) instead of drawing one.
 */
data class ActivityLauncherState(val route: String) : UiState
