package pdb.app.fundation.ai

/**
 * An entry of a profile's AI friend list (an AI friend or the add cell), under the name the profile code uses.
 */
typealias AIFriendAPIModel = unnamed.ListItem
