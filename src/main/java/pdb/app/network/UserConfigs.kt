/*
 * Holds the app's per-user remote settings as one immutable object that Gson fills from JSON, with
 * every field nullable so that a payload may carry only some sections. Partial payloads are
 * layered with the plus operator: the newer object's non-null fields replace the older ones, and
 * its null fields keep what the older object already had. Chained merges such as a + b + c run
 * left to right, so c wins over b, and b wins over a. Nested maps, lists and config objects are
 * swapped whole, never merged entry by entry.
 */
package pdb.app.network

import androidx.annotation.Keep
import pdb.app.network.bean.Image
import pdb.app.network.bean.Language
import pdb.app.network.bean.ProfileReactionIcon
import com.google.gson.annotations.SerializedName

/**
 * Gson reads and writes these fields by reflection, so their names must survive code shrinking.
 * Fields without SerializedName use the property name as the JSON key, so renaming such a property
 * also changes the JSON key it reads.
 */
@Keep
data class UserConfigs(
    @field:SerializedName("regionWordingConfig") val regionWordingConfig: RegionWordingConfig? = null,
    @field:SerializedName("communityTabConfig") val communityTabConfig: CommunityTabConfig? = null,
    @field:SerializedName("defaultCommunityTab") val defaultCommunityTab: Int? = null,
    @field:SerializedName("pronounsConfig") val pronounsConfig: PronounsConfig? = null,
    @field:SerializedName("subscriptionReminderConfig") val subscriptionReminderConfig: SubscriptionReminderConfig? = null,
    @field:SerializedName("appUpdateConfig") val appUpdateConfig: AppUpdateConfig? = null,
    @field:SerializedName("chatConfig") val chatConfig: ChatConfig? = null,
    @field:SerializedName("userPageConfig") val userPageConfig: UserPageConfig? = null,
    @field:SerializedName("urlConfig") val urlConfig: UserUrlConfig? = null,
    @field:SerializedName("selectedMainTab") val selectedMainTab: String? = null,
    val enableAIReplies: Boolean? = null,
    val communityAIConfig: CommunityAIConfig? = null,
    val irlSettings: IRLSettings? = null,
    val userInstitutionConfig: UserInstitutionConfig? = null,
    val defaultBoard: DefaultBoard? = null,
    val premiumList: PremiumListConfig? = null,
    val purchasePopup: PurchasePopup? = null,
    val coinNotification: List<CoinNotification>? = null,
    val chatCompatibilityRelations: Map<String, Map<String, String>>? = null,
    val allowCoinAdsCallbackBlurredChannels: Boolean? = null,
    val instantChatInviteText: String? = null,
    val communityConfig: CommunityConfig? = null,
    val chatForbiddenWordsRegex: String? = null,
    val userRecentStatusConfig: UserRecentStatusConfig? = null,
    val abTests: Map<String, Any>? = null,
    val profilePersonalityTypeNeedBlurred: Boolean? = false,
    val profilePersonalityTypeBlurredImage: Image? = null,
    val profilePersonalityTypeBlurredText: String? = null,
    val showBubblePage: Boolean? = null,
    val bubblePageMBTI: List<String>? = null,
    val personalityJumpLink: PersonalityJumpLink? = null,
    val rewardAdsFallback: RewardAdsFallback? = null,
    val redirectToLite: Boolean? = null,
    val disableSubscriptionOffer: Boolean? = null,
    val disableIRLTab: Boolean? = null,
    val profileReactions: List<ProfileReactionIcon>? = null,
    val userSelectLanguages: List<Language>? = null,
    val fortuneTellingConfig: FortuneTellingConfig? = null,
) {
    // Returns a new object and changes neither operand. For each field, the value from configs
    // wins whenever it is non-null. Example: if this.chatConfig is A and configs.chatConfig is
    // null, the result keeps A; if configs.chatConfig is B, the result has B. A non-null empty
    // value still counts: an empty coinNotification list in configs replaces a filled one. Maps
    // are not combined either, so abTests {x} plus abTests {y} gives {y}.
    // profilePersonalityTypeNeedBlurred defaults to false, so a configs built with that
    // constructor default overrides a true on this side.
    operator fun plus(configs: UserConfigs): UserConfigs {
        // Every constructor property is named in this copy call. A field added to the class but
        // left out here takes its value only from this, and updates in configs for that field are
        // dropped. Each new property needs its own configs-or-this line.
        return this.copy(
            regionWordingConfig = configs.regionWordingConfig ?: this.regionWordingConfig,
            communityTabConfig = configs.communityTabConfig ?: this.communityTabConfig,
            defaultCommunityTab = configs.defaultCommunityTab ?: this.defaultCommunityTab,
            pronounsConfig = configs.pronounsConfig ?: this.pronounsConfig,
            subscriptionReminderConfig = configs.subscriptionReminderConfig
                ?: this.subscriptionReminderConfig,
            appUpdateConfig = configs.appUpdateConfig ?: this.appUpdateConfig,
            chatConfig = configs.chatConfig ?: this.chatConfig,
            userPageConfig = configs.userPageConfig ?: this.userPageConfig,
            urlConfig = configs.urlConfig ?: this.urlConfig,
            selectedMainTab = configs.selectedMainTab ?: this.selectedMainTab,
            enableAIReplies = configs.enableAIReplies ?: this.enableAIReplies,
            communityAIConfig = configs.communityAIConfig ?: this.communityAIConfig,
            irlSettings = configs.irlSettings ?: this.irlSettings,
            userInstitutionConfig = configs.userInstitutionConfig ?: this.userInstitutionConfig,
            defaultBoard = configs.defaultBoard ?: this.defaultBoard,
            premiumList = configs.premiumList ?: this.premiumList,
            purchasePopup = configs.purchasePopup ?: this.purchasePopup,
            coinNotification = configs.coinNotification ?: this.coinNotification,
            chatCompatibilityRelations = configs.chatCompatibilityRelations
                ?: this.chatCompatibilityRelations,
            allowCoinAdsCallbackBlurredChannels = configs.allowCoinAdsCallbackBlurredChannels
                ?: this.allowCoinAdsCallbackBlurredChannels,
            instantChatInviteText = configs.instantChatInviteText
                ?: this.instantChatInviteText,
            communityConfig = configs.communityConfig ?: this.communityConfig,
            chatForbiddenWordsRegex = configs.chatForbiddenWordsRegex
                ?: this.chatForbiddenWordsRegex,
            userRecentStatusConfig = configs.userRecentStatusConfig ?: this.userRecentStatusConfig,
            abTests = configs.abTests ?: this.abTests,
            profilePersonalityTypeNeedBlurred = configs.profilePersonalityTypeNeedBlurred
                ?: this.profilePersonalityTypeNeedBlurred,
            profilePersonalityTypeBlurredImage = configs.profilePersonalityTypeBlurredImage
                ?: this.profilePersonalityTypeBlurredImage,
            profilePersonalityTypeBlurredText = configs.profilePersonalityTypeBlurredText
                ?: this.profilePersonalityTypeBlurredText,
            showBubblePage = configs.showBubblePage
                ?: this.showBubblePage,
            bubblePageMBTI = configs.bubblePageMBTI
                ?: this.bubblePageMBTI,
            personalityJumpLink = configs.personalityJumpLink ?: this.personalityJumpLink,
            rewardAdsFallback = configs.rewardAdsFallback ?: this.rewardAdsFallback,
            redirectToLite = configs.redirectToLite ?: this.redirectToLite,
            disableSubscriptionOffer = configs.disableSubscriptionOffer
                ?: this.disableSubscriptionOffer,
            disableIRLTab = configs.disableIRLTab ?: this.disableIRLTab,
            profileReactions = configs.profileReactions ?: this.profileReactions,
            userSelectLanguages = configs.userSelectLanguages ?: this.userSelectLanguages,
            fortuneTellingConfig = configs.fortuneTellingConfig ?: this.fortuneTellingConfig,
        )
    }
}
