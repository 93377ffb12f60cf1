package unnamed

import android.text.Layout

/**
 * Cache for storing truncated text to avoid recalculating ellipsis for long messages.
 * Thread-safe with LRU eviction policy.
 */
class EllipsisCache(maxSize: Int = 50) {
    interface EllipsizeStrategy {
        // Text with more lines than this gets truncated.
        val maxLines: Int

        // Number of lines kept after truncation.
        val lineLimit: Int
    }

    companion object {
        private const val DEFAULT_MAX_LINES = 8

        /**
         * Text over 15 lines is cut to 8.
         */
        private val LONG_STRATEGY = object : EllipsizeStrategy {
            override val maxLines: Int = 15
            override val lineLimit: Int = DEFAULT_MAX_LINES
        }

        private val SHORT_STRATEGY = object : EllipsizeStrategy {
            override val maxLines: Int = 3
            override val lineLimit: Int = 3
        }

        fun getLongStrategy(): EllipsizeStrategy {
            return LONG_STRATEGY
        }

        fun getShortStrategy(): EllipsizeStrategy {
            return SHORT_STRATEGY
        }
    }

    // Use synchronized LruCache for thread safety
    private val cache = androidx.collection.LruCache<String, CharSequence>(maxSize)

    fun getEllipsizedText(
        id: String,
        layout: Layout,
        strategy: EllipsizeStrategy
    ): CharSequence? {
        // Only text longer than maxLines is truncated. Once an id is cached, its stored text is
        // returned whatever layout is passed. Shorter uncached text returns null.
        if (cache[id] == null && layout.lineCount > strategy.maxLines) {
            // lineLimit is a count and line indices are zero-based. With LONG_STRATEGY, a 20-line
            // layout keeps lines 0 to 7.
            val lastLineVisibleEnd: Int = layout.getLineVisibleEnd(strategy.lineLimit - 1)
            val truncatedText = layout.text.subSequence(0, lastLineVisibleEnd)
            cache.put(
                id,
                truncatedText
            )
        }
        return cache[id]
    }

    fun getCachedText(id: String): CharSequence? {
        return cache[id]
    }

    fun clear() {
        cache.evictAll()
    }
}
