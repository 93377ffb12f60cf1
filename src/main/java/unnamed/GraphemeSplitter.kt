/*
 * Splits a character sequence into clusters of code points. Each cluster records its char offset,
 * its summed width and whether it is an emoji. split runs one ClusterBuilder over the input and
 * copies each InnerNode it collected into an immutable GraphemeCluster. ClusterBuilder reads one
 * code point at a time. It keeps a state value, the node being filled and the running offset, and
 * moves the node into nodes when a state decides the cluster has ended. Its fields are not reset
 * after tokenize, so a second call continues from the old offset.
 */
package unnamed

import java.util.ArrayList

/**
 * 字记簇分割器
 *
 * @see GraphemeCluster 字记簇。表示一个文字或发射字形。
 */
object GraphemeSplitter {
    /**
     * 将字符序列切分为 [GraphemeCluster * n]
     * @param [str] 字符串
     * @return 字记团
     */
    fun split(str: CharSequence): List<GraphemeCluster> {
        // tokenize uses its default limit, so it scans to the end of str before nodes is read.
        val tree = ClusterBuilder().apply { tokenize(str) }.nodes
        return ArrayList<GraphemeCluster>(tree.size).apply {
            for (part in tree) {
                // length sums the same widths that appendCodePoint added to the offset, so
                // startIndex + length equals the next cluster's startIndex. toList gives the
                // cluster a list separate from the builder's mutable one.
                add(
                    GraphemeCluster(
                        startIndex = part.startIndex,
                        length = part.codePoint.sumOf { CodePointUtils.width(it) },
                        isEmoji = part.isEmoji,
                        codePoint = part.codePoint.toList(),
                    )
                )
            }
        }
    }

    /**
     * 字记簇。表示一个文字或发射字形。
     */
    data class GraphemeCluster(
        /** 字符串中的起始位置 */
        val startIndex: Int,
        /** 字符数 */
        val length: Int,
        /** 是否是 Emoji */
        val isEmoji: Boolean,
        /** 组成此 Unicode 字符的代码点集 */
        val codePoint: List<Int>
    ) {
        override fun toString(): String {
            return "Node(" +
                    "startIndex=$startIndex, length=$length, isEmoji=$isEmoji, " +
                    "codePoint=${codePoint.joinToString { CodePointFormatter.codePointText(it) }}" +
                    ")"
        }
    }

    /**
     * 字记簇建造者内部节点
     * @property startIndex UTF-16 绝对字符偏移量
     * @property isEmoji 是否是 Emoji
     * @property codePoint 组成该节点的 Unicode 代码点集
     */
    data class InnerNode(
        val startIndex: Int,
        var isEmoji: Boolean = false,
        val codePoint: MutableList<Int> = ArrayList(),
    )

    /**
     * 字记簇建造者
     *
     * @see InnerNode 拆分的内部节点（未转换至 GCT，转换后即为 [GraphemeCluster]）。
     */
    class ClusterBuilder {
        /** 当前代码点 */
        private var codePoint = 0
        /** 当前状态 */
        private var state: Int = 0

        /** 当前节点 */
        private var current = InnerNode(startIndex = 0)

        /** UTF-16 绝对位置 */
        private var utf16Offset: Int = 0

        /** 扩展字符集 */
        private val extendCodePoints: Set<Int> =
            setOf(0xFE0E, 0xFE0F, 0x20E3) + tagRange + skinToneModifiers

        /** 已切分出的节点 */
        val nodes: MutableList<InnerNode> = ArrayList()

        /** 当前节点个数 */
        val nodeCount: Int
            get() = nodes.size

        /**
         * 标定当前节点为 Emoji
         */
        private fun markEmoji() {
            current.isEmoji = true
        }

        /**
         * 刷新节点
         */
        private fun flushNode() {
            // state resets even when current is empty. A caller that flushes without appending
            // therefore has its code point read again from state 0 on the next pass.
            state = 0

            if (current.codePoint.isNotEmpty()) {
                nodes += current
                // The new node starts at utf16Offset, the first char not yet in any node. After
                // removeLastCodePoint, that is the removed joiner's position.
                current = InnerNode(startIndex = utf16Offset)
            }
        }

        private fun isEmojiCodePoint(cp: Int): Boolean =
            (0x1F200 <= cp && cp < 0x20000) || // U+1F200-1FFFF
                    (0x231A <= cp && cp < 0x2400) || // U+231A-23FF Misc technical
                    (0x2460 <= cp && cp < 0x2500) || // U+2460-24FF Enclosed alphanumerics
                    (0x2500 <= cp && cp < 0x3000) || // U+2500-2FFF
                    (0x3200 <= cp && cp < 0x3300) || // U+3200-32FF Enclosed CJK letters and months
                    isEmojiLegacy(cp)

        /**
         * Character 是否是 Ext. Pictographic
         */
        private fun isPictographic(cp: Int): Boolean = 0x1F000 <= cp && cp < 0x1F200

        private fun isEmojiLegacy(cp: Int): Boolean =
            cp == 0x3030 || cp == 0x00A9 || // Special Characters
                    cp == 0x00AE || cp == 0x2122

        /** 键帽基础字符或箭头 */
        private fun isEmojiBase(cp: Int): Boolean =
            (0 <= cp && cp < 0x3A) || (0x2190 <= cp && cp < 0x2200)

        /**
         * Append code points
         */
        private fun appendCodePoint() {
            current.codePoint += codePoint
            utf16Offset += CodePointUtils.width(codePoint)
        }

        /**
         * 删除最后一个字符
         */
        private fun removeLastCodePoint() {
            // Only the after-joiner state calls this, so the list still holds the code point
            // before the joiner. Stepping the offset back makes the joiner be read again.
            val removed = current.codePoint.removeAt(current.codePoint.lastIndex)
            utf16Offset -= CodePointUtils.width(removed)
        }

        /**
         * 字记簇切分
         * @param [str] 字符串
         */
        fun tokenize(str: CharSequence, limit: Int = str.length) {
            // Each pass either appends the code point at utf16Offset or flushes and leaves it to
            // be read again. The states are 0 (start), 0x1 (emoji run), 0x10 (keycap base or
            // arrow), 0x101 (one pictographic), 0x1001 (after an extender) and 0x10000 (after a
            // joiner).
            while (utf16Offset < str.length) {
                codePoint = CodePointUtils.codePointAt(str, utf16Offset)
                when (state) {
                    0x10000 -> { // ZWJ 之后，等待下一个 Emoji
                        if (isEmojiCodePoint(codePoint)) {
                            state = 0x1
                            appendCodePoint()
                        } else {
                            // A joiner that is not followed by an emoji code point is taken back
                            // out, and the node is flushed unmarked. The joiner then becomes its
                            // own node, because state 0 finds it in no range.
                            removeLastCodePoint()
                            flushNode()
                        }
                    }
                    0x101 -> { // 已读入一个 Pictographic
                        // Two code points from 0x1F000 to 0x1F1FF pair into one node. Three of
                        // them in a row give a node of two and a node of one.
                        if (isPictographic(codePoint)) {
                            appendCodePoint()
                            markEmoji()
                            flushNode()
                        } else {
                            markEmoji()
                            flushNode()
                        }
                    }
                    0x10 -> { // 已读入一个键帽基础字符或箭头
                        // For example, "1" then U+FE0F then U+20E3: "1" sets state 0x10, U+FE0F
                        // moves to 0x1001, U+20E3 stays there, and the next non-extender flushes
                        // all three as one emoji node. A digit with no extender is flushed
                        // unmarked.
                        if (extendCodePoints.contains(codePoint)) {
                            state = 0x1001
                            appendCodePoint()
                        } else {
                            flushNode()
                        }
                    }
                    else -> { // Emoji 中间状态或初始状态
                        // Bit 0x1 here means state 0x1 or 0x1001. A joiner or extender keeps the
                        // run open, and anything else ends it as an emoji node.
                        if (state and 0x1 != 0) {
                            if (0x200D == codePoint) {
                                // ZWJ, Zero Width Joiner
                                state = 0x10000
                                appendCodePoint()
                            } else if (extendCodePoints.contains(codePoint)) {
                                state = 0x1001
                                appendCodePoint()
                            } else {
                                markEmoji()
                                flushNode()
                            }
                        } else {
                            if (isPictographic(codePoint)) {
                                state = 0x101
                                appendCodePoint()
                            } else if (isEmojiBase(codePoint)) {
                                // Anything below 0x3A, such as a space or a digit, lands here and
                                // waits one more code point for an extender.
                                state = 0x10
                                appendCodePoint()
                            } else if (isEmojiCodePoint(codePoint)) {
                                state = 0x1
                                appendCodePoint()
                            } else {
                                // 只包含单一文字或字符的节点
                                appendCodePoint()
                                flushNode()
                            }
                        }
                    }
                }
                if (nodeCount >= limit) break
            }

            // A run still open at the end is flushed here. States 0x1, 0x101 and 0x1001 are marked
            // emoji, while 0x10 and 0x10000 are not, so a trailing joiner stays in an unmarked
            // node.
            if (state != 0) {
                if (state and 0x1 != 0) markEmoji()
                flushNode()
            }
        }

        companion object {
            /** 1F3FB; 1F3FC; 1F3FD; 1F3FE; 1F3FF */
            private val skinToneModifiers: Set<Int> = setOf(
                0x1F3FB, 0x1F3FC, 0x1F3FD, 0x1F3FE, 0x1F3FF
            )

            /** E0020..E007F Tag Character Range */
            private val tagRange: IntRange = (0xE0020..0xE007F)
        }
    }
}
