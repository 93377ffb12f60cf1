package pdb.app.fundation.ai

/**
 * The AI friend list entry of the server, under the name the profile code uses.
 */
typealias AIFriendAPIModel = pdb.app.repo.ai.AIFriendAPIModel
