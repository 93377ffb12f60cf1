package unnamed

/**
 * The feature a premium banner advertises.
 */
enum class PremiumBannerType {
    Visitor,
    RequestChat,
    Subcategory,
    ContextSearch,
}
