/*
 * Groups the optional pieces of a chemistry card between two personalities.
 */
package unnamed

import pdb.app.repo.Personality
import pdb.app.repo.user.ChemistryMBTIIntro
import pdb.app.repo.user.CompatibilityRelation

data class ChemistryCard(
    val compatibilityRelation: CompatibilityRelation? = null,
    val chemistryMBTIIntro: ChemistryMBTIIntro? = null,
    val fourLetter: Personality? = null,
) {
    /**
     * A card with only fourLetter set counts as empty.
     */
    fun hasContent() = compatibilityRelation != null || chemistryMBTIIntro != null
}
