/*
 * Wraps an integer source code, stored under the key source, as a SourceFilter.
 */
package pdb.app.repo.inbox

import androidx.annotation.Keep
import unnamed.SourceFilter
import com.google.gson.annotations.SerializedName

@Keep
data class InboxSource(@SerializedName("source") val source: Int) : SourceFilter {

    companion object {
        const val TYPE_REPLIES = 2
        const val TYPE_LIKE = 4
        const val TYPE_FOLLOWER = 5
        const val TYPE_AWARD = 10
        /**
         * The companion keeps one shared instance per filter: 0 for all, 1 for system, 2 for user;
         * data-class equality still matches separately built instances.
         */
        private val ALL = InboxSource(0)
        private val SYSTEM = InboxSource(1)
        private val USER = InboxSource(2)

        fun getAll(): InboxSource = ALL

        fun getSystem(): InboxSource = SYSTEM

        fun getUser(): InboxSource = USER
    }
}
