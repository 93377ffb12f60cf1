/*
 * Holds a list of profiles for a view holder of type 2 by default.
 */
package unnamed

data class TopProfiles( val profiles: List<Any>,  override val viewHolderType: Int = 2) :
    RecommendedProfile
