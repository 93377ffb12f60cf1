package pdb.app.repo.ai

import pdb.app.repo.Personality

/**
 * Stateless singleton, so one shared instance serves every join: each personality gives its name.
 */
object PersonalitySeparator : (Personality) -> CharSequence {
    override fun invoke(it: Personality) = it.personality
}
