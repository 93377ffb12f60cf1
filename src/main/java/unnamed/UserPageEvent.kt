package unnamed

/** Something about the page of kind [type] with this [id] changed (for a user: an award was received). */
data class UserPageEvent(val type: UserSettingPage, val id: String) : BusEvent
