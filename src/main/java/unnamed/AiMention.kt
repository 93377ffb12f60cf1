/*
 * Mentions of an AI friend use the AIFriendItem type under another name.
 */
package unnamed

typealias AiMention = AIFriendItem
