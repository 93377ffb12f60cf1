/*
 * Holds displayed text as a RecommendedProfile, with the view type defaulting to Int.MAX_VALUE.
 */
package unnamed

data class LabelCell(val content: CharSequence, override val viewHolderType: Int = Int.MAX_VALUE) : RecommendedProfile
