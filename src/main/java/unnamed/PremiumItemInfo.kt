package unnamed

/**
 * One premium benefit as a paywall page shows it: an icon (url, or resIcon), a title
 * ([content]), a description and what free and premium users get.
 */
interface PremiumItemInfo {
    val id: String
    val icon: String
    val content: String
    val description: String
    val freeCount: String?
    val premiumCount: String?
    val resIcon: Int?
    val tintColor: Int?
}
