package unnamed

/** The inbox hears under this name what a users span posts (UsersEvent): it lists those users in a sheet. */
typealias UserListEvent = UsersEvent
