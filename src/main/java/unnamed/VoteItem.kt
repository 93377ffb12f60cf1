/*
 * VoteItem is another name for PDBPageVoteItem; both denote one type.
 */
package unnamed

typealias VoteItem = PDBPageVoteItem
