package unnamed

import pdb.app.repo.Personality

/**
 * Builds the user's four-letter personality from a picked planet.
 */
object PersonalityFactory {
    fun create(id: String, personality: String): Personality =
        Personality(id = id, personality = personality, system = "Four Letter", systemID = "")
}
