package pdb.app.billing

/**
 * The store plan an offer row stands for, as the purchase takes it.
 */
typealias SubscriptionPlanState = unnamed.Product
