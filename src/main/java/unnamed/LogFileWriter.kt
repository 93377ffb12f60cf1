/*
 * Writes log lines into files named by date and index. A new file starts when the day changes or
 * the count passes 1_048_576, and files dated over a week back are removed. Construction creates
 * the directory, finds today's highest index and then prunes. writeLine opens a file lazily on
 * first use. The companion zips the cache "logs" folder and offers it through a share chooser.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

class LogFileWriter(private val logDirectory: File) {

    companion object {

        /**
         * Runs on the IO dispatcher. Deletes earlier pdb_logs_ zips in cache/share, zips
         * cache/logs into a new archive named with the current time, and returns a FileProvider
         * content Uri for it.
         */
        private suspend fun FileProvider(context: Context): Uri = withContext(Dispatchers.IO) {
            val shareFilesDir = File(context.cacheDir, "share")
            if (!shareFilesDir.exists()) {
                shareFilesDir.mkdir()
            }
            shareFilesDir.listFiles { file -> file.isFile && file.name.startsWith("pdb_logs_") }
                ?.forEach {
                    it.delete()
                }
            val zipFile = File(shareFilesDir, "pdb_logs_${LocalDateTime.now()}.zip")
            StreamCopier.zipDirectory(File(context.cacheDir, "logs"), zipFile)

            FileProvider.getUriForFile(context, "pdb.app.FileProvider", zipFile)
        }

        suspend fun shareLogs(context: Context) {
            val uri = FileProvider(context)
            val intent = Intent(Intent.ACTION_SEND).apply {
                this.type = context.contentResolver.getType(uri)
                // The read grant lets the chosen receiving app open the content Uri.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                putExtra(Intent.EXTRA_STREAM, uri)
            }
            context.startActivity(Intent.createChooser(intent, "Share PDB Logs"))
        }
    }

    private var currentDate: LocalDate = LocalDate.now()
    private var fileIndex: Int = 0
    private var bytesWritten: Long = 0
    private var writer: BufferedWriter? = null

    init {

        if (!logDirectory.exists()) {
            logDirectory.mkdirs()
        }

        findTodayMaxIndex()

        deleteOldLogs()
    }

    fun deleteOldLogs() {
        // Only dates strictly before this cutoff are deleted, so a file dated exactly seven days
        // back is kept.
        val now = LocalDate.now().minusDays(7)
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")

        logDirectory.walkTopDown().forEach {
            if (it.isFile && it.name.endsWith(".log")) {
                val name = it.nameWithoutExtension
                val splitToList = name.split("_")
                if (splitToList.size > 1) {
                    val date = LocalDate.parse(splitToList[0], formatter)
                    if (date.isBefore(now)) {
                        it.delete()
                    }
                }
            }
        }
    }

    /** 找今天最大的 index */
    fun findTodayMaxIndex() {
        val today = currentDate
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")

        // Takes the largest index among today's .log files; e.g. today's files with indexes 0 and
        // 3 give 3, and no matching files give 0.
        fileIndex = logDirectory.listFiles()
            ?.mapNotNull {
                if (!it.isFile || !it.name.endsWith(".log")) return@mapNotNull null
                val splitToList = it.nameWithoutExtension.split("_")
                if (splitToList.size <= 1) return@mapNotNull null
                val date = LocalDate.parse(splitToList[0], formatter)
                if (date == today) {
                    splitToList[1].toIntOrNull()
                } else null
            }
            ?.fold(0) { max, index -> maxOf(max, index) } ?: 0
    }

    /** 打开下一组文件 */
    fun openNextFile() {
        writer?.close()

        val today = LocalDate.now()
        currentDate = today
        // The first open reuses the found index, appending to today's latest file; each later open
        // moves on to the next index.
        fileIndex = if (writer == null) fileIndex else fileIndex + 1
        bytesWritten = 0

        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
        val fileName = "$logDirectory/${today.format(formatter)}_$fileIndex.log"

        writer = BufferedWriter(FileWriter(fileName, true))
    }

    fun writeLine(line: String) {
        // bytesWritten counts characters plus one per line break, not encoded bytes, so the limit
        // is in characters.
        if (writer == null || currentDate != LocalDate.now() || bytesWritten > 1_048_576) {
            openNextFile()
        }
        writer?.run {
            write(line)
            newLine()
            // Flushing after each line puts it in the file at once, not held in the buffer.
            flush()
            bytesWritten += line.length + 1
        }
    }

}
