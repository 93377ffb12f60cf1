package unnamed

import pdb.app.repo.Personality

/**
 * What the planet check-in shows of the user.
 */
data class ProfileState(
    val updatedTitle: String? = null,
    val cover: StateValue<String?> = StateValue(null),
    val username: StateValue<String?> = StateValue(null),
    val mbti: StateValue<Personality?> = StateValue(null),
    val planet: StateValue<PlanetType> = StateValue(PlanetType.Plant),
)
