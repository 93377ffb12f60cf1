/*
 * Marks the end of a list; its default id is the fixed string "NoMoreItem".
 */
package unnamed

data class NoMoreItem(override val id: String = "NoMoreItem", val imageModel: Any?, val needTravelBack: Boolean = false) : Identifiable
