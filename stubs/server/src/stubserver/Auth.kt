// Sign-in, sessions and token refresh of the stand-in backend (see Server.kt).
package stubserver

const val ACCESS_TTL_MS = 2 * 60 * 60 * 1000L
const val REFRESH_TTL_MS = 30L * 24 * 60 * 60 * 1000
const val CODE_TTL_MS = 10 * 60 * 1000L

fun Store.issueSession(userId: String): Session {
    val now = System.currentTimeMillis()
    val s = Session(token(), token(), userId, now + ACCESS_TTL_MS, now + REFRESH_TTL_MS)
    sessions[s.access] = s
    refreshes[s.refresh] = s
    return s
}

fun Store.endSessions(userId: String) {
    sessions.values.removeIf { it.userId == userId }
    refreshes.values.removeIf { it.userId == userId }
}

/** Stores a fresh 6-digit code for [email] and prints it (the server sends no mail). */
fun Store.sendEmailCode(email: String): String {
    val e = email.trim().lowercase()
    if (!Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$").matches(e)) throw ApiFail("E40601", "invalid email")
    val code = (100000 + java.security.SecureRandom().nextInt(900000)).toString()
    emailCodes[e] = EmailCode(e, code, System.currentTimeMillis() + CODE_TTL_MS)
    println("stubserver: email code for $e is $code")
    return code
}

/** Checks the code; a wrong, used or stale code answers E40305. [consume] ends the code. */
fun Store.verifyEmailCode(email: String, code: String, consume: Boolean): String {
    val e = email.trim().lowercase()
    val c = emailCodes[e] ?: throw ApiFail("E40305", "request a code first")
    if (c.expireAt < System.currentTimeMillis() || c.attempts >= 5) { emailCodes.remove(e); throw ApiFail("E40305", "code expired") }
    if (c.code != code.trim()) { c.attempts++; throw ApiFail("E40305", "wrong code") }
    if (consume) emailCodes.remove(e)
    return e
}

/** Email sign-in: the account of [email], made on first sign-in. */
fun Store.checkEmailCode(email: String, code: String): User {
    val e = verifyEmailCode(email, code, consume = true)
    return users.values.firstOrNull { it.email == e } ?: newUser(e.substringBefore('@').take(20), e).also { it.nameFromSignIn = true }
}

/** Google sign-in: the id token is taken as the account key (no network check is possible on loopback). */
fun Store.googleUser(token: String): User {
    if (token.isBlank()) throw ApiFail("E40601", "missing token")
    val sub = "g" + Integer.toHexString(token.hashCode())
    return users.values.firstOrNull { it.googleSub == sub } ?: newUser("user$sub").also { it.googleSub = sub; it.nameFromSignIn = true }
}

/** `AuthResult`/`EmailResult` data for a fresh session of [u]. */
fun Call.authData(u: User, auth: String): Map<String, Any?> {
    val wasNew = u.isNewUser
    val reactivate = u.deleteDate != 0L
    val s = if (reactivate) null else store.issueSession(u.id)
    val authKey = if (reactivate) store.token().also { store.reactivations[it] = u.id } else auth
    val out = mapOf("accessToken" to (s?.access ?: ""), "expiredAt" to (s?.accessExpireAt ?: 0L), "expireAt" to (s?.accessExpireAt ?: 0L), "refreshToken" to (s?.refresh ?: ""),
        "user" to mapOf("userID" to u.id, "id" to u.id, "userName" to u.username, "username" to u.username, "userTitle" to "", "onBoarding" to onboardingOf(u)),
        "auth" to authKey, "deleteDate" to u.deleteDate, "expireDate" to (if (reactivate) u.deleteDate + REFRESH_TTL_MS else 0L),
        "needReactivate" to reactivate, "isNewUser" to wasNew,
        "onBoarding" to mapOf("community" to u.categoryIds.isEmpty(), "personality" to (u.mbti == null), "user" to (u.birthYear == null || u.gender == null)))
    if (reactivate) throw ApiFail("E40601", "account is scheduled for deletion", data = out)
    return out
}

/** The account info; "information" is the personal data held on the user, a line each. */
fun Call.accountInfo(u: User) = ok(mapOf("information" to listOfNotNull("Username: ${u.username}", u.email?.let { "Email: $it" },
    u.birthYear?.let { "Birth year: $it" }, u.gender?.let { "Gender: $it" }, u.regionDisplay.ifEmpty { null }?.let { "Region: $it" }).joinToString("\n"), "auth" to mapOf(
    "email" to mapOf("email" to (u.email ?: ""), "enabled" to (u.email != null), "type" to "email"),
    "google" to mapOf("email" to (if (u.googleSub != null) u.email ?: "" else ""), "enabled" to (u.googleSub != null), "type" to "google"),
    "apple" to mapOf("email" to "", "enabled" to false, "type" to "apple"))))

fun authRoutes(s: StubServer) = with(s.router) {
    // RefreshTokenApi.refreshToken: Authorization carries "Bearer <refresh token>"; another form, unknown/stale -> HTTP 401.
    // The refresh token is used up; the access token it replaces holds until it expires (calls already on their way still pass).
    post("/api/v2/token/refresh") { c ->
        val token = c.req.getHeader("Authorization")?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")?.trim().orEmpty()
        val old = c.store.refreshes[token]?.takeIf { it.refreshExpireAt > System.currentTimeMillis() }
            ?: throw ApiFail("E40100", "invalid refresh token", 401)
        c.store.refreshes.remove(old.refresh)
        val n = c.store.issueSession(old.userId)
        ok(mapOf("accessToken" to n.access, "expireAt" to n.accessExpireAt, "refreshToken" to n.refresh))
    }
}
