/*
 * Produces the build and device string that App.onCreate logs once through the environment
 * printer.
 */
package pdb.app

import android.os.Build

object BuildInfoProvider: () -> String {
    override fun invoke(): String {
        return "Build:2.45.3(1289)android(${Build.BOARD} - ${Build.MODEL})"
    }

}
