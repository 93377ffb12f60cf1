/*
 * Each time this no-argument function runs, it dismisses the held sheet, allowing state loss.
 */
package pdb.app.profilebase.shareV2

import kotlin.jvm.internal.Lambda

class DismissListener(private val sheet: ShareToSheet) : Lambda<Unit>(0), Function0<Unit> {

    override fun invoke() {
        sheet.dismissAllowingStateLoss()
    }
}
