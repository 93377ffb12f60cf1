package pdb.app.common

/**
 * Preference keys of the signed-in user: the name prefixed with the current user id, so each
 * account on the device keeps its own values.
 */
object PrefKeys {

    fun key(name: String): String = "${UserContext.getCurrentUserId()}_$name"

    fun scoped(name: String): String = key(name)

    fun userKey(name: String): String = key(name)

    fun getUserKey(name: String): String = key(name)

    fun keyOf(name: String): String = key(name)

    /** Whether [userContext]'s user may still skip the personality pick (they have not skipped it before). */
    fun canSkip(userContext: UserContext?): Boolean =
        userContext != null && !pdb.app.repo.auth.OnBoarding.isMBTISkipped(userContext.getUserId())

    /** Whether [userContext]'s user is a member: a premium (pro) user, as the server says. */
    fun isMemberUser(userContext: UserContext?): Boolean = userContext?.isPro() == true

    /** The IRL tag name the signed-in user keeps for [user], or null when none is kept. */
    fun irlTagName(user: pdb.app.repo.user.UserItem): String? =
        com.tencent.mmkv.MMKV.defaultMMKV().decodeString(key("irl_tag_${user.id}"))
}
