package unnamed

import java.io.InputStream
import java.io.OutputStream

object StreamCopier {
    /**
     * Copies all of input into output; returns the number of bytes copied. Neither is closed.
     */
    fun copy(input: InputStream, output: OutputStream): Long = input.copyTo(output)
}
