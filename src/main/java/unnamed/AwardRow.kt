package unnamed

import pdb.app.repo.award.Award

/**
 * One page of the award picker: up to eight awards.
 */
data class AwardRow(val awards: List<Award>) {
    val items: List<Award> get() = awards
}
