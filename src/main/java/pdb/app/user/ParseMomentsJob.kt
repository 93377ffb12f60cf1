/*
 * Runs parseTarget on each moment in turn and returns the same list, or the thrown exception as a
 * failure.
 */
package pdb.app.user

import pdb.app.repo.user.Moment

internal fun parseMomentsJob(newMoments: List<Moment>): Result<List<Moment>> {
    return runCatching {
        newMoments.forEach {
            it.parseTarget()
        }
        return@runCatching newMoments
    }
}
