package unnamed

/** A user's coin balance. */
data class CoinBalance(val amount: Int)
