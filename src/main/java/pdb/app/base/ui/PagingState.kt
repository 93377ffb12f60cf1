package pdb.app.base.ui

/**
 * One page of a paged list and its load state; the same class as PagingState2.
 */
typealias PagingState = PagingState2
