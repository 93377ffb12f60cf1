package unnamed

/** The transaction history shown by the transactions view; the same state as [BalanceState]. */
typealias TransactionsInfo = BalanceState
