/*
 * Downloads URLs with OkHttp into a cache directory, running at most maxTasks downloads at once
 * and reporting progress, completion and errors through optional callbacks. enqueue puts tasks
 * into waitingTasks, and each finished download calls dispatchPending to start the oldest waiting
 * task while fewer than maxTasks are in downloadingTasks. Failed tasks are parked in failedTasks
 * and moved back into waitingTasks once it runs empty, so they are tried again. Each download is
 * written to a temporary file and then renamed, so an existing final file counts as a cache hit.
 * Construction starts a background sweep that trims the directory once it grows past 1024 MB.
 */
package unnamed

import android.webkit.MimeTypeMap
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import pdb.app.base.common.Cache

class TaskDownloader(
    private val coroutineScope: CoroutineScope,
    private val okHttpClient: OkHttpClient,
    private val maxTasks: Int = 3,
    private val onTaskComplete: ((Task, File) -> Unit)? = null,
    private val onTaskError: ((Task) -> Unit)? = null,
    private val onTaskProgress: ((Task, Double) -> Unit)? = null,
    private val saveDirStrategy: FileStrategy = DefaultFileStrategy()
) {
    companion object

    /**
     * id is the key in all three collections, and url alone decides the saved file name under
     * DefaultFileStrategy.
     */
    data class Task(
        val id: String,
        val url: String,
        val priority: Int = 0,
        val extraData: Map<*, *>? = null
    )

    /**
     * Insertion-ordered and keyed by id, so enqueuing an id that is already waiting replaces the
     * task but keeps its original place in the order.
     */
    private val waitingTasks = LinkedHashMap<String, Task>()
    private val failedTasks = LinkedHashMap<String, Task>()
    /**
     * Its size is what gets compared with maxTasks; entries are removed by id, not by instance.
     */
    private val downloadingTasks = ArrayList<Task>()

    /**
     * temp = true gives the path for a download in progress, false the finished path; the cleanup
     * sweep only scans getSaveDir().
     */
    interface FileStrategy {
        fun getSaveFile(task: Task, temp: Boolean): File

        fun getSaveDir(): File
    }

    class DefaultFileStrategy : FileStrategy {
        /**
         * The name comes from the URL alone, so the same URL maps to the same file: a URL ending
         * in clip.aac gives "<md5>.aac", and its temp file is "<md5>.aac.tmp".
         */
        override fun getSaveFile(task: Task, temp: Boolean): File {
            val fileName =
                buildString {
                    append(task.url.md5())
                    append(".")
                    // MimeTypeMap returns an empty string when the URL has no recognisable
                    // extension, which leaves the name ending in ".".
                    append(MimeTypeMap.getFileExtensionFromUrl(task.url))
                    if (temp) {
                        append(".tmp")
                    }
                }
            return File(getSaveDir(), fileName)
        }

        override fun getSaveDir(): File = Cache.getCacheDir2(Cache.Type.Audios, true)
    }

    init {
        coroutineScope.launchCoroutine {
            withContext(Dispatchers.IO) {
                val start = System.currentTimeMillis()
                val saveDir = saveDirStrategy.getSaveDir()
                // audio files, plus temp files older than seven days
                val files =
                    saveDir.listFiles { file, name ->
                        name.endsWith("aac") ||
                            name.endsWith(".tmp") &&
                            File(file, name).lastModified() < System.currentTimeMillis() - 604800000L
                    }
                if (files != null) {
                    var all = 0L
                    files.forEach {
                        if (it.isFile) {
                            all += it.length()
                        }
                    }
                    // Whole megabytes by integer division: 1,153,433,600 bytes gives 1100 MB.
                    var size = all / 1024 / 1024
                    logI("Downloader", "All audios size is $size" + "MB")

                    // Trimming starts only above 1024 MB but continues down to 900 MB, so the
                    // sweep does not fire again at the next small increase.
                    if (size > 1024) {
                        val fileList = files.toMutableList()
                        if (fileList.size > 1) {
                            // Ascending lastModified puts the oldest files first; getCachedFile
                            // refreshes that time on each hit, so files that are read often are
                            // deleted last.
                            fileList.sortWith(ByModifiedTimeComparator())
                        }
                        // With 1100 MB in total, the oldest files are deleted until the running
                        // total is at most 900 MB, roughly 200 MB in all.
                        while (fileList.isNotEmpty() && all > 900 * 1024 * 1024) {
                            val file = fileList.removeAt(0)
                            all -= file.length()
                            file.delete()
                        }
                        logI(
                            "Downloader",
                            "Delete $(${files.size - fileList.size}) files with ${
                                (size - all / 1024 / 1024)
                            }MB",
                        )
                    }
                }
                val end = System.currentTimeMillis()
                logI("Downloader", "Check downloader files cost ${end - start} ms")
            }
        }
    }

    private class ByModifiedTimeComparator : Comparator<File> {
        override fun compare(o1: File, o2: File): Int {
            return compareValues(o1.lastModified(), o2.lastModified())
        }
    }

    private fun launchTask(task: Task) {
        // The task is added before the coroutine launches, so a dispatch or enqueue that runs
        // before the download starts already counts it against maxTasks.
        downloadingTasks.add(task)
        logA("Downloader") { "start download task $task" }
        coroutineScope.launchCoroutine {
            val saveFileRet =
                runCatching {
                    val downloadedFile =
                        withContext(Dispatchers.IO) {
                            val saveFile = saveDirStrategy.getSaveFile(task, false)
                            // A finished file already on disk skips the network entirely, yet
                            // onTaskComplete is still called with it.
                            if (saveFile.exists()) {
                                withContext(Dispatchers.Main) {
                                    downloadingTasks.removeIf { it.id == task.id }
                                }
                                return@withContext saveFile
                            }
                            val tempSaveFile = saveDirStrategy.getSaveFile(task, true)
                            val req = Request.Builder().get().url(task.url).build()
                            val resp = FirebasePerfOkHttpClient.execute(okHttpClient.newCall(req))
                            val httpBody = resp.body
                            // An HTTP error status or a missing body throws, and runCatching
                            // routes that into the failure path below.
                            if (resp.isSuccessful && httpBody != null) {
                                val len = httpBody.contentLength()
                                val inputStream = httpBody.byteStream()
                                resp.use { _ ->
                                FileOutputStream(tempSaveFile).use {
                                    val buf = ByteArray(1024)
                                    var readLen = inputStream.read(buf)
                                    var all = 0
                                    while (readLen >= 0) {
                                        all += readLen
                                        it.write(buf, 0, readLen)
                                        readLen = inputStream.read(buf)
                                        // contentLength() is -1 when the size is unknown, and then
                                        // no progress is reported; with 524,288 of 1,048,576 bytes
                                        // written the value is 50.0.
                                        if (len > 0) {
                                            onTaskProgress(task, all * 100.0 / len)
                                        }
                                    }
                                }
                                }
                                // The rename happens only after the stream is fully written, so
                                // the finished name never points at a partial download.
                                tempSaveFile.renameTo(saveFile)
                                withContext(Dispatchers.Main) {
                                    downloadingTasks.removeIf { it.id == task.id }
                                }
                                logA("Downloader") { "download task ${task.url} size = ${saveFile.length() / 1024} KB" }
                                return@withContext saveFile
                            } else {
                                resp.close()
                                throw RuntimeException("Download ${task.url} error")
                            }
                        }
                    // This call sits inside runCatching, so an exception thrown by the callback
                    // also records the task as failed.
                    onTaskComplete(task, downloadedFile)
                }
            // On failure the task leaves the active list and is parked in failedTasks by id, and
            // then the next task is dispatched so the queue keeps moving.
            saveFileRet.onFailure {
                downloadingTasks.removeIf { it.id == task.id }
                failedTasks[task.id] = task
                onTaskError(task)
                it.printStackTrace()
                logA("Downloader") {
                    "download task error $task, queue:${waitingTasks.size}, downloading:${downloadingTasks.size},error:${failedTasks.size}"
                }
                dispatchPending()
            }
            if (saveFileRet.isSuccess) {
                logA("Downloader") {
                    "download task success $task, queue:${waitingTasks.size}, downloading:${downloadingTasks.size},error:${failedTasks.size}"
                }
                dispatchPending()
            }
        }
    }

    /**
     * Each call starts at most one task. Only when nothing is waiting are failed tasks moved back,
     * up to maxTasks of them: with maxTasks 3 and five failures, three return to waiting, one
     * starts, and the rest follow as later downloads finish.
     */
    private fun dispatchPending() {
        coroutineScope.launchCoroutine {
            if (waitingTasks.isNotEmpty()) {
                if (downloadingTasks.size < maxTasks) {
                    val waitingQueue = waitingTasks.removeFirstValue() ?: return@launchCoroutine
                    launchTask(waitingQueue)
                }
            } else {
                // 如果errorQueue有值， 1将errorQueue的数据放回到waitingQueue里面，2处理 waitingQueue
                if (failedTasks.isNotEmpty()) {
                    while (failedTasks.isNotEmpty() && waitingTasks.size < maxTasks) {
                        val errorQueue = failedTasks.removeFirstValue() ?: return@launchCoroutine
                        waitingTasks[errorQueue.id] = errorQueue
                    }
                    if (downloadingTasks.size < maxTasks) {
                        val waitingQueue = waitingTasks.removeFirstValue() ?: return@launchCoroutine
                        launchTask(waitingQueue)
                    }
                }
            }
        }
    }

    /**
     * These wrappers do nothing when the matching constructor callback is null.
     */
    private fun onTaskError(task: Task) {
        onTaskError?.invoke(task)
    }

    private fun onTaskComplete(
        task: Task,
        file: File
    ) {
        onTaskComplete?.invoke(task, file)
    }

    private fun onTaskProgress(
        task: Task,
        progress: Double
    ) {
        onTaskProgress?.invoke(task, progress)
    }

    /**
     * The launched task is the oldest waiting one, not necessarily this one; if the limit is
     * already reached, it waits until a running download finishes and calls dispatchPending.
     */
    fun enqueue(task: Task) {
        waitingTasks[task.id] = task
        logA("Downloader") { "queue download task $task" }
        coroutineScope.launchCoroutine {
            if (downloadingTasks.size >= maxTasks) {
                return@launchCoroutine
            }
            val queue = waitingTasks.removeFirstValue() ?: return@launchCoroutine
            launchTask(queue)
        }
    }

    /**
     * Only the finished file counts, never a .tmp. Touching lastModified on a hit moves the file
     * to the back of the sweep's oldest-first deletion order.
     */
    fun getCachedFile(task: Task): File? {
        val saveFile = saveDirStrategy.getSaveFile(task, false)
        if (saveFile.exists()) {
            coroutineScope.launchCoroutine { withContext(Dispatchers.IO) { saveFile.setLastModified(System.currentTimeMillis()) } }
            return saveFile
        }
        return null
    }
}
