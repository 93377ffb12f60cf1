/*
 * Schedules the given file for deletion when the JVM exits.
 */
package pdb.app.user.irl

import java.io.File

class DeleteOnExitTask(private val file: File) {
  suspend operator fun invoke() {
    file.deleteOnExit()
  }
}
