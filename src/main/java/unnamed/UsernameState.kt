/*
 * Name with optional colored labels; each instance without an explicit id calls randomId() anew.
 */
package unnamed

data class UsernameState(
    val id: String = randomId(),
    val name: String,
    val labels: List<ColoredText>? = null
)
