// JSON shapes of the stand-in backend (see Server.kt): each view carries the field names of every app bean it feeds.
package stubserver

import java.util.Calendar

fun Call.fileUrl(key: String) = "${server.baseUrl}/files/$key"
fun Call.img(key: String?): Map<String, Any?>? = key?.let { mapOf("picURL" to fileUrl(it), "resourceURL" to fileUrl(it)) }
/** Base URL of the running server, for seed images (set by [StubServer.start]). */
@Volatile var staticBase = ""
fun staticImg(name: String) = mapOf("picURL" to "$staticBase/static/$name.png")

/** An uploaded image's metadata string (from the upload commit step) as `PostImage`/`SizedImage`/`MultiSizeImage`. */
fun Call.imageOf(metadata: String): Map<String, Any?> {
    val m = runCatching { gson.fromJson(metadata, Map::class.java) }.getOrNull() ?: emptyMap<String, Any?>()
    val key = m["key"]?.toString() ?: metadata
    val w = (m["width"] as? Number)?.toInt() ?: 0
    val h = (m["height"] as? Number)?.toInt() ?: 0
    val one = mapOf("picURL" to fileUrl(key), "width" to w, "height" to h, "type" to (m["contentType"] ?: "image/jpeg"), "isGiphy" to false)
    return one + mapOf("metadata" to metadata, "url" to fileUrl(key), "sizes" to mapOf("small" to one, "medium" to one))
}

fun Call.audioOf(metadata: String): Map<String, Any?> {
    val m = runCatching { gson.fromJson(metadata, Map::class.java) }.getOrNull() ?: emptyMap<String, Any?>()
    val key = m["key"]?.toString() ?: metadata
    return mapOf("url" to fileUrl(key), "type" to (m["contentType"] ?: "audio/mp4"), "contentType" to (m["contentType"] ?: "audio/mp4"),
        "duration" to ((m["duration"] as? Number)?.toInt() ?: 0), "metadata" to metadata)
}

fun personality(mbti: String) = mapOf("id" to "mbti-$mbti", "personality" to mbti, "system" to "Four Letter", "systemID" to "1",
    "emoji" to "", "image" to staticImg("type_$mbti"), "archType" to mbti)

fun Call.followStatus(of: String): String {
    val v = viewer?.id ?: return "none"
    val a = (v to of) in store.follows
    val b = (of to v) in store.follows
    return if (a && b) "friends" else if (a) "following" else "none"
}

fun Call.blockStatus(of: String): String {
    val v = viewer?.id ?: return "none"
    val a = (v to of) in store.blocks
    val b = (of to v) in store.blocks
    return if (a && b) "enemies" else if (a) "blocking" else if (b) "blocked" else "none"
}

fun age(u: User): Int = u.birthYear?.let { Calendar.getInstance().get(Calendar.YEAR) - it } ?: 0

fun onboardingOf(u: User) = mapOf(
    "needBirthYearRecording" to (u.birthYear == null), "needGenderRecording" to (u.gender == null),
    "needProfileEditing" to (u.isNewUser && u.imageKey == null), "needInterestsSelecting" to (u.isNewUser && u.categoryIds.isEmpty()),
    "needUsernameEditing" to u.nameFromSignIn, "needMBTIRecording" to (u.mbti == null), "needOnboardingBubble" to false, "needUploadIRL" to false,
)

/** Connect (a dating-style feed) is not for a minor: one whose birth year says under 18 can't turn it on or off. */
fun canChangeIrl(u: User) = u.birthYear == null || age(u) >= 18

fun irlSettingsOf(u: User) = mapOf("enable" to u.irlEnabled, "canChange" to canChangeIrl(u), "noBlurredProfileLimit" to 3, "enableDeezer" to u.musicShown,
    "freeReplyStory" to false, "disableEmojiVote" to false)

fun regionOf(u: User) = mapOf("regionCode" to u.regionCode, "shown" to (u.regionCode.isNotEmpty() && u.regionShown), "wording" to u.regionDisplay,
    "display" to u.regionDisplay, "shortDisplay" to u.regionDisplay, "useLocation" to u.regionCode.isNotEmpty())

/** `User` / `UserInfo` / `Author` / `SearchUser` / auth `User` in one. */
fun Call.userView(u: User): Map<String, Any?> {
    val own = viewer?.id == u.id
    val out = linkedMapOf<String, Any?>(
        "id" to u.id, "userID" to u.id, "username" to u.username, "userName" to u.username, "name" to u.username,
        "bio" to u.bio, "image" to img(u.imageKey), "backgroundImage" to img(u.backgroundKey), "userImageURL" to u.imageKey?.let { fileUrl(it) },
        "userTitle" to "", "followRelationStatus" to followStatus(u.id), "blockRelationStatus" to blockStatus(u.id),
        "relationStatus" to followStatus(u.id), "proStatus" to mapOf("isPro" to u.isPro), "isMod" to (u.modType != 0),
        "badges" to listOfNotNull(mapOf("type" to "proUser", "data" to emptyMap<String, Any>()).takeIf { u.isPro },
            mapOf("type" to "mod", "data" to mapOf("modType" to u.modType)).takeIf { u.modType != 0 }),
        "lastSeen" to u.lastSeen, "personalities" to listOfNotNull(u.mbti?.let { personality(it) }), "personalityType" to u.mbti,
        "genderStatus" to u.gender?.let { mapOf("gender" to it, "icon" to null, "pronouns" to u.pronouns) },
        "ageStatus" to mapOf("age" to age(u), "shown" to (u.birthYear != null), "ageWording" to null, "canReset" to true),
        "ageWording" to null, "region" to regionOf(u), "showOnline" to u.showOnline,
        "showChatIcon" to !own, "dateJoined" to u.dateJoined, "favoriteCategory" to (u.categoryIds.firstOrNull()?.let { store.categories[it]?.name } ?: ""),
        "followers" to store.follows.count { it.second == u.id }, "following" to store.follows.count { it.first == u.id },
        "from" to u.from, "isRestricted" to false, "isTrusted" to false, "restrictedReasons" to emptyList<Any>(),
        "birthYear" to u.birthYear, "birthYearRecorded" to (u.birthYear != null), "isActive" to (u.deleteDate == 0L),
        "voiceMessageAudios" to u.audios.map { audioOf(it) }, "canEditVoiceMessage" to own, "ShowEditVoiceMessageInUserPage" to own,
        "onBoarding" to onboardingOf(u), "chatTranslationEnabled" to u.chatTranslation, "irlSettings" to irlSettingsOf(u),
        "relationshipType" to u.relationshipType?.let { mapOf("id" to it, "shown" to true, "display" to relationshipTypes[it]) },
        "relationshipStatus" to mapOf("id" to (u.feeling ?: 0), "shown" to true), "userFeeling" to u.feeling,
        "userWorks" to u.job?.let { mapOf("job" to it, "company" to (u.company ?: ""), "display" to listOfNotNull(it, u.company).joinToString(" @ ")) },
        "userInstitution" to institutionOf(u),
        "selectedLanguages" to mapOf("maxLearningLanguages" to 3, "maxSpeakingLanguages" to 3, "learning" to u.learning.map { languageOf(it) }, "speaking" to u.speaking.map { languageOf(it) }),
        "userLocale" to mapOf("settings" to mapOf("ISO6391" to u.locale), "device" to mapOf("ISO6391" to u.locale)),
        "isNewUser" to u.isNewUser, "willingLvl" to 0, "enableAIReply" to u.enableAIReply, "AIFriendCount" to 0,
        "awardPointsCount" to store.sentAwards.filter { it.toId == u.id }.sumOf { store.awards[it.awardId]?.rewards ?: 0 },
        "interests" to u.categoryIds.mapNotNull { store.categories[it] }.map { mapOf("isCommon" to false, "tag" to it.name, "category" to categoryView(it)) },
        "latestPostImages" to store.posts.values.filter { it.authorId == u.id && !it.deleted }.flatMap { it.images }.take(3).map { imageOf(it) },
        "latestIRLImages" to store.stories.values.filter { it.userId == u.id }.take(3).map { imageOf(it.preview) },
        "nearby" to false, "showLikeButton" to !own,
    )
    if (own) out["visitStatus"] = mapOf("count" to u.visitors.size.toLong(), "read" to 0, "unread" to u.visitors.size, "latestUserImages" to emptyList<Any>(),
        "latestVisits" to u.visitors.entries.sortedByDescending { it.value }.take(3).mapNotNull { (id, t) -> store.users[id]?.let { mapOf("times" to (u.visitCounts[id] ?: 1).toLong(), "user" to userViewShort(it), "visitDate" to t) } })
    return out
}

/** A user without nested user lists (for lists inside user views). */
fun Call.userViewShort(u: User) = mapOf("id" to u.id, "username" to u.username, "image" to img(u.imageKey), "bio" to u.bio,
    "proStatus" to mapOf("isPro" to u.isPro), "isMod" to false, "personalities" to listOfNotNull(u.mbti?.let { personality(it) }),
    "followRelationStatus" to followStatus(u.id), "blockRelationStatus" to blockStatus(u.id), "userTitle" to "", "showOnline" to u.showOnline)

val relationshipTypes = mapOf(1 to "Friends", 2 to "Dating", 3 to "Both")
val educationLevels = linkedMapOf("1" to "University", "2" to "High school")
/** My education as the app reads it (InstitutionData); null until an institution is given. */
fun institutionOf(u: User) = u.institution?.let { mapOf("display" to it, "institution" to it, "graduationYear" to u.graduationYear,
    "educationLevel" to mapOf("id" to u.educationLevel, "level" to (educationLevels[u.educationLevel] ?: ""))) }
val languages = linkedMapOf("en" to "English", "es" to "Español", "fr" to "Français", "de" to "Deutsch", "ja" to "日本語", "pt" to "Português")
fun languageOf(code: String) = mapOf("id" to code, "code" to code, "name" to (languages[code] ?: code), "language" to (languages[code] ?: code),
    "localization" to (languages[code] ?: code))

fun Call.categoryView(c: Category) = mapOf("id" to c.id, "name" to c.name, "emoji" to c.emoji, "type" to "category",
    "image" to staticImg("cat_${c.id}"), "catIcon" to mapOf("picURL" to "$staticBase/static/cat_${c.id}.png"))

fun Call.subcategoryView(s: Subcategory): Map<String, Any?> {
    val profs = store.profiles.values.filter { it.subcatId == s.id }
    val cat = store.categories[s.categoryId]
    return mapOf("id" to s.id, "name" to s.name, "altName" to "", "group" to (cat?.name ?: ""), "catIcon" to mapOf("picURL" to "$staticBase/static/cat_${s.categoryId}.png"),
        "image" to staticImg("sub_${s.id}"), "topProfiles" to profs.take(3).joinToString(", ") { it.name }, "profileCount" to profs.size,
        "savedCount" to store.users.values.count { s.id in it.saved }, "beenSavedByMe" to (viewer?.saved?.contains(s.id) == true), "wiki" to "",
        "categoryID" to s.categoryId, "propertyID" to s.categoryId, "category" to cat?.let { categoryView(it) })
}

fun Call.profileView(p: Profile): Map<String, Any?> {
    val s = store.subcategories[p.subcatId]
    val counts = p.votes.values.groupingBy { it }.eachCount()
    val top = counts.maxByOrNull { it.value }?.key ?: p.mbti
    val mine = viewer?.let { p.votes[it.id] }
    val board = store.boards.values.firstOrNull { it.source == "profile" && it.sourceId == p.id }
    return mapOf("id" to p.id, "name" to p.name, "image" to staticImg("profile_${p.id}"), "catIcon" to mapOf("picURL" to "$staticBase/static/cat_${s?.categoryId}.png"),
        "subcatID" to p.subcatId, "subcategory" to (s?.name ?: ""), "categoryID" to s?.categoryId, "propertyID" to s?.categoryId,
        "voteCount" to p.votes.size, "personalities" to listOf(mapOf("personality" to top, "system" to "Four Letter")),
        "allowCommenting" to true, "allowVoting" to true, "beenSavedByMe" to (viewer?.saved?.contains(p.id) == true), "beenVotedByMe" to (mine != null),
        "beenCommentedByMe" to false, "savedCount" to store.users.values.count { p.id in it.saved },
        "commentCount" to (board?.let { b -> store.posts.values.count { it.boardId == b.id && !it.deleted } } ?: 0),
        "isPDBPage" to false, "wiki" to "", "subcategories" to listOfNotNull(s?.let { subcategoryView(it) }),
        "userTypings" to listOfNotNull(mine?.let { mapOf("personality" to it, "system" to "MBTI") }),
        "voteBreakdowns" to listOf(mapOf("system" to "MBTI", "breakdown" to counts.map { mapOf("count" to it.value, "personality" to it.key, "system" to "MBTI") })),
        "mbtiLetterStatus" to letters(top), "cognitiveFunctions" to mapOf("dom" to "", "aux" to "", "tert" to "", "inf" to ""),
        "personalityTypeBlurred" to (store.typesBlurred && viewer?.isPro == false && (viewer!!.id to p.id) !in store.hiddenProfiles),
        "showProfileReaction" to true, "showSameMBTIHint" to (viewer?.mbti == top), "selectedTab" to "typology", "typologyTabName" to "Typology", "communityTabName" to "Community",
        "showCreateAIFriend" to (viewer != null))
}

fun letters(mbti: String): Map<String, Any> {
    fun l(i: Int) = mapOf("letter" to mbti.getOrElse(i) { 'X' }.toString(), "percent" to 100.0)
    return mapOf("energy" to l(0), "information" to l(1), "decisions" to l(2), "lifestyle" to l(3))
}

/** The viewer's relation to [b] as the app's board models read it: "joined", "joinPending" or "none". */
fun Call.relation(b: Board): String {
    val id = viewer?.id ?: return "none"
    return if (id in b.members) "joined" else if (id in b.pending) "joinPending" else "none"
}

fun joinStrategy(b: Board): String = if (b.needApprove) "needApprove" else "direct"

fun Call.boardView(b: Board): Map<String, Any?> {
    val joined = viewer?.id?.let { it in b.members } == true
    return mapOf("id" to b.id, "name" to b.name, "description" to b.description, "image" to staticImg("board_${b.id}"),
        "coverUrl" to "$staticBase/static/board_${b.id}.png", "memberCount" to b.members.size, "postCount" to store.posts.values.count { it.boardId == b.id && !it.deleted },
        "isJoined" to joined, "joined" to joined, "joinState" to (if (joined) "joined" else "none"),
        "beenJoinedByMe" to joined, "joinStatus" to relation(b), "joinType" to joinStrategy(b), "creatorID" to "", "createDate" to b.createdAt, "isBanned" to false, "unreadCount" to 0,
        "canPostImage" to b.canPostImage, "canPostAudio" to b.canPostAudio, "source" to b.source, "sourceID" to b.sourceId, "type" to b.source,
        "isMod" to (viewer?.id?.let { it in b.mods } == true))
}

fun Call.awardSummary(source: String, sourceId: String): Map<String, Any?> {
    val got = store.sentAwards.filter { it.source == source && it.sourceId == sourceId }
    return mapOf("awards" to got.groupBy { it.awardId }.mapNotNull { (id, l) -> store.awards[id]?.let { awardView(it, l.size) } },
        "points" to got.sumOf { store.awards[it.awardId]?.rewards ?: 0 })
}

fun awardView(a: Award, count: Int = 0) = mapOf("id" to a.id, "name" to a.name, "title" to a.title, "price" to a.price.toDouble(),
    "rewards" to a.rewards.toDouble(), "count" to count, "preview" to "$staticBase/static/award_${a.id}.png", "lottie" to null)

fun Call.postView(p: Post, hot: Boolean = true): Map<String, Any?> {
    val author = userView(store.user(p.authorId))
    val likes = p.votes.values.count { it == 1 }
    val dislikes = p.votes.values.count { it == 2 }
    val mine = viewer?.let { p.votes[it.id] } ?: 0
    val replies = store.replies.values.filter { it.postId == p.id && !it.deleted }
    val board = store.boards[p.boardId]?.let { boardView(it) }
    return mapOf("id" to p.id, "board" to board, "title" to p.title, "content" to p.content, "comment" to p.content, "richContent" to p.content,
        "createTimestamp" to p.createdAt, "createDate" to p.createdAt, "updateTimestamp" to p.updatedAt, "updateDate" to p.updatedAt,
        "likeCount" to likes, "upVoteCount" to likes, "dislikeCount" to dislikes, "downVoteCount" to dislikes,
        "commentCount" to replies.size, "replyCount" to replies.size, "author" to author, "user" to author,
        "myLikeDislikeAction" to mine, "voteType" to mine, "isHidden" to false, "isPinned" to p.pinned, "isReported" to store.reports.any { it["by"] == viewer?.id && it["sourceID"] == p.id },
        "beenCommentedByMe" to replies.any { it.authorId == viewer?.id }, "beenSavedByMe" to (viewer?.saved?.contains(p.id) == true),
        "type" to "post", "images" to p.images.map { imageOf(it) }, "audios" to p.audios.map { audioOf(it) }, "functionList" to emptyList<Any>(),
        "hotReplies" to (if (hot) replies.filter { it.rootId == null }.take(2).map { replyView(it, withPost = false) } else emptyList()),
        "showQuoteBoard" to true, "isAwardPin" to false, "awardSummary" to awardSummary("post", p.id),
        "canPin" to (viewer?.id?.let { store.boards[p.boardId]?.mods?.contains(it) } == true))
}

fun Call.replyTo(r: Reply?): Map<String, Any?>? = r?.let {
    mapOf("id" to it.id, "comment" to it.content, "content" to it.content, "type" to "reply", "author" to userView(store.user(it.authorId)))
}

fun Call.replyView(r: Reply, withPost: Boolean = true): Map<String, Any?> {
    val author = userView(store.user(r.authorId))
    val children = store.replies.values.filter { it.rootId == r.id && !it.deleted }
    val post = store.posts[r.postId]
    val to = r.replyToId?.let { store.replies[it] }
    return mapOf("id" to r.id, "author" to author, "content" to r.content, "comment" to r.content, "richContent" to r.content,
        "createTimestamp" to r.createdAt, "updateTimestamp" to r.updatedAt, "commentCount" to children.size,
        "likeCount" to r.votes.values.count { it == 1 }, "dislikeCount" to r.votes.values.count { it == 2 },
        "myLikeDislikeAction" to (viewer?.let { r.votes[it.id] } ?: 0), "isHidden" to false, "isPinned" to false,
        "previewReplies" to children.take(2).map { c -> mapOf("id" to c.id, "author" to userView(store.user(c.authorId)), "content" to c.content,
            "type" to "reply", "replyTo" to replyTo(c.replyToId?.let { store.replies[it] }), "images" to c.images.map { imageOf(it) }, "audios" to emptyList<Any>()) },
        "replyTo" to replyTo(to), "post" to (if (withPost && post != null) postView(post, hot = false) else null), "type" to "reply",
        "images" to r.images.map { imageOf(it) }, "audios" to r.audios.map { audioOf(it) }, "functionList" to emptyList<Any>(),
        "boardId" to r.boardId, "postId" to r.postId, "parentId" to r.rootId, "rootReply" to r.rootId?.let { mapOf("id" to it, "type" to "reply") },
        "replyUsername" to to?.let { store.users[it.authorId]?.username }, "replyUserId" to to?.authorId,
        "board" to store.boards[r.boardId]?.let { boardView(it) }, "beenCommentedByMe" to children.any { it.authorId == viewer?.id },
        "awardSummary" to awardSummary("post_reply", r.id), "isAwardPin" to false)
}

fun Call.opView(p: Post) = mapOf("id" to p.id, "author" to userView(store.user(p.authorId)), "content" to p.content, "title" to p.title,
    "isHidden" to false, "isPinned" to p.pinned, "type" to "post", "board" to store.boards[p.boardId]?.let { boardView(it) })
