/*
 * Records named analytics events by handing an event name, and optionally a block of putString and
 * putInt calls that fill its parameters, to the imported track function. Each function here only
 * fixes the event name and parameter keys. Several functions share one event name and differ only
 * in a fixed parameter value such as status, from, scene or tab. No state is kept between calls,
 * so they can be made in any order. Each function returns whatever track returns.
 */
package pdb.app.common.track

import androidx.annotation.Keep
import unnamed.track

object Track {
  /** The same object under the name its Java-style callers use. */
  val instance: Track get() = this

  /**
   * Passes a caller-chosen event name straight through with no parameters, for events that have no
   * dedicated function below.
   */
  fun logEvent(name: String) = track(name)

  fun pdbPageCreated() = track("pdbPageCreated")
  /**
   * This function and the next one emit the same pdbPageClick event, told apart only by the
   * integer status: 1 here, 0 in the Off variant.
   */
  fun pdbPageClickStatusOn() = track("pdbPageClick") { putInt("status", 1) }
  fun pdbPageClickStatusOff() = track("pdbPageClick") { putInt("status", 0) }

  fun helloFriendsClick() = track("helloFriendsClick")
  fun messageRequestClick() = track("messageRequestClick")
  fun followingTabSelected() = track("followingTabSelected")
  /**
   * The user_id functions from here down to reportAndBlock each send the caller's id unchanged
   * under the single key user_id. Only the event name differs between them.
   */
  fun enterRequest(user_id: String) = track("enterRequest") { putString("user_id", user_id) }
  fun enterChat(user_id: String) = track("enterChat") { putString("user_id", user_id) }
  fun leaveRequest(user_id: String) = track("leaveRequest") { putString("user_id", user_id) }
  fun leaveChat(user_id: String) = track("leaveChat") { putString("user_id", user_id) }
  fun acceptRequest(user_id: String) = track("acceptRequest") { putString("user_id", user_id) }
  fun deferRequest(user_id: String) = track("deferRequest") { putString("user_id", user_id) }
  fun extendChat(user_id: String) = track("extendChat") { putString("user_id", user_id) }
  fun reportAndBlock(user_id: String) = track("reportAndBlock") { putString("user_id", user_id) }

  /**
   * Both getWingsShow variants share one event name, and the fixed from value records which flow
   * opened it: start_chat or extend_chat.
   */
  fun getWingsShowFromStartChat() = track("getWingsShow") { putString("from", "start_chat") }
  fun getWingsShowFromExtendChat() = track("getWingsShow") { putString("from", "extend_chat") }

  /**
   * The id goes out under the key card, not id. The month count is turned into a text plan label,
   * so month = 12 gives the string month_12 rather than a number.
   */
  fun getPremiumContinue(id: String, month: Int) = track("getPremiumContinue") {
    putString("card", id)
    putString("plan", "month_$month")
  }

  fun getPremiumShow(from: String) = track("getPremiumShow") { putString("from", from) }
  /**
   * Calls getPremiumShow, so it emits the same getPremiumShow event with the same from key.
   */
  fun premiumShow(from: String) = getPremiumShow(from)
  fun logPremiumSource(source: String) = track("premiumSource") { putString("source", source) }

  fun sendTextMessage(user_id: String, message_size: Int) = track("sendMessage") {
    putString("user_id", user_id)
    putString("message_type", "text")
    putInt("message_size", message_size)
  }

  /**
   * Uses the same sendMessage event and keys as sendTextMessage. Size is fixed at 0, so image
   * records still carry message_size and can be filtered by message_type = image.
   */
  fun sendImageMessage(user_id: String) = track("sendMessage") {
    putString("user_id", user_id)
    putString("message_type", "image")
    putInt("message_size", 0)
  }

  fun settingAvatar() = track("settingAvatar")
  fun settingBgImage() = track("settingBgImage")
  fun createFolder() = track("createFolder")

  fun userView(user_id: String) = track("userView") { putString("user_id", user_id) }
  /**
   * The six userFollow functions differ only in the fixed scene string (post, search,
   * community_feed, follow_list, user_page, group_chat). Any new entry point should add its own
   * scene value rather than reuse one.
   */
  fun userFollowPost(user_id: String) = track("userFollow") {
    putString("user_id", user_id)
    putString("scene", "post")
  }
  fun userFollowSearch(user_id: String) = track("userFollow") {
    putString("user_id", user_id)
    putString("scene", "search")
  }
  fun userFollowCommunityFeed(user_id: String) = track("userFollow") {
    putString("user_id", user_id)
    putString("scene", "community_feed")
  }
  fun userFollowList(user_id: String) = track("userFollow") {
    putString("user_id", user_id)
    putString("scene", "follow_list")
  }
  fun userFollowUserPage(user_id: String) = track("userFollow") {
    putString("user_id", user_id)
    putString("scene", "user_page")
  }
  fun userFollowGroupChat(user_id: String) = track("userFollow") {
    putString("user_id", user_id)
    putString("scene", "group_chat")
  }

  fun boardExplore() = track("boardExplore")
  fun boardView(board_id: String, board_name: String) = track("boardView") {
    putString("board_id", board_id)
    putString("board_name", board_name)
  }

  fun followingFeedView() = track("followingFeedView")
  fun inboxView() = track("inboxView")
  fun discoverTabView() = track("discoverTabView")
  fun communityTabView() = track("communityTabView")

  fun categoryView(category_id: String, category_name: String) = track("categoryView") {
    putString("category_id", category_id)
    putString("category_name", category_name)
  }

  fun categoryShare(category_id: String, category_name: String) = track("categoryShare") {
    putString("category_id", category_id)
    putString("category_name", category_name)
  }

  fun subcategorySave(subcat_id: String, subcat_name: String) = track("subcategorySave") {
    putString("subcat_id", subcat_id)
    putString("subcat_name", subcat_name)
  }

  fun subcategoryShare(subcat_id: String, subcat_name: String) = track("subcategoryShare") {
    putString("subcat_id", subcat_id)
    putString("subcat_name", subcat_name)
  }

  /**
   * Emits the same boardView event with the same two keys as boardView, so the recorded data from
   * either call looks identical.
   */
  fun boardViewAlt(board_id: String, board_name: String) = track("boardView") {
    putString("board_id", board_id)
    putString("board_name", board_name)
  }

  /**
   * with_image is sent as the text yes or no, not as a boolean. For example, true with 42
   * characters gives with_image = yes and content_length = 42. The length is taken as given, so
   * its unit depends on the caller.
   */
  fun communityPost(board_id: String, board_name: String, with_image: Boolean, content_length: Int) = track("communityPost") {
    putString("board_id", board_id)
    putString("board_name", board_name)
    putString("with_image", if (with_image) "yes" else "no")
    putInt("content_length", content_length)
  }

  /**
   * Has the same parameter shape as communityPost, including the yes/no conversion, under the
   * event name communityReply.
   */
  fun communityReply(board_id: String, board_name: String, with_image: Boolean, content_length: Int) = track("communityReply") {
    putString("board_id", board_id)
    putString("board_name", board_name)
    putString("with_image", if (with_image) "yes" else "no")
    putInt("content_length", content_length)
  }

  /**
   * The community vote, save, share and report functions each send only board_id and board_name.
   * Upvote and downvote are separate event names, not one event with a direction value.
   */
  fun communityUpvote(board_id: String, board_name: String) = track("communityUpvote") {
    putString("board_id", board_id)
    putString("board_name", board_name)
  }

  fun communityDownvote(board_id: String, board_name: String) = track("communityDownvote") {
    putString("board_id", board_id)
    putString("board_name", board_name)
  }

  fun communitySave(board_id: String, board_name: String) = track("communitySave") {
    putString("board_id", board_id)
    putString("board_name", board_name)
  }

  fun communityShare(board_id: String, board_name: String) = track("communityShare") {
    putString("board_id", board_id)
    putString("board_name", board_name)
  }

  fun communityReport(board_id: String, board_name: String) = track("communityReport") {
    putString("board_id", board_id)
    putString("board_name", board_name)
  }

  fun communityView() = track("communityView")

  fun planetView() = track("planetView")
  fun personalityView() = track("personalityView")

  /**
   * The personality and profile functions below key everything on profile_id and profile_name,
   * even those whose names say personality.
   */
  fun personalityReport(profile_id: String, profile_name: String) = track("personalityReport") {
    putString("profile_id", profile_id)
    putString("profile_name", profile_name)
  }

  fun personalityUpvote(profile_id: String, profile_name: String) = track("personalityUpvote") {
    putString("profile_id", profile_id)
    putString("profile_name", profile_name)
  }

  fun personalityDownvote(profile_id: String, profile_name: String) = track("personalityDownvote") {
    putString("profile_id", profile_id)
    putString("profile_name", profile_name)
  }

  fun personalitySave(profile_id: String, profile_name: String) = track("personalitySave") {
    putString("profile_id", profile_id)
    putString("profile_name", profile_name)
  }

  fun personalityShare(profile_id: String, profile_name: String) = track("personalityShare") {
    putString("profile_id", profile_id)
    putString("profile_name", profile_name)
  }

  fun profileView(profile_id: String, profile_name: String) = track("profileView") {
    putString("profile_id", profile_id)
    putString("profile_name", profile_name)
  }

  /**
   * All four values are passed as given. The personality system and type are recorded as free
   * text, with no check against a fixed list.
   */
  fun profileVote(profile_id: String, profile_name: String, personality_system: String, personality_type: String) = track("profileVote") {
    putString("profile_id", profile_id)
    putString("profile_name", profile_name)
    putString("personality_system", personality_system)
    putString("personality_type", personality_type)
  }

  fun profileAnalysis(profile_id: String, profile_name: String, content_length: Int) = track("profileAnalysis") {
    putString("profile_id", profile_id)
    putString("profile_name", profile_name)
    putInt("content_length", content_length)
  }

  fun profileReply(profile_id: String, profile_name: String, content_length: Int) = track("profileReply") {
    putString("profile_id", profile_id)
    putString("profile_name", profile_name)
    putInt("content_length", content_length)
  }

  fun profileSave(profile_id: String, profile_name: String) = track("profileSave") {
    putString("profile_id", profile_id)
    putString("profile_name", profile_name)
  }

  fun profileShare(profile_id: String, profile_name: String) = track("profileShare") {
    putString("profile_id", profile_id)
    putString("profile_name", profile_name)
  }

  /**
   * This function and the next send the event profileTabUp, not a name matching the function. Only
   * the fixed tab value, community or personality, separates them.
   */
  fun profileTabCommunity(profile_id: String, profile_name: String) = track("profileTabUp") {
    putString("profile_id", profile_id)
    putString("profile_name", profile_name)
    putString("tab", "community")
  }

  fun profileTabPersonality(profile_id: String, profile_name: String) = track("profileTabUp") {
    putString("profile_id", profile_id)
    putString("profile_name", profile_name)
    putString("tab", "personality")
  }

  /**
   * The Keep annotation tells code shrinkers to keep this enum and its members. Because of that,
   * the lowercase constant names keep their spelling as written, for example pdb_page.
   */
  @Keep
  enum class WindCard {
    chat,
    pdb_page,
    gif,
    server,
    ad,
    wings,
  }
}
