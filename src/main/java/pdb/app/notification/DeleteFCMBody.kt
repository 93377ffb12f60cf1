/*
 * Request body whose appName defaults to "pdb" unless given.
 */
package pdb.app.notification

import androidx.annotation.Keep

@Keep
class DeleteFCMBody(val appName: String = "pdb")
