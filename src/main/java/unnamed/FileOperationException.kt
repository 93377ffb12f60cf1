/*
 * An IOException that keeps its file, optional second file and reason.
 */
package unnamed

import java.io.File
import java.io.IOException

open class FileOperationException(
    val file: File,
    val other: File? = null,
    val reason: String? = null,
) : IOException(file.constructMessage(other, reason))
