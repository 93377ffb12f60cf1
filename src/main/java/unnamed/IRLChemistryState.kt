package unnamed

/**
 * The chemistry shown with a Connect profile.
 * Region may be omitted; mbti and chemistryValue must be passed, even as null.
 */
data class IRLChemistryState(val mbti: String?, val chemistryValue: Double?, val region: String? = null)
