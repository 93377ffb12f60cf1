/*
 * No-argument function that dismisses the given sheet, allowing state loss.
 */
package pdb.app.profilebase.shareV2

import kotlin.jvm.internal.Lambda

class CloseListener(private val sheet: ShareToSheet) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        sheet.dismissAllowingStateLoss()
    }
}
