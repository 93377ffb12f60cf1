package unnamed

import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics

/**
 * What is left to do after UserContext.logout ended the session: the analytics user is cleared.
 */
suspend fun logoutCleanup() {
    runCatching { Firebase.analytics.setUserId(null) }
}
