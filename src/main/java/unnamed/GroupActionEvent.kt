package unnamed

/**
 * An action ([action], for example pin or hide) was taken on item [itemId] of kind [groupType].
 */
data class GroupActionEvent(
    val groupType: GroupType,
    val itemId: String,
    val action: String,
) : BusEvent {
    fun groupType(): GroupType = groupType
}
