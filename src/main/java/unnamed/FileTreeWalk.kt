/*
 * Walks a file tree lazily as a sequence, returning each directory either before its children
 * (top-down) or after them (bottom-up). The iterator keeps a stack with one state per open
 * directory. findNextFile takes the next entry from the top state, pops states that are finished,
 * and pushes a new state for each subdirectory it may enter. The onEnter callback can skip a
 * directory, onLeave runs when a directory is finished, and onFail gets an exception when a
 * directory cannot be listed. The public constructor leaves all callbacks null and the depth
 * unlimited.
 */
package unnamed

import java.io.File
import java.util.ArrayDeque

class FileTreeWalk private constructor(
    private val start: File,
    private val direction: WalkDirection = WalkDirection.TOP_DOWN,
    private val onEnter: ((File) -> Boolean)?,
    private val onLeave: ((File) -> Unit)?,
    private val onFail: ((f: File, e: FileAccessDeniedException) -> Unit)?,
    private val maxDepth: Int = Int.MAX_VALUE
) : ItemSequence<File> {

    /**
     * This is the only constructor callers can use, so the callbacks and the depth limit always
     * keep their defaults.
     */
    constructor(start: File, direction: WalkDirection) : this(start, direction, null, null, null)

    override fun iterator(): Iterator<File> = WalkIterator()

    private inner class WalkIterator : AbstractIterator<File>() {
        // The top of the stack is the directory being read, and the stack size is the current
        // depth.
        private val stack = ArrayDeque<RootState>()

        init {
            // A directory start gets a full directory state and a plain file gets a one-shot
            // state. A path that is neither ends the walk before any file is returned.
            if (start.isDirectory) {
                stack.push(createState(start))
            } else if (start.isFile) {
                stack.push(SingleFileState(start))
            } else {
                done()
            }
        }

        override fun computeNext() {
            val next = findNextFile()
            if (next != null) setNext(next) else done()
        }

        private fun createState(file: File): DirState = when (direction) {
            WalkDirection.TOP_DOWN -> TopDownState(file)
            WalkDirection.BOTTOM_UP -> BottomUpState(file)
        }

        private fun findNextFile(): File? {
            while (true) {
                // An empty stack means every state has been used up, so the walk is over.
                val state = stack.peek() ?: return null
                val entry = state.nextFile()
                if (entry == null) {
                    stack.pop()
                } else {
                    // Descend only into subdirectories that are still within the depth limit.
                    if (entry == state.root || !entry.isDirectory || stack.size >= maxDepth) {
                        // A state returns its own root, and that root must not be pushed again.
                        // With maxDepth 1 the stack holds only the start, so its subdirectories
                        // are returned but never entered.
                        return entry
                    }
                    // The directory is not returned here. The new state returns it on the next
                    // pass, before its children for top-down or after them for bottom-up.
                    stack.push(createState(entry))
                }
            }
        }

        private inner class SingleFileState(rootFile: File) : RootState(rootFile) {
            /**
             * Makes the single file come out exactly once.
             */
            private var visited = false
            override fun nextFile(): File? {
                if (visited) return null
                visited = true
                return root
            }
        }

        // Returns the directory itself first, then its children.
        private inner class TopDownState(rootDir: File) : DirState(rootDir) {
            private var entered = false
            private var children: Array<File>? = null
            private var childIndex = 0

            override fun nextFile(): File? {
                if (!entered) {
                    // If onEnter returns false, the state returns null. The directory is then
                    // neither returned nor left, and the walk pops it.
                    if (onEnter != null && !onEnter.invoke(root)) return null
                    entered = true
                    return root
                }
                val c = children
                if (c == null) {
                    // Children are listed on the second call, after the root has been returned. A
                    // null listing triggers onFail.
                    val listed = root.listFiles()
                    children = listed
                    if (listed == null) {
                        onFail?.invoke(root, FileAccessDeniedException(root, reason = "Cannot list files in a directory"))
                    }
                    // The first child is returned right away and childIndex moves to 1. An empty
                    // or failed listing goes straight to onLeave.
                    if (listed != null && listed.isNotEmpty()) return listed[childIndex++]
                    onLeave?.invoke(root)
                    return null
                }
                if (childIndex >= c.size) {
                    onLeave?.invoke(root)
                    return null
                }
                return c[childIndex++]
            }
        }

        // Returns the children first, then the directory itself.
        private inner class BottomUpState(rootDir: File) : DirState(rootDir) {
            private var rootVisited = false
            private var children: Array<File>? = null
            private var childIndex = 0
            /**
             * Marks a failed listing so that later calls do not list the directory again.
             */
            private var failed = false

            override fun nextFile(): File? {
                // Children are listed on the first call. If onEnter refuses the directory, it is
                // skipped without being returned and without onLeave.
                if (!failed && children == null) {
                    if (onEnter != null && !onEnter.invoke(root)) return null
                    val listed = root.listFiles()
                    children = listed
                    if (listed == null) {
                        onFail?.invoke(root, FileAccessDeniedException(root, reason = "Cannot list files in a directory"))
                        failed = true
                    }
                }
                val c = children
                if (c != null && childIndex < c.size) {
                    return c[childIndex++]
                }
                // The root is returned after all its children, and also when its listing failed.
                if (!rootVisited) {
                    rootVisited = true
                    return root
                }
                onLeave?.invoke(root)
                return null
            }
        }
    }

    /**
     * Each state returns one entry per call and null once it is finished.
     */
    private abstract class RootState(val root: File) {
        abstract fun nextFile(): File?
    }

    /**
     * Marks the states that createState builds for directories.
     */
    private abstract class DirState(rootDir: File) : RootState(rootDir)
}
