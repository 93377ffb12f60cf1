/*
 * Maps the server's three onboarding flags and persists them per user in MMKV, under keys made of
 * a flag name followed by the uid, storing null as false. The companion reads those keys back and
 * also holds screen flags kept only in memory for the life of the process. isOnboardingNeeded can
 * return true only after store(uid) has run, since store sets the shared isSyncFromServer flag.
 */
package pdb.app.repo.auth

import androidx.annotation.Keep
import androidx.collection.ArraySet
import unnamed.KeyValueStore
import com.google.gson.annotations.SerializedName

@Keep
data class OnBoarding(
    @SerializedName("community")
    val community: Boolean?,
    @SerializedName("personality")
    val personality: Boolean?,
    @SerializedName("user")
    val user: Boolean?,
) {
    companion object {
        /**
         * Kept in memory only and never persisted; it is set and read through the accessors below.
         */
        private var isCheckInOnboardingMatch = false
        /**
         * Capacity 1 is only an initial size; the getter returns this same mutable set, so callers
         * share it.
         */
        private val onboardingDoneUser = ArraySet<String>(1)
        private var isSyncFromServer = false

        private var isUserOnboardingShowing = false

        private var isCheckInShown = false

        fun isOnboardingNeeded(uid: String): Boolean {
            // isSyncFromServer is set only by store() and never cleared; until then this is false for
            // every uid, and after it true only for a uid whose community flag is not done.
            return isSyncFromServer && !KeyValueStore.mmkv().decodeBool("OnBoardingCommunity" + uid, true)
        }

        /**
         * Returns false when no key exists, whereas isOnboardingNeeded reads a missing key as
         * true, so a uid with nothing stored counts as neither done nor needing onboarding.
         */
        fun isCommunityOnboardingDone(uid: String): Boolean {
            return KeyValueStore.mmkv().decodeBool("OnBoardingCommunity" + uid, false)
        }

        /** Whether the community onboarding flag of [uid] has been stored (from the server) yet. */
        fun isCommunityStored(uid: String): Boolean =
            KeyValueStore.mmkv().containsKey("OnBoardingCommunity" + uid)

        /** The new-post guide shows while the community onboarding of [uid] is not done. */
        fun shouldShowCreatePostGuide(uid: String): Boolean = !isCommunityOnboardingDone(uid)

        /**
         * Reads through KeyValueStore.getBoolean rather than mmkv(), using the key
         * skipMBTIKeyPrefix followed by the uid, for example "skipMBTIKeyPrefixabc" for uid abc.
         */
        fun isMBTISkipped(uid: String): Boolean {
            return KeyValueStore.getBoolean(skipMBTIKeyPrefix + uid)
        }

        fun setCheckInShown(shown: Boolean) {
            isCheckInShown = shown
        }

        fun setCheckInOnboardingMatch(match: Boolean) {
            isCheckInOnboardingMatch = match
        }

        fun isCheckInOnboardingMatch() = isCheckInOnboardingMatch

        fun isCheckInShown() = isCheckInShown

        fun getOnboardingDoneUser() = onboardingDoneUser

        fun isSyncFromServer() = isSyncFromServer

        fun setUserOnboardingShowing(showing: Boolean) {
            isUserOnboardingShowing = showing
        }

        fun isUserOnboardingShowing() = isUserOnboardingShowing

        const val skipMBTIKeyPrefix = "skipMBTIKeyPrefix"
    }

    /**
     * Overwrites all four keys. For example, community=null writes false, so
     * isOnboardingNeeded(uid) then returns true.
     */
    fun store(uid: String) {
        isSyncFromServer = true
        KeyValueStore.mmkv().encode("OnBoardingPersonality" + uid, personality ?: false)
        KeyValueStore.mmkv().encode("OnBoardingUser" + uid, user ?: false)
        KeyValueStore.mmkv().encode("OnBoardingCommunity" + uid, community ?: false)
        KeyValueStore.mmkv().encode("OnBoardingStatus" + uid, true)
    }

    fun storeCommunity(uid: String) {
        // 本地已有标记时保留本地值
        if (!KeyValueStore.mmkv().containsKey("OnBoardingPersonality" + uid))
            KeyValueStore.mmkv().encode("OnBoardingPersonality" + uid, personality ?: false)
        if (!KeyValueStore.mmkv().containsKey("OnBoardingUser" + uid))
            KeyValueStore.mmkv().encode("OnBoardingUser" + uid, user ?: false)
        // Unlike personality and user, the community flag and the status flag are always
        // overwritten with the server value.
        KeyValueStore.mmkv().encode("OnBoardingCommunity" + uid, community ?: false)
        KeyValueStore.mmkv().encode("OnBoardingStatus" + uid, true)
    }
}
