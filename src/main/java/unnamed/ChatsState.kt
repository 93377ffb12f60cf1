package unnamed

/** Chats of the chats tab with how they show (blurred, region, gender). */
typealias ChatsState = HomeChatsTabState
