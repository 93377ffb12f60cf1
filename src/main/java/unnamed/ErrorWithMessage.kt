/*
 * Chat exception subtype that carries only a message.
 */
package unnamed

class ErrorWithMessage(message: String) : ChatException(message)
