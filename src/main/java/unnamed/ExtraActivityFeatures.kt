package unnamed

/**
 * Marker of activities with extra features (LoginActivity); it declares no members.
 */
interface ExtraActivityFeatures
