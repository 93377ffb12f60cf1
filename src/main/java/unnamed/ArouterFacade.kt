/*
 * Resolves route paths to screen classes through a fixed table of class names. build wraps a path
 * in a RouteRequest, and targetOf looks the path up and loads the named class by reflection.
 * Targets include activities, sheets and fragments, and targetOf returns the class whatever its
 * kind. The table is built once, when the object is first used, and never changes.
 */
package unnamed

import pdb.app.base.router.Router

/**
 * Turns route paths into screens. The table maps each of Router's route names to the class that
 * shows it; classes are looked up by name when a route is opened, so a screen that is not in the
 * build yet only makes its route fail.
 */
object ArouterFacade {

    /**
     * Keys come from Router's constants plus one literal path. If two constants held the same
     * string, mapOf would keep only the later entry. Values are fully qualified class names, so
     * moving or renaming a screen class means updating its string here; otherwise targetOf returns
     * null for that route, with no compile error.
     */
    private val routes: Map<String, String> = mapOf(
        Router.AI_FRIEND_DETAIL to "pdb.app.profilebase.ai.detail.AiFriendDetailActivity",
        Router.AI_FRIEND_MANAGE to "pdb.app.fundation.ai.ManageAIFriendsActivity",
        Router.ALL_CATEGORY to "pdb.app.profilebase.category.AllCategoriesActivity",
        Router.ANALYSIS_EDIT to "pdb.app.profilebase.analysis.EditAnalysisActivity",
        Router.BOARD_DETAIL to "pdb.app.profilebase.board.BoardDetailActivity",
        Router.BOARD_EXPLORE to "pdb.app.profilebase.board.explore.ExploreBoardActivity",
        Router.FEELING_STATUS to "pdb.app.chat.bubble.BubbleFeelingSheet",
        Router.CATEGORY to "pdb.app.profilebase.category.CategoryActivity",
        Router.CHAT to "pdb.app.chat.ChatActivity",
        Router.CHAT_SELECT_MEMBER to "pdb.app.chat.groups.SelectGroupMemberSheet",
        Router.INSTANT_CHAT_WAITING to "pdb.app.chat.instant.InstantChatWaitingActivity",
        Router.COIN_BUY to "pdb.app.fundation.coin.CoinPurchaseSheet",
        Router.COIN_CONSUME to "pdb.app.fundation.coin.CoinConsumeSheet",
        Router.COLLECTIONS to "pdb.app.collections.CollectionDetailActivity",
        Router.COMMENT_DETAIL to "pdb.app.profilebase.comment.CommentDetailActivity",
        Router.COMMENT_REPLY_DETAIL to "pdb.app.profilebase.comment.CommentReplyDetailActivity",
        Router.COMMUNITY_EXPLORE to "pdb.app.community.CommunityExploreActivity",
        Router.CONFIRM_BIRTH to "pdb.app.im.birth.BirthConfirmActivity",
        Router.FOLLOW_LIST to "pdb.app.user.relationship.UserFollowListFragmentFragment",
        Router.HOME to "pdb.app.HomeActivity",
        Router.INBOX to "pdb.app.inbox.InboxActivity",
        Router.LANGUAGE_PICKER to "pdb.app.user.appsetting.LanguagePickerSheet",
        Router.PROFILE_SELECTOR to "pdb.app.search.home.SelectProfileSheet",
        Router.LAUNCHER to "pdb.app.LauncherActivity",
        Router.ONBOARDING_CATEGORY to "pdb.app.onboarding.category.OnboardingCategoryActivity",
        Router.ONBOARDING_NEW to "pdb.app.onboarding.OnboardingActivity",
        Router.ONBOARDING_PLANT_CHECK_IN to "pdb.app.onboarding.OnboardingPlantCheckInActivity",
        Router.PERSONALITY to "pdb.app.personality.PersonalityActivity",
        Router.POST_ADD_OR_UPDATE to "pdb.app.profilebase.post.CreateOrUpdatePostActivity",
        Router.POST_DETAIL to "pdb.app.profilebase.post.PostCommentDetailActivity",
        Router.PDB_HYBIRD to "pdb.app.common.web.PDBHybirdActivity",
        Router.POST_REPLY_DETAIL to "pdb.app.profilebase.post.PostCommentReplyDetailActivity",
        Router.PROFILE_DETAIL to "pdb.app.user.profile.ProfileDetailActivity",
        Router.PROFILE_LIST to "pdb.app.profilebase.listdetail.ProfileListDetailActivity",
        Router.RECOMMEND_GROUP_CHATS to "pdb.app.chat.groups.RecommendGroupChatActivity",
        Router.SHARE_TO_INAPP to "pdb.app.profilebase.share.ShareToSheet",
        Router.SHARE_TO_INAPP_V2 to "pdb.app.profilebase.shareV2.ShareToSheet",
        Router.STORY_EDITOR to "pdb.app.user.irl.editor.StoryEditorActivity",
        Router.SUBCONSCIOUS to "pdb.app.user.subconscious.SubconsciousActivity",
        Router.TWEAKS to "pdb.app.tweak.TweaksActivity",
        Router.USER_AWARD_CENTER to "pdb.app.user.award.UserAwardCenterActivity",
        Router.USER_BALANCE to "pdb.app.user.balance.BalanceActivity",
        Router.USER_CENTER to "pdb.app.user.center.UserCenterActivity",
        Router.USER_COIN_ENGAGE to "pdb.app.user.coins.CoinsEngageActivity",
        Router.USER_COMMUNITY to "pdb.app.user.activity.PDBUserCommunityInfoActivity",
        Router.USER_DATABASE to "pdb.app.user.database.UserDatabaseActivity",
        Router.USER_FOLLOWS to "pdb.app.user.relationship.UserFollowListActivity",
        Router.USER_PERSONALITY to "pdb.app.user.personality.UserPersonalityActivity",
        Router.USER_PROFILE to "pdb.app.user.UserProfileActivity",
        Router.USER_PROFILE_SETTING to "pdb.app.user.setting.UserProfileSettingActivity",
        Router.USER_VISITOR to "pdb.app.user.UserVisitStatusListActivity",
        Router.WINGS_PLANS to "pdb.app.billing.BillingSubscriberFragment",
        "/search/result" to "pdb.app.search.result.SearchingResultActivity",
    )

    /** Read by Router.checkRouterInit: true once the table is built. */
    val initResult: Boolean by lazy { routes.isNotEmpty() }

    /**
     * No lookup happens here; the path is passed to RouteRequest as given.
     */
    @JvmStatic
    fun build(path: String): RouteRequest = RouteRequest(path)

    /** The class registered for [path], or null when the route is unknown or its class is not in the build. */
    @JvmStatic
    fun targetOf(path: String): Class<*>? {
        // The path is tried as given first, then with all leading slashes replaced by one:
        // "search/result" and "//search/result" both fall back to "/search/result". An empty path
        // becomes "/".
        val name = routes[path] ?: routes["/" + path.trimStart('/')] ?: return null
        // Any Throwable while loading, such as a missing class or a failing static initialiser,
        // yields null. Class.forName also initialises the class, so its static code runs on the
        // first lookup.
        return runCatching { Class.forName(name) }.getOrNull()
    }
}
