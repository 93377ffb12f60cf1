package unnamed

import pdb.app.repo.award.Award

/**
 * A list item that shows the awards it received and takes a new one in place.
 */
interface AwardItem {
    fun id(): String

    fun appendAward(award: Award)
}

/**
 * The content [id] received [award].
 */
data class AwardedEvent(val id: String, val award: Award) : BusEvent {
    fun id(): String = id

    fun award(): Award = award
}
