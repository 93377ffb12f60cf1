package unnamed

/** One interest shown on a profile: its tag [id], the text shown, and whether it is shared with the viewer. */
data class InterestTag(val id: String, val content: String, val isSelected: Boolean)
