package unnamed

/** A system message of a chat, as the chat's list holds it. */
typealias SimpleContentModel = MessageComponents.SimpleContentModel

/** The action button under a system message. */
typealias ActionModel = MessageComponents.ActionModel
