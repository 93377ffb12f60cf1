package unnamed

import java.io.File

/** File copies and the parts of a file name. */
object FileCopier {

    /** Copies [src] to [dst]; an existing [dst] is replaced only when [overwrite]. */
    @JvmStatic
    fun copyFile(src: File, dst: File, overwrite: Boolean): File = src.copyTo(dst, overwrite)

    /** The name without its extension ("a.jpg" gives "a"). */
    @JvmStatic
    fun fileBaseName(file: File): String = file.nameWithoutExtension

    /** The extension without its dot ("a.jpg" gives "jpg"), empty when there is none. */
    @JvmStatic
    fun fileExtension(file: File): String = file.extension
}
