package unnamed

/** The coin scenes a reply can need a recharge for; the same as [RechargeType]. */
typealias CoinScene = RechargeType
