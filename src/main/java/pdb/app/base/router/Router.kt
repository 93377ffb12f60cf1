package pdb.app.base.router

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import androidx.annotation.IntRange
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import pdb.app.base.common.SearchContext
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showErrorMessage
import pdb.app.base.web.WebBrowserActivity
import pdb.app.wording.R
import unnamed.AppContextProvider
import unnamed.AppUtils
import unnamed.ArouterFacade
import unnamed.ContextHolder
import unnamed.CurrentUserProvider
import unnamed.Logger
import unnamed.RechargeType
import unnamed.RouteRequest

@Keep
object Router {

    const val TAG = "Router"

    /**
     * Read as the default of tryRoute's isInAppWebEnable parameter on every call. Setting it to
     * false makes unmatched links open in the external browser instead of WebBrowserActivity.
     */
    var isInAppWebEnable = true

    //以下域名直接使用外部浏览器打开
    private val whiteListHost = arrayOf( "play.google.com", "tiktok.com", "www.tiktok.com", "instagram.com", "www.instagram.com", )

    /**
     * Goes through the string overload with all defaults: browser fallback on, no forced external
     * view, the current isInAppWebEnable, and not an inner call.
     */
    fun tryRoute(uri: Uri): Boolean {
        return tryRoute(uri.toString())
    }

    /**
     * 支持pdb://或站点http链接，如 /user/:id
     */
    fun tryRoute(url: String, routerFallbackToBrowser: Boolean = true, forceViewUrl: Boolean = false, isInAppWebEnable: Boolean = this.isInAppWebEnable,byInnerCall:Boolean = false): Boolean {
        // tryRoute returns true when the link was handled inside the app and false when it was
        // declined, deferred, sent to the external browser or threw. startWebView uses the current
        // context so the page opens from the visible activity, falls back to the application
        // context, and always reports true.
        fun startWebView(url: String): Boolean {
            val activity = ContextHolder.currentContext() ?: AppContextProvider.applicationContext()
            WebBrowserActivity.open(activity, url)
            return true
        }

        // Parsing and every navigation call run inside this try, so any Throwable ends the routing
        // attempt with false instead of propagating to the caller.
        try {
            // Uri.parse does not validate its input, so a malformed string still yields a Uri and
            // the checks below decide what happens to it.
            val uri = Uri.parse(url) ?: return false

            val host = uri.host
            if (whiteListHost.any { it == host}) {
                // 外跳
                AppUtils.openUrl(AppContextProvider.applicationContext(), url)
                return false
            }

            // Read before the branches so the nested "link" query parameter is available for the
            // pdb fallback near the end.
            val scheme = uri.scheme
            val link = uri.getQueryParameter("link")

            if (scheme != "pdb" && !(host?.endsWith("main-site.example") == true || host?.endsWith("alt-site.example") == true)) {
                //不是pdb:协议也不是站点域名
                if (forceViewUrl || !isInAppWebEnable) {
                    if (routerFallbackToBrowser) {
                        AppUtils.openUrl(AppContextProvider.applicationContext(), url)
                    }
                    return false
                }
                //其他域名使用WebBrowserActivity打开
                return startWebView(url)
            }

            //连接路径
            val path = uri.encodedPath

            //解析之后的参数
            val params = uri.pathSegments
            if (params.isEmpty() || params.first().isEmpty()) {
                //考虑直接使用链接跳一个webview
                return if (forceViewUrl || !isInAppWebEnable || scheme == "pdb") {
                    if (routerFallbackToBrowser && scheme != "pdb") {
                        AppUtils.openUrl(AppContextProvider.applicationContext(), url)
                    }
                    false
                } else {
                    startWebView(url)
                    true
                }
            }

            Logger.info(TAG, "tryRoute  $url -> ${params.joinToString()}")
            // Only the most recent deferred link is kept, because each deferral overwrites the
            // last. Only the Uri is stored, so the replay uses the default flags, not the ones
            // passed to this call.
            if (!checkRouterInit()) {
                pendingRouterUri = uri
                return false
            }

            // Compared against the encoded path, so "/profile" matches only that exact
            // single-segment path. "/profile/123" falls through to the segment checks below.
            when (path) {
                "/profile" -> {
                    //专门处理personality 类型的跳转
                    if (url.endsWith("#inner#in_app")) {
                        return false
                    }
                    val pid = uri.getQueryParameter("pid")
                    val cid = uri.getQueryParameter("cid")
                    // Checked in priority order. A non-empty personality wins. Then any
                    // sub_cat_id, even an empty one, since only null is skipped. Then a category,
                    // but only when exactly two query parameters exist and pid and cid are both
                    // non-empty. "/profile?pid=1&cid=7" opens category "7";
                    // "/profile?pid=1&cid=7&x=0" opens nothing but still returns true.
                    uri.getQueryParameter("personality")?.takeIf { it.isNotEmpty() }?.let { personalityId ->
                        toPersonality(id = personalityId, pid = pid, cid = cid, typeName = null)
                        return true
                    }
                    uri.getQueryParameter("sub_cat_id")?.let { sub ->
                        toSubcategory(id = sub)
                        return true
                    }
                    val size = uri.queryParameterNames.size
                    if (size == 2 && !pid.isNullOrEmpty() && !cid.isNullOrEmpty()) {
                        toCategory(id = cid)
                    }
                    return true
                }
                // Exact-path route with no parameters; init has already been checked above.
                ONBOARDING_PLANT_CHECK_IN -> {
                    ArouterFacade.build(ONBOARDING_PLANT_CHECK_IN).navigate()
                    return true
                }
            }

            var size = params.size
            // From here on, the first matching check wins, so the order of these blocks decides
            // which screen opens when prefixes could overlap.
            val first = params.first()

            // Extra segments are ignored: "/user/42/posts" opens user "42".
            if (size >= 2 && first == "user") {
                toUser(params[1])
                return true
            }

            // The short form needs exactly two segments and a numeric id. "/u/42" opens the user,
            // while "/u/alice" falls through to the fallback at the end.
            if (size == 2 && first == "u" && TextUtils.isDigitsOnly(params[1])){
                toUser(params[1])
                return true
            }
            if (size >= 2 && first == "topic") {
                toBoard(id = params[1])
                return true
            }
            // The same in-app marker check as the exact "/profile" path, applied to
            // "/profile/{id}".
            if (size >= 2 && first == "profile") {
                if (url.endsWith("#inner#in_app")) {
                    return false
                }
                toProfile(id = params[1])
                return true
            }
            // Exactly two segments. "/post/9?boardID=3&awardID=5" opens post "9" with board "3"
            // and award "5"; a missing query parameter is passed as null.
            if (size == 2 && first == "post") {
                val boardId = uri.getQueryParameter("boardID")
                val awardId = uri.getQueryParameter("awardID")
                toPost(id = params[1], boardId = boardId, awardId = awardId)
                return true
            }
            // The comment id comes from the path; the profile id and award id come from the
            // profileID and awardID query parameters.
            if (size == 2 && first == "comment") {
                val profileID = uri.getQueryParameter("profileID")
                val awardId = uri.getQueryParameter("awardID")
                toAnalysis(id = params[1], profileId = profileID, awardID =  awardId)
                return true
            }
            // Two or three segments, with any third one ignored. User and source are null, so
            // toCollection's userId check passes and its result becomes the return value.
            if (size in 2..3 && first == "collection") {
                return toCollection(null, null, params[1])
            }
            if (params.size >= 4 && first == "chat_notify") {
                //pdb://.../chat_notify/{channelType}/{channelId}/uid/{userId}
                Logger.debug(TAG){
                    "channelType=${params[1]} channelId=${params[2]} targetUid=${params.getOrNull(4)}"
                }
                toChat(channelType = params[1], channelId = params[2], uid = params.getOrNull(4))
                return true
            }

            // An optional second segment picks the plan index, and 0 is used when it is missing or
            // not a number: "/membership/2" gives 2, "/membership/x" gives 0. Nothing is shown
            // without a current AppCompatActivity, yet the result is still true. The sheet tag is
            // the same one toPremium looks up.
            if (params.size >= 1 && (first == "get_my_wings" || first == "membership")) {
                (ContextHolder.currentContext() as? AppCompatActivity)?.let { activity ->
                    val index = params.getOrNull(1)?.toIntOrNull()?:0
                    val bottomsheetfragment = ArouterFacade.build(WINGS_PLANS).withInt("index", index).getFragment<BottomSheetDialogFragment>() ?: return true
                    bottomsheetfragment.show(activity.supportFragmentManager, "BillingSubscriberFragment")
                }
                return true
            }

            // The result of showBuyCoins is returned as this method's result.
            if (params.size >= 1 && first == "buycoins") {
                return showBuyCoins()
            }

            if (params.size >= 1 && first == "balance") {
                // Opens the coin screen only when a user id provider exists and yields an id, but
                // returns true either way.
                CurrentUserProvider.userIdProvider()?.invoke()?.let {
                    toCoinEngage(userId = it)
                }
                return true
            }

            if (params.size >= 1 && first == "awardsreceived") {
                // Unlike balance, this returns false when no current user id is available.
                CurrentUserProvider.userIdProvider()?.invoke()?.let {
                    toUserAwardCenter(userId = it, name = null, tabId = "received")
                } ?: return false
                return true
            }

            if (params.size >= 1 && first == "notifications") {
                toInbox()
                return true
            }
            // The second segment is the recharge scene key, which showRechargeCoin checks against
            // RechargeType. Links always pass request id "0".
            if (params.size >= 2 && first == "recharge") {
                val element = params.getOrNull(1) ?: return false
                return showRechargeCoin(type = element, requestId = "0")
            }
            // The plan id is optional, so "/get_premium" alone opens the sheet with a null id.
            if (params.size >= 1 && first == "get_premium") {
                val planId = params.getOrNull(1)
                toPremium(id = planId)
                return true
            }
            // Both spellings of the segment route to the same screen.
            if (params.size >= 1 && (first == "confirmbirth" || first == "confirmBirth")) {
                toConfirmBirth()
                return true
            }
            if (params.size >= 2 && first == "chat") {
                // "/chat/1:abc?planeId=p" gives type "1" and channel "abc". Without a colon there
                // is no second element, so the link returns false. "1:abc:z" uses only the first
                // two parts.
                val target = params[1].split(":")
                val planeId = uri.getQueryParameter("planeId")
                val channelType = target.getOrNull(0) ?: return false
                val channelId = target.getOrNull(1) ?: return false
                toChat(
                    channelType = channelType,
                    channelId = channelId,
                    uid = null,
                    planeId = planeId
                )
                return true
            }
            if (size >= 2 && (first == "groupChats" || first == "groupchat")) {
                // Group chats send empty type and channel with the group id, and use
                // FLAG_ACTIVITY_NEW_TASK instead of toChat's default CLEAR_TOP.
                toChat(channelType = "", channelId = "", uid = null, groupID = params[1], flags = Intent.FLAG_ACTIVITY_NEW_TASK)
                return true
            }
            if (params.size >= 1 && first == "join_group") {
                val cid = uri.getQueryParameter("cid")
                // The join code is read from the "id" query parameter and sent as groupID; it is
                // null when that parameter is absent.
                val codee = uri.getQueryParameter("id")
                toChat(channelType = "", channelId = "", uid = null, groupID = codee, flags = Intent.FLAG_ACTIVITY_NEW_TASK)
                return true
            }
            if (params.size >= 2 && first == "fortunes") {
                toSubconscious(id = params[1])
                return true
            }
            // An unmatched pdb link may carry a nested "link" query parameter, which is routed
            // once. byInnerCall = true stops a further level of nesting. Its result is not used,
            // and control falls through to the fallback, which returns false for pdb.
            if(scheme == "pdb" && !link.isNullOrEmpty() && !byInnerCall){
                tryRoute(link,byInnerCall = true)
            }
            // Fallback for unmatched segments. pdb links always return false without opening a
            // browser. Site links open externally when forced or when the web view is disabled,
            // and otherwise open in WebBrowserActivity.
            if (forceViewUrl || !isInAppWebEnable || scheme == "pdb") {
                if (routerFallbackToBrowser && scheme != "pdb") {
                    AppUtils.openUrl(AppContextProvider.applicationContext(), url)
                }
                return false
            }
            //剩下的都认为是可以使用h5 webview 打开的url
            return startWebView(url)
        } catch (e: Throwable) {
            return false
        }
    }

    /**
     * Set once the probe succeeds and never reset, so later checks skip the probe.
     */
    private var isRouterInitSuccess = false

    /**
     * The tag only labels the log line. Reading ArouterFacade.initResult counts as success when it
     * does not throw. A failure is not cached, so the next call probes again.
     */
    fun checkRouterInit(tag: String? = null): Boolean {
        if (isRouterInitSuccess) {
            return true
        }
        val success = runCatching { ArouterFacade.initResult }.isSuccess
        if (success) {
            isRouterInitSuccess = true
        } else {
            Logger.log(msg = "Router not init!! tag = $tag")
        }
        return success
    }

    /**
     * Written by tryRoute when routing was deferred, and cleared by retryLatestPendingUri.
     */
    private var pendingRouterUri: Uri? = null

    /**
     * Replays through the one-argument overload, so default flags apply. The field is cleared
     * afterwards, so each parked link is replayed at most once.
     */
    fun retryLatestPendingUri() {
        pendingRouterUri?.let {
            Logger.e(msg = "retryLatestPendingUri $it")
            tryRoute(it)
        }
        pendingRouterUri = null
    }

    /**
     * Returns the share sheet for the caller to show; the result is null when the builder yields
     * no fragment.
     */
    fun shareTo(): BottomSheetDialogFragment? {
        return ArouterFacade.build("/share/inapp")
            .getFragment()
    }

    fun shareToV2(): BottomSheetDialogFragment? {
        return ArouterFacade.build("/share/inapp/v2")
            .getFragment()
    }

    /**
     * Builds the coin purchase sheet and shows it on the current AppCompatActivity under tag
     * "BuyCoinSheet". Nothing is shown when the current context is not such an activity.
     */
    fun showBuyCoins(): Boolean {
        (ContextHolder.currentContext() as? AppCompatActivity)?.let { activity ->
            val bottomsheetfragment = ArouterFacade.build(COIN_BUY).getFragment<BottomSheetDialogFragment>() ?: return true
            bottomsheetfragment.show(activity.supportFragmentManager, "BuyCoinSheet")
        }
        return false
    }

    /**
     * An unknown type such as "foo" matches no RechargeType key, so the method shows the
     * not-compatible toast and returns false. A known type returns true whether or not a sheet
     * could be shown.
     */
    fun showRechargeCoin(type: String, requestId: String, tag: String = "", showPremium: Boolean = true): Boolean {
        if (RechargeType.values().find { it.key == type } == null) {
            AppToast.showErrorMessage(AppContextProvider.applicationContext().getString(R.string.default_app_not_compatible_toast))
            return false
        }
        (ContextHolder.currentContext() as? AppCompatActivity)?.let { activity ->
            val bottomsheetfragment = ArouterFacade.build(COIN_CONSUME).withString("scene", type).withString("id", requestId)
                .withString("tag", tag)
                .withBoolean("showPremium", showPremium)
                .getFragment<BottomSheetDialogFragment>() ?: return true
            bottomsheetfragment.show(activity.supportFragmentManager, "RechargeCoinSheet")
        }
        return true
    }

    /**
     * The token is sent under the key "codee". The result is true in every path.
     */
    fun showSelectGroupMember(groupID: String, token: String): Boolean {
        (ContextHolder.currentContext() as? AppCompatActivity)?.let { activity ->
            val bottomsheetfragment = ArouterFacade.build(CHAT_SELECT_MEMBER)
                .withString("groupID", groupID)
                .withString("codee", token)
                .getFragment<BottomSheetDialogFragment>() ?: return true
            bottomsheetfragment.show(activity.supportFragmentManager, "showSelectGroupMember")
        }
        return true
    }

    /**
     * This helper skips checkRouterInit and navigates directly, as do several others below.
     */
    fun toAIFriend(id: String) {
        ArouterFacade.build(AI_FRIEND_DETAIL)
            .withString("id", id)
            .navigate()
    }

    fun toAIFriendManage(id: String) {
        ArouterFacade.build(AI_FRIEND_MANAGE)
            .withString("id", id)
            .navigate()
    }

    fun toAllCategory(title: String? = null) {
        if (!checkRouterInit()) {
            return
        }
        ArouterFacade.build(ALL_CATEGORY)
            .withString("title", title)
            .navigate()
    }

    /**
     * primaryColor is added only when present, so the destination sees no key at all rather than a
     * placeholder value when it is null.
     */
    fun toAnalysis(id: String, profileId: String?, tag: String? = null, replyId: String? = null, primaryColor: Int? = null, content: String? = null, awardID: String? = null) {
        if (!checkRouterInit()) {
            return
        }
        ArouterFacade.build(COMMENT_DETAIL)
            .withString("profileId", profileId)
            .withString("id", id)
            .withString("tag", tag)
            .withString("content", content)
            .withString("awardId", awardID)
            .also {
                primaryColor?.let { color ->
                    it.withInt("primaryColor", color)
                }
            }
            .withString("replyId", replyId)
            .navigate()
    }

    /**
     * Note the key mapping: this method's id is sent as "replyId" and analysisId as "id".
     */
    fun toAnalysisReply(id: String, analysisId: String, profileId: String, awardId: String? = null) {
        if (!checkRouterInit()) {
            return
        }
        ArouterFacade.build(COMMENT_REPLY_DETAIL)
            .withString("profileId", profileId)
            .withString("replyId", id)
            .withString("id", analysisId)
            .withString("awardId", awardId)
            .navigate()
    }

    fun toBalance() {
        ArouterFacade.build(USER_BALANCE).navigate()
    }

    fun toBoard(id: String) {
        if (!checkRouterInit()) {
            return
        }
        ArouterFacade.build(BOARD_DETAIL)
            .withString("id", id)
            .navigate()
    }

    fun toCategory(id: String) {
        if (!checkRouterInit()) {
            return
        }
        ArouterFacade.build(CATEGORY)
            .withString("id", id)
            .navigate()
    }

    /**
     * The flags are added to the request rather than replacing its flags. The default CLEAR_TOP
     * reuses a chat screen already on the back stack.
     */
    fun toChat(
        channelType: String,
        channelId: String,
        uid: String?,
        token: String? = null,
        name: String? = null,
        idCoverName: String? = null,
        planeId: String? = null,
        shareUrl: String? = null,
        shareContent: String? = null,
        groupID: String? = null,
        flags: Int = Intent.FLAG_ACTIVITY_CLEAR_TOP
    ) {
        if (!checkRouterInit()) {
            return
        }
        ArouterFacade.build(CHAT)
            .withString("channelType", channelType)
            .withString("id", channelId)
            .withString("uid", uid)
            .withString("token", token)
            .withString("name", name)
            .withString("id_cover_name", idCoverName)
            .withString("planeId", planeId)
            .withString("shareContent", shareContent)
            .withString("shareUrl", shareUrl)
            .withString("groupID", groupID)
            .addFlags(flags)
            .navigate()
    }

    fun toCoinEngage(userId: String) {
        ArouterFacade.build(USER_COIN_ENGAGE)
            .withString("uid", userId)
            .navigate()
    }

    /**
     * A non-empty source needs a user id: source "liked" with a null userId logs an error and
     * returns false. Deep links pass null for both and go through.
     */
    fun toCollection(userId: String?, source: String?, id: String): Boolean {
        if (!source.isNullOrEmpty() && userId.isNullOrEmpty()) {
            Logger.error(TAG, "Collection userId isNullOrEmpty for $source")
            return false
        }
        if (!checkRouterInit()) {
            return false
        }
        ArouterFacade.build(COLLECTIONS)
            .withString("uid", userId)
            .withString("tag", source)
            .withString("id", id)
            .navigate()
        return true
    }

    fun toConfirmBirth() {
        if (!checkRouterInit()) {
            return
        }
        ArouterFacade.build(CONFIRM_BIRTH).navigate()
    }

    /**
     * The optional booleans are added only when non-null, so the destination sees no key when a
     * value is not given.
     */
    fun toCreatePost(
        idInfo: BasicCoverNameInfo?,
        canPostImage: Boolean?,
        hint: String?,
        canPostAudio: Boolean?,
        imageUri: Uri? = null,
        scene: String? = null,
        mentions: List<Mention>? = null
    ) {
        if (!checkRouterInit()) {
            return
        }
        ArouterFacade.build(POST_ADD_OR_UPDATE)
            .withExtra("id_cover_name", idInfo)
            .also {
                if (canPostImage != null) {
                    it.withBoolean("canPostImages", canPostImage)
                }
            }
            .also {
                if (canPostAudio != null) {
                    it.withBoolean("canPostAudio", canPostAudio)
                }
            }
            .also {
                if (mentions != null) {
                    // Mentions are copied into an ArrayList because Bundle.putParcelableArrayList
                    // only accepts that type.
                    it.withBundleSetter { bundle ->
                        val set = arrayListOf<Mention>().also { list ->
                            list.addAll(mentions)
                        }
                        bundle.putParcelableArrayList("mentions", set)
                    }
                }
            }
            .withString("hint", hint)
            .withExtra("uri", imageUri)
            .withString("scene", scene)
            .navigate()
    }

    fun toEditAnalysis(
        profileId: String,
        analysisId: String,
        content: String?,
        list: ArrayList<Parcelable>? = null
    ) {
        if (!checkRouterInit()) {
            return
        }
        ArouterFacade.build(ANALYSIS_EDIT)
            .withString("profileId", profileId)
            .withString("id", analysisId)
            .withString("content", content)
            .withBundleSetter {
                // A null list is written as a null entry under "functions".
                it.putParcelableArrayList("functions", list)
            }
            .navigate()
    }

    fun toExplore() {
        ArouterFacade.build(COMMUNITY_EXPLORE)
            .navigate()
    }

    fun toExploreBoard() {
        if (!checkRouterInit()) {
            return
        }
        ArouterFacade.build(BOARD_EXPLORE)
            .navigate()
    }

    /**
     * Builds a pdb link so the get_my_wings branch of tryRoute parses the index. The IntRange
     * annotation is a lint hint only, so out-of-range values are not rejected at runtime.
     */
    fun toGetWind(@IntRange(from = 0, to = 5) index: Int): Boolean {
        return tryRoute(url = "pdb:///get_my_wings/$index")
    }

    /**
     * CLEAR_TOP brings an existing home screen forward instead of stacking a new one.
     */
    fun toHome(tabId: Int? = null) {
        if (!checkRouterInit()) {
            return
        }
        ArouterFacade.build(HOME)
            .also {
                if (tabId != null) {
                    it.withInt("tabId", tabId)
                }
            }
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .navigate()
    }

    /**
     * setFlags replaces any earlier flags with CLEAR_TASK, so home starts a fresh task and
     * receives the deep link and onboarding bundle as extras.
     */
    fun toHomeWithLink(uri: Uri?, bundle: Bundle? = null, isNewUser: Boolean = false) {
        if (!checkRouterInit()) {
            return
        }
        ArouterFacade.build(HOME)
            .withExtra("deeplinkUrl", uri)
            .withBundle("OnBoarding", bundle)
            .withBoolean("isNewUser", isNewUser)
            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            .navigate()
    }

    fun toInbox() {
        if (!checkRouterInit()) {
            return
        }
        ArouterFacade.build(INBOX).navigate()
    }

    /**
     * CLEAR_TOP together with CLEAR_TASK clears the back stack so the launcher is the only screen
     * left; the code is passed as "codee".
     */
    fun toLogin(codee: String? = null) {
        Logger.info("PDB", "launcher to login")
        if (!checkRouterInit()) {
            return
        }
        ArouterFacade.build(LAUNCHER)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            .withString("codee", codee)
            .navigate()
    }

    fun toNewOnboarding(userOnboarding: Parcelable) {
        ArouterFacade.build(ONBOARDING_NEW)
            .withExtra("userOnboarding", userOnboarding)
            .navigate()
    }

    fun toOnboardingCategory() {
        if (!checkRouterInit()) {
            return
        }
        ArouterFacade.build(ONBOARDING_CATEGORY)
            .navigate()
    }

    /**
     * sendRateEventOnBack travels under the boolean key "tag". The filters array may be null.
     */
    fun toPersonality(
        id: String, typeName: String?, pid: String? = null, cid: String? = null,
        sendRateEventOnBack: Boolean = false, fromOnBoarding: Boolean = false, filters: Array<Parcelable>? = null
    ) {
        if (!checkRouterInit()) {
            return
        }
        ArouterFacade.build(PERSONALITY)
            .withString("id", id)
            .withString("name", typeName)
            .withString("pid", pid)
            .withString("cid", cid)
            .withBoolean("tag", sendRateEventOnBack)
            .withBoolean("fromOnboarding", fromOnBoarding)
            .withBundleSetter { bundle ->
                bundle.putParcelableArray("filters", filters)
            }
            .navigate()
    }

    fun toPost(id: String, boardId: String? = null, tag: String? = null, requestIme: Boolean = false, awardId: String? = null) {
        if (!checkRouterInit()) {
            return
        }
        ArouterFacade.build(POST_DETAIL)
            .withString("postId", id)
            .withString("boardId", boardId)
            .withString("tag", tag)
            .withBoolean("requestIme", requestIme)
            .withString("awardId", awardId)
            .navigate()
    }

    fun toPostReply(id: String, postId: String, boardId: String, awardId: String? = null) {
        if (!checkRouterInit()) {
            return
        }
        ArouterFacade.build(POST_REPLY_DETAIL)
            .withString("boardId", boardId)
            .withString("postId", postId)
            .withString("replyId", id)
            .withString("awardId", awardId)
            .navigate()
    }

    /**
     * Any sheet already shown under "BillingSubscriberFragment", including one opened by a
     * membership link, is dismissed first so that only one plan sheet is visible.
     */
    fun toPremium(id: String?): Boolean {
        (ContextHolder.currentContext() as? AppCompatActivity)?.let { activity ->
            val bottomsheetfragment = ArouterFacade.build(WINGS_PLANS)
                .withString("id", id)
                .getFragment<BottomSheetDialogFragment>() ?: return true
            // dismissAllowingStateLoss lets the old sheet close even after the activity has saved
            // its state.
            activity.supportFragmentManager.findFragmentByTag("BillingSubscriberFragment")?.let {
                (it as? BottomSheetDialogFragment?)?.dismissAllowingStateLoss()
            }
            bottomsheetfragment.show(activity.supportFragmentManager, "BillingSubscriberFragment")
        }
        return false
    }

    fun toProfile(id: String, tag: Boolean = false) {
        if (!checkRouterInit()) {
            return
        }
        ArouterFacade.build(PROFILE_DETAIL)
            .withString("id", id)
            .withBoolean("tag", tag)
            .navigate()
    }

    /**
     * Shows the profile selector sheet under tag "PROFILE_SELECTOR", passing its own route path as
     * the tag argument.
     */
    fun toProfileSelector(): Boolean {
        (ContextHolder.currentContext() as? AppCompatActivity)?.let { activity ->
            val bottomsheetfragment = ArouterFacade.build(PROFILE_SELECTOR)
                .withString("tag", PROFILE_SELECTOR)
                .getFragment<BottomSheetDialogFragment>() ?: return true
            bottomsheetfragment.show(activity.supportFragmentManager, "PROFILE_SELECTOR")
        }
        return false
    }

    fun toRecommendGroups() {
        ArouterFacade.build(RECOMMEND_GROUP_CHATS).navigate()
    }

    /**
     * Uses RELATED_SEARCH_CODE as the request code so the result can be told apart. The transition
     * options and the search context are attached only when given.
     */
    fun toSearch(context: Context, hotWord: String?, compat: ActivityOptionsCompat?, title: String? = null, fragment: Fragment? = null, searchContext: SearchContext? = null) {
        if (!checkRouterInit()) {
            return
        }
        ArouterFacade.build("/search/result")
            .withString("hotWord", hotWord)
            .withString("title", title)
            .also {
                if (compat != null) {
                    it.withOptions(compat.toBundle())
                }
            }
            .also {
                if (searchContext != null) {
                    it.withExtra("searchContext", searchContext)
                }
            }
            .navigateForResult(context, fragment, Router.RELATED_SEARCH_CODE)
    }

    /**
     * The scene flag and uid are what toUser sets when it redirects here for a preview.
     */
    fun toStoryEditor(uri: Uri?,
                      id: String? = null,
                      onBoarding: Boolean = false,
                      scene: Boolean = false,
                      uid: String? = null,
                      track: Parcelable? = null,
                      showActions: Boolean = true) {
        ArouterFacade.build(STORY_EDITOR)
            .withExtra("uri", uri)
            .withBoolean("OnBoarding", onBoarding)
            .withBoolean("scene", scene)
            .withString("id", id)
            .withString("uid", uid)
            .withExtra("track", track)
            .withBoolean("showActions", showActions)
            .navigate()
    }

    fun toSubcategory(id: String, tag: Boolean = false) {
        if (!checkRouterInit()) {
            return
        }
        ArouterFacade.build(PROFILE_LIST)
            .withString("id", id)
            .withBoolean("tag", tag)
            .navigate()
    }

    fun toSubconscious(id: String? = null) {
        ArouterFacade.build(SUBCONSCIOUS)
            .withString("id", id)
            .navigate()
    }

    fun toTweaks(activity: Activity, requestCode: Int) {
        if (!checkRouterInit()) {
            return
        }
        ArouterFacade.build(TWEAKS)
            .navigateForResult(activity, requestCode)
    }

    /**
     * A null canPostImage is sent as false, whereas toCreatePost leaves the key out. The null
     * lists become null bundle entries.
     */
    fun toUpdatePost(
        idInfo: BasicCoverNameInfo,
        id: String,
        title: String?,
        content: String?,
        images: ArrayList<Parcelable>?,
        audios: ArrayList<Parcelable>?,
        canPostImage: Boolean?,
        functionList: ArrayList<Parcelable>?
    ) {
        if (!checkRouterInit()) {
            return
        }
        ArouterFacade.build(POST_ADD_OR_UPDATE)
            .withBundleSetter { bundle ->
                bundle.putParcelableArrayList("images", images)
                bundle.putParcelableArrayList("audios", audios)
                bundle.putParcelableArrayList("functions", functionList)
            }
            .withExtra("id_cover_name", idInfo)
            .withString("postId", id)
            .withString("title", title)
            .withBoolean("canPostImages", if (canPostImage != null) canPostImage else {
                false
                }
            )
            .withString("content", content)
            .navigate()
    }

    /**
     * With previewIRLFlag set, a provider check returning true for the user opens the story editor
     * in scene mode instead, and the profile is not opened.
     */
    fun toUser(userId: String,
               activity: Activity? = null,
               toTabId: String? = null,
               flag: Int = 0,
               previewIRLFlag: Boolean = false,
               vararg sharedElements: View) {
        if (!checkRouterInit()) {
            return
        }
        if (previewIRLFlag) {
            CurrentUserProvider.previewIrlCheck()?.let {
                if (it(userId)) {
                    toStoryEditor(null, null, false, true, userId)
                    return
                }
            }
        }
        // The shared elements only become a transition when an activity is passed and at least one
        // view has a transition name.
        ArouterFacade.build(USER_PROFILE).withString("id", userId)
            .withString("tabId", toTabId)
            .withInt("tag", flag)
            .withShareElement(activity, *sharedElements)
            .navigate()
    }

    fun toUserAwardCenter(userId: String, name: String?, tabId: String? = null) {
        ArouterFacade.build(USER_AWARD_CENTER)
            .withString("uid", userId)
            .withString("name", name)
            .withString("tabId", tabId)
            .navigate()
    }

    fun toUserCenter() {
        ArouterFacade.build(USER_CENTER).navigate()
    }

    fun toUserCommunity(info: BasicCoverNameInfo?) {
        if (!checkRouterInit()) {
            return
        }
        ArouterFacade.build(USER_COMMUNITY)
            .withExtra("id_cover_name", info)
            .navigate()
    }

    fun toUserDatabase(info: BasicCoverNameInfo?) {
        if (!checkRouterInit()) {
            return
        }
        ArouterFacade.build(USER_DATABASE)
            .withExtra("id_cover_name", info)
            .navigate()
    }

    /**
     * A missing username becomes "", and a missing tab is sent as Int.MAX_VALUE.
     */
    fun toUserFollowList(userId: String, username: String?, coverUrl: String?, specialTabId: Int? = null) {
        if (!checkRouterInit()) {
            return
        }
        ArouterFacade.build(USER_FOLLOWS)
            .withString("uid", userId)
            .withExtra("id_cover_name", BasicCoverNameInfo(
                id = userId,
                username = username ?: "",
                coverUrl = coverUrl
            ))
            .withInt("tabId", specialTabId ?: Int.MAX_VALUE)
            .navigate()
    }

    fun toUserPersonality(info: BasicCoverNameInfo?) {
        if (!checkRouterInit()) {
            return
        }
        ArouterFacade.build(USER_PERSONALITY)
            .withExtra("id_cover_name", info)
            .navigate()
    }

    /**
     * The tab key is added only when a sub page is given.
     */
    fun toUserProfileSetting(subPageId: Int? = null) {
        ArouterFacade.build(USER_PROFILE_SETTING)
            .also {
                if (subPageId != null) {
                    it.withInt("tabId", subPageId)
                }
            }
            .navigate()
    }

    fun toUserVisitor() {
        ArouterFacade.build(USER_VISITOR).navigate()
    }

    fun toWonderChat() {
        ArouterFacade.build(INSTANT_CHAT_WAITING).navigate()
    }

    private fun toHybird(deeplinkUrl: String?) {
        ArouterFacade.build(PDB_HYBIRD)
            .withString("deeplinkUrl", deeplinkUrl)
            .navigate()
    }

    /**
     * Route paths passed to ArouterFacade.build; the helpers above look up their destinations with
     * these strings.
     */
    const val AI_FRIEND_DETAIL = "/ai/friend/detail"
    const val AI_FRIEND_MANAGE = "/ai/friend/manage"
    const val ALL_CATEGORY = "/typology/category/all"
    const val ANALYSIS_EDIT = "/analysis/edit"
    const val BOARD_DETAIL = "/board/detail"
    const val BOARD_EXPLORE = "/board/explore"
    const val FEELING_STATUS = "/user/feeling/status"
    const val CATEGORY = "/typology/category"
    const val CHAT = "/chat/massaging"
    const val CHAT_SELECT_MEMBER = "/chat/group/select_member"
    const val INSTANT_CHAT_WAITING = "instant/chat/waiting"
    const val COIN_BUY = "/coins/buy"
    const val COIN_CONSUME = "/coins/consume"
    const val COLLECTIONS = "/collections/detail"
    const val COMMENT_DETAIL = "/comment/detail"
    const val COMMENT_REPLY_DETAIL = "/comment/reply/detail"
    const val COMMUNITY_EXPLORE = "/community/explore"
    const val CONFIRM_BIRTH = "/app/confirm_birth"
    const val FOLLOW_LIST = "/user/followList"
    const val HOME = "/pdb/home"
    const val INBOX = "/inbox/list"
    const val LANGUAGE_PICKER = "/language/picker"
    const val LANGUAGE_PICKER_V2 = "/language/picker/v2"
    const val PROFILE_SELECTOR = "/profile/selector"
    const val LAUNCHER = "/app/launcher"
    const val ONBOARDING_CATEGORY = "/onboarding/category"
    const val ONBOARDING_NEW = "/onboarding/new"
    const val ONBOARDING_PLANT_CHECK_IN = "/onboarding/plant/checkin"
    const val PERSONALITY = "/personality/planet"
    const val POST_ADD_OR_UPDATE = "/post/addOrUpdate"
    const val POST_DETAIL = "/post/detail"
    const val PDB_HYBIRD = "/pdb/hybird"
    const val POST_REPLY_DETAIL = "/post/reply/detail"
    const val PROFILE_DETAIL = "/user/profile"
    const val PROFILE_LIST = "/profile_list/detail"
    const val RECOMMEND_GROUP_CHATS = "/chat/recommend_groups"
    /**
     * Request code that toSearch passes to navigateForResult.
     */
    const val RELATED_SEARCH_CODE = -100100
    const val SHARE_TO_INAPP = "/share/inapp"
    const val SHARE_TO_INAPP_V2 = "/share/inapp/v2"
    const val STORY_EDITOR = "/story/editor"
    const val STORY_FEEDS = "/story/feeds"
    const val SUBCONSCIOUS = "/pdb/subconscious"
    const val TWEAKS = "/tweak/setting"
    const val USER_AWARD_CENTER = "/user/award/center"
    const val USER_BALANCE = "/user/balance"
    const val USER_CENTER = "/user/center"
    const val USER_COIN_ENGAGE = "/user/coin/engage"
    const val USER_COMMUNITY = "/user/community"
    const val USER_DATABASE = "/user/database"
    const val USER_FOLLOWS = "/user/follows"
    const val USER_PERSONALITY = "/user/personality"
    const val USER_PROFILE = "/user/profile/detail"
    const val USER_PROFILE_SETTING = "/user/profile/setting"
    const val USER_VISITOR = "/user/visitor"
    const val WINGS_PLANS = "/billing/getMyWings"

    /**
     * Returns the request unchanged when there is no activity, no views, or no view with a
     * transition name. For two views of which only one is named "avatar", a single (view,
     * "avatar") pair becomes the scene transition options.
     */
    private fun RouteRequest.withShareElement(
        activity: Activity? = null,
        vararg sharedElement: View
    ): RouteRequest {
        activity ?: return this
        if (sharedElement.isEmpty()) {
            return this
        }
        val options = sharedElement.filter {
            !it.transitionName.isNullOrEmpty()
        }.map { Pair<View, String>(it, it.transitionName) }.toTypedArray()
        return options.takeIf {
            it.isNotEmpty()
        }?.let {
            withOptions(ActivityOptionsCompat.makeSceneTransitionAnimation(activity, *it).toBundle())
        } ?: this
    }

    /**
     * A parcelable triple of strings. writeToParcel and createFromParcel must keep the same order:
     * id, name, type.
     */
    data class SearchResult(val id: String, val name: String, val type: String) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(id)
            out.writeString(name)
            out.writeString(type)
        }

        /**
         * Naming the companion CREATOR produces the static CREATOR field that Parcelable looks up.
         * Each readString result is asserted non-null, so a parcel written with a null string
         * throws on read.
         */
        companion object CREATOR : Parcelable.Creator<SearchResult> {
            override fun createFromParcel(parcel: Parcel): SearchResult {
                return SearchResult(
                    id = parcel.readString()!!,
                    name = parcel.readString()!!,
                    type = parcel.readString()!!
                )
            }

            /**
             * Allocates an array of nulls that the framework fills in when it reads arrays of this
             * type.
             */
            override fun newArray(size: Int): Array<SearchResult?> {
                return arrayOfNulls(size)
            }
        }
    }
}
