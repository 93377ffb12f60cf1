/*
 * Provides AppEnv.flagPair() fresh on each call; App passes it to LocationTracker.start.
 */
package pdb.app

import unnamed.AppEnv

object FortuneFlagProvider : () -> Pair<*, *> {
    override fun invoke(): Pair<*, *> {
        return AppEnv.flagPair()
    }

}
