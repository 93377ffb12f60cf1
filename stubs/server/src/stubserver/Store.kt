// In-memory state of the stand-in backend (see Server.kt), with a small plain seed data set.
package stubserver

import java.util.concurrent.atomic.AtomicLong

class User(
    val id: String,
    var username: String,
    var email: String? = null,
    var bio: String = "",
    var imageKey: String? = null,
    var backgroundKey: String? = null,
    var dateJoined: Long = System.currentTimeMillis(),
    var isPro: Boolean = false,
    /** Moderator rights as bits (1: the database's analyses); 0 for a plain user. */
    var modType: Int = 0,
    var coins: Int = 0,
    var questionTokens: Int = 0,
    var birthYear: Int? = null,
    var gender: String? = null,
    var mbti: String? = null,
    var from: String = "",
    var regionCode: String = "",
    var regionDisplay: String = "",
    var regionShown: Boolean = true,
    var lastSeen: Long = System.currentTimeMillis(),
    var isNewUser: Boolean = true,
    /** The name was made from the sign-in (email or account key), not given by the user: onboarding asks for one. */
    var nameFromSignIn: Boolean = false,
    var deleteDate: Long = 0,
    var googleSub: String? = null,
    var irlEnabled: Boolean = false,
    var musicShown: Boolean = true,
    var feeling: Int? = null,
    var relationshipType: Int? = null,
    var job: String? = null,
    var company: String? = null,
    var institution: String? = null,
    var educationLevel: String = "",
    var graduationYear: Int = 0,
    var pronouns: List<String> = emptyList(),
    var speaking: List<String> = listOf("en"),
    var learning: List<String> = emptyList(),
    var locale: String = "en",
    var track: Map<String, Any?>? = null,
    var audios: List<String> = emptyList(),
    var categoryIds: List<String> = emptyList(),
    var subcategoryIds: List<String> = emptyList(),
    var bubble: String? = null,
    var graceUsed: Boolean = false,
    var checkInDays: MutableList<String> = mutableListOf(),
    var adCallbacks: MutableMap<String, Int> = mutableMapOf(),   // daily counters, "kind:yyyy-mm-dd"
    val irlFilters: MutableMap<String, String> = mutableMapOf("age" to "all"),
    var languageFilter: List<String> = emptyList(),
    var lgbtqConfirmed: Boolean = false,
    val settings: MutableMap<String, Boolean> = mutableMapOf("like" to true, "reply" to true, "mention" to true, "follow" to true, "chat" to true, "system" to true),
    val saved: MutableSet<String> = linkedSetOf(),
    val visitors: MutableMap<String, Long> = linkedMapOf(),
    val visitCounts: MutableMap<String, Int> = hashMapOf(),
    var pdbPage: MutableMap<String, Any?>? = null,
    var showOnline: Boolean = true,
    var chatTranslation: Boolean = true,
    var enableAIReply: Boolean = false,
)

class Session(val access: String, val refresh: String, val userId: String, var accessExpireAt: Long, val refreshExpireAt: Long)
class EmailCode(val email: String, val code: String, val expireAt: Long, var attempts: Int = 0)
class Category(val id: String, val name: String, val emoji: String)
class Subcategory(val id: String, val categoryId: String, val name: String)
class Profile(val id: String, val subcatId: String, val name: String, val mbti: String, val votes: MutableMap<String, String> = linkedMapOf(),
              val votedAt: MutableMap<String, Long> = linkedMapOf())
class Board(
    val id: String, var name: String, var description: String, val source: String = "board", val sourceId: String = "",
    val members: MutableSet<String> = linkedSetOf(), val mods: MutableSet<String> = linkedSetOf(), val createdAt: Long = System.currentTimeMillis(),
    var canPostImage: Boolean = true, var canPostAudio: Boolean = true,
    // A board that approves its members takes join requests (with a reason) into [pending].
    var needApprove: Boolean = false, val pending: MutableSet<String> = linkedSetOf(),
)
class Post(
    val id: String, val boardId: String, val authorId: String, var title: String, var content: String,
    var images: List<String> = emptyList(), var audios: List<String> = emptyList(),
    val createdAt: Long = System.currentTimeMillis(), var updatedAt: Long = createdAt,
    val votes: MutableMap<String, Int> = linkedMapOf(), var pinned: Boolean = false, var deleted: Boolean = false,
)
class Reply(
    val id: String, val postId: String, val boardId: String, val authorId: String, var content: String,
    val rootId: String?, val replyToId: String?, var images: List<String> = emptyList(), var audios: List<String> = emptyList(),
    val createdAt: Long = System.currentTimeMillis(), var updatedAt: Long = createdAt, val votes: MutableMap<String, Int> = linkedMapOf(),
    var deleted: Boolean = false,
)
class Notice(
    val id: String, val userId: String, val source: Int, val type: Int, val fromUserId: String, val content: String,
    val targetId: String, val targetType: String, val createdAt: Long = System.currentTimeMillis(), var read: Boolean = false,
    val awardId: String? = null, var thanked: Boolean = false, val others: MutableList<String> = mutableListOf(),
)
class Fortune(val id: String, val userId: String, val question: String, val createdAt: Long = System.currentTimeMillis(),
              var resolved: Boolean = false, var read: Boolean = false, var feedback: String = "")
class Story(val id: String, val userId: String, var type: String, var origin: String?, var preview: String, var label: String?,
            val createdAt: Long = System.currentTimeMillis())
class Chat(val id: String, val from: String, val to: String, var accepted: Boolean, val source: String?, val createdAt: Long = System.currentTimeMillis(),
           var instant: Boolean = false, var status: String = "open")
class Group(
    val id: String, var name: String, var description: String, var icon: String?, var languageId: String, var topicId: String,
    var type: String, val relatedSource: Map<String, String>?, val members: MutableMap<String, String> = linkedMapOf(),
    val banned: MutableSet<String> = linkedSetOf(), val awards: MutableList<Pair<String, String>> = mutableListOf(),
    val messages: MutableList<Map<String, Any?>> = mutableListOf(), val reports: MutableList<String> = mutableListOf(),
    var inviteCode: String = id,
)
class Award(val id: String, val name: String, val title: String, val price: Int, val rewards: Int)
class SentAward(val id: String, val awardId: String, val fromId: String, val toId: String, val source: String, val sourceId: String,
                val createdAt: Long = System.currentTimeMillis(), var thanked: Boolean = false)
class Upload(val key: String, val contentType: String, val bytes: ByteArray)
class Reaction(val id: String, val profileId: String, val userId: String, val reaction: String, val comment: String,
               val createdAt: Long = System.currentTimeMillis(), val replies: MutableList<Pair<String, String>> = mutableListOf())
class AiFriend(val id: String, val creatorId: String, var name: String, var bio: String, var profession: String, var instruction: String,
               var languageId: String, val profileId: String?, var storyTropes: Boolean, val followers: MutableSet<String> = linkedSetOf(),
               val createdAt: Long = System.currentTimeMillis())
class Collection(val id: String, val ownerId: String, var title: String, var description: String, val defaultType: String? = null,
                 val items: MutableList<Triple<String, String, String>> = mutableListOf(), // (item id, itemType, source id)
                 val likes: MutableSet<String> = linkedSetOf(), val createdAt: Long = System.currentTimeMillis(), var updatedAt: Long = createdAt)
class Analysis(val id: String, val profileId: String, val authorId: String, var content: String, val system: String,
               val createdAt: Long = System.currentTimeMillis(), var updatedAt: Long = createdAt,
               val votes: MutableMap<String, Int> = linkedMapOf(), var pinned: Boolean = false)
class CoinTx(val userId: String, val delta: Int, val reason: String, val time: Long = System.currentTimeMillis())

class Store {
    private val seq = AtomicLong(1000)
    fun newId(prefix: String = ""): String = prefix + seq.incrementAndGet()
    fun token(): String = java.util.UUID.randomUUID().toString().replace("-", "")

    val users = linkedMapOf<String, User>()
    /** The CMS `appUpdateConfig` (versions that ask for, or force, an update); none until set. */
    var appUpdateConfig: Map<String, Any?>? = null
    var redirectToLite = false   // CMS config: home asks the user to move to the lite app
    var flashSale: Map<String, Any?>? = null   // pay host: the running flash-sale offer (FlashSaleData), none until set
    var blurredRequestUnlockV2: Map<String, Int>? = null   // CMS chat config: chance p (0..100) of an ad to reveal a blurred request, less a per ad watched today; none until set
    var rewardAdsFallback: Map<String, Any?> = mapOf("t" to 0, "url" to "")   // CMS config: seconds an ad may load before the fallback route (and its url)
    val sessions = hashMapOf<String, Session>()          // access token -> session
    val refreshes = hashMapOf<String, Session>()         // refresh token -> session
    val emailCodes = hashMapOf<String, EmailCode>()
    val categories = linkedMapOf<String, Category>()
    val subcategories = linkedMapOf<String, Subcategory>()
    val profiles = linkedMapOf<String, Profile>()
    val boards = linkedMapOf<String, Board>()
    val posts = linkedMapOf<String, Post>()
    val replies = linkedMapOf<String, Reply>()
    val hiddenMoments = linkedSetOf<String>()            // moment ids their users took off their moments
    val follows = linkedSetOf<Pair<String, String>>()    // (follower, followed)
    val blocks = linkedSetOf<Pair<String, String>>()     // (blocker, blocked)
    val likes = linkedSetOf<Pair<String, String>>()      // (liker, liked)
    val notices = mutableListOf<Notice>()
    val fortunes = linkedMapOf<String, Fortune>()
    val stories = linkedMapOf<String, Story>()
    val storyVotes = linkedSetOf<Pair<String, String>>() // (voter, story owner)
    val storyReads = linkedSetOf<Pair<String, String>>()
    val chats = linkedMapOf<String, Chat>()
    val groups = linkedMapOf<String, Group>()
    val chat = io.getstream.chat.android.client.InMemoryChatBackend() // channels, messages, reads, ... of the chat server (Chats.kt)
    val awards = linkedMapOf<String, Award>()
    val sentAwards = mutableListOf<SentAward>()
    val uploads = hashMapOf<String, Upload>()
    val pendingUploads = hashMapOf<String, Map<String, Any?>>() // upload key -> signed form fields
    val reactions = mutableListOf<Reaction>()
    val coinTx = mutableListOf<CoinTx>()
    val redeemed = hashSetOf<String>()
    val subscriptionReceipts = hashSetOf<String>()
    val readCheckQuotes = hashSetOf<String>()        // user id:message id whose read check was quoted and not paid yet
    val fcmTokens = hashMapOf<String, String>()
    val reports = mutableListOf<Map<String, Any?>>()
    val wsTokens = hashMapOf<String, String>()           // ws token -> user id
    val reactivations = hashMapOf<String, String>()      // reactivation token -> user id
    val hiddenProfiles = linkedSetOf<Pair<String, String>>() // (user, profile): the profile's blurred type the user revealed (by ad)
    var typesBlurred = false   // profiles' personality types are blurred for free viewers until revealed
    val aiFriends = linkedMapOf<String, AiFriend>()
    val collections = linkedMapOf<String, Collection>()
    val analyses = linkedMapOf<String, Analysis>()
    val analysisReplies = linkedMapOf<String, Reply>()   // postId = analysis id, boardId = profile id

    fun user(id: String): User = users[id] ?: throw ApiFail("E40401", "user not found")
    fun post(id: String): Post = posts[id]?.takeIf { !it.deleted } ?: throw ApiFail("E40401", "post not found")
    fun reply(id: String): Reply = replies[id]?.takeIf { !it.deleted } ?: throw ApiFail("E40401", "reply not found")
    fun board(id: String): Board = boards[id] ?: throw ApiFail("E40401", "board not found")
    fun profile(id: String): Profile = profiles[id] ?: throw ApiFail("E40401", "profile not found")

    fun addCoins(u: User, delta: Int, reason: String) {
        u.coins += delta
        coinTx += CoinTx(u.id, delta, reason)
    }

    fun notify(to: String, from: String, source: Int, type: Int, content: String, targetId: String, targetType: String, awardId: String? = null) {
        if (to == from) return
        // an unread like of the same target takes in the new liker
        val like = notices.firstOrNull { type == TYPE_LIKE && it.type == type && !it.read && it.userId == to && it.targetId == targetId && it.targetType == targetType }
        if (like != null) { if (from != like.fromUserId && from !in like.others) like.others += from; return }
        notices += Notice(newId("n"), to, source, type, from, content, targetId, targetType, awardId = awardId)
    }

    fun newUser(username: String, email: String? = null): User {
        val u = User(newId("u"), username, email)
        users[u.id] = u
        return u
    }

    init { seed() }

    private fun seed() {
        val cats = listOf(Category("c1", "Movies", "🎬"), Category("c2", "Anime", "🌸"), Category("c3", "Books", "📚"))
        cats.forEach { categories[it.id] = it }
        val subs = listOf(
            Subcategory("s1", "c1", "Harbor Lights (2019)"), Subcategory("s2", "c1", "The Long Orbit"),
            Subcategory("s3", "c2", "Lantern Academy"), Subcategory("s4", "c3", "The Salt Road Saga"),
        )
        subs.forEach { subcategories[it.id] = it }
        val profs = listOf(
            Profile("p1", "s1", "Mara Quill", "INTJ"), Profile("p2", "s1", "Tobias Wren", "ESFP"),
            Profile("p3", "s2", "Captain Ilse Varn", "ENTJ"), Profile("p4", "s2", "Dr. Pell", "INTP"),
            Profile("p5", "s3", "Hana Oboro", "INFP"), Profile("p6", "s3", "Kai Tsuru", "ESTP"),
            Profile("p7", "s4", "Old Fenwick", "ISFJ"), Profile("p8", "s4", "Rue Calder", "ENFP"),
        )
        profs.forEach { profiles[it.id] = it }
        val ada = User("u1", "ada", "ada@example.test", bio = "Plays chess, types people.", mbti = "INTJ", birthYear = 1995, gender = "female", isNewUser = false, from = "Lisbon")
        val ben = User("u2", "ben", "ben@example.test", bio = "Here for the boards.", mbti = "ENFP", birthYear = 1999, gender = "male", isNewUser = false, from = "Oslo")
        val cleo = User("u3", "cleo", "cleo@example.test", bio = "Film nerd.", mbti = "ISFP", birthYear = 2001, gender = "female", isNewUser = false, from = "Austin", irlEnabled = true)
        listOf(ada, ben, cleo).forEach { users[it.id] = it }
        boards["b1"] = Board("b1", "General", "Anything about personality.", members = linkedSetOf("u1", "u2", "u3"), mods = linkedSetOf("u1"))
        boards["b2"] = Board("b2", "Introductions", "Say hello.", members = linkedSetOf("u2"))
        for (s in subs) boards["b" + s.id] = Board("b" + s.id, s.name, "Talk about ${s.name}.", "subcategory", s.id)
        for (p in profs) boards["b" + p.id] = Board("b" + p.id, p.name, "Everything ${p.name}.", "profile", p.id)
        val now = System.currentTimeMillis()
        posts["t1"] = Post("t1", "b1", "u1", "Which type plans the most?", "I say J types, but I am biased.", createdAt = now - 3_600_000)
        posts["t2"] = Post("t2", "b2", "u2", "Hi all", "New here, ENFP, mostly into books.", createdAt = now - 1_800_000)
        posts["t3"] = Post("t3", "bs1", "u3", "Mara Quill is an INTJ", "Change my mind.", createdAt = now - 600_000)
        posts["t1"]!!.votes["u2"] = 1
        replies["r1"] = Reply("r1", "t1", "b1", "u2", "Not always! I plan my spontaneity.", null, null, createdAt = now - 3_000_000)
        replies["r2"] = Reply("r2", "t1", "b1", "u3", "Agreed with ben.", "r1", "r1", createdAt = now - 2_000_000)
        follows += "u2" to "u1"
        follows += "u3" to "u1"
        follows += "u1" to "u3"
        profs.forEachIndexed { i, p -> p.votes["u" + (i % 3 + 1)] = p.mbti }
        listOf(Award("a1", "Star", "Star", 10, 2), Award("a2", "Heart", "Heart", 30, 6), Award("a3", "Crown", "Crown", 100, 20))
            .forEach { awards[it.id] = it }
        analyses["an1"] = Analysis("an1", "p1", "u1", "Her plans have plans. Classic Ni-Te.", "MBTI", createdAt = now - 5_000_000)
        stories["st1"] = Story("st1", "u3", "image", null, "", "at the beach")
        groups["g1"] = Group("g1", "Night owls", "Talk after midnight.", null, "en", "t1", "public", null, linkedMapOf("u1" to "admin", "u2" to "member"))
    }
}
