package unnamed

/** The chemistry shown with a Connect profile; the same state as [IRLChemistryState]. */
typealias IrlChemistryState = IRLChemistryState
