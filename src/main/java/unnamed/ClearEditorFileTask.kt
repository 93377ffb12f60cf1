/*
 * One-shot task that, when executed, schedules every given file for deletion when the JVM exits.
 */
package unnamed

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 将指定文件标记为在退出时删除的 [Task2]。
 */
data class ClearEditorFileTask(val files: List<File>, override val id: String = randomUuid(), override val retryIfError: Boolean = false, override val oneshot: Boolean = true) : ReadTask {
        override suspend fun execute(firstRun: Boolean) {
            withContext(Dispatchers.IO) {
                // File-system calls run on the IO dispatcher; an empty list does nothing.
                files.onEach { it.deleteOnExit() }
            }
        }

        override fun onError(t: Throwable) {}
        override fun onSuccess() {}
    }
