package unnamed

/** A benefit that free users also get, in a smaller amount: it has a free count to show beside the premium one. */
val PremiumItemInfo.isFreeItem: Boolean
    get() = !freeCount.isNullOrEmpty()
