/*
 * Carries an optional list of interest strings, null unless given.
 */
package unnamed

data class HobbiesCard(
    val interests: List<String>? = null
)
