/*
 * Posts a new RelationGuideToken on the event bus and always returns true.
 */
package pdb.app

import unnamed.EventBusPoster
import unnamed.RelationGuideToken

object ResetStatsAction : Function0<Boolean> {
    override fun invoke(): Boolean {
        EventBusPoster.post(RelationGuideToken())
        return true
    }
}
