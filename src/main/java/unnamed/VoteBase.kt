/*
 * VoteBase is another name for ContentItemBase; both denote one type.
 */
package unnamed

typealias VoteBase = ContentItemBase
