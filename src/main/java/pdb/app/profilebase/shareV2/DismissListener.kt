package pdb.app.profilebase.shareV2

import kotlin.jvm.internal.Lambda as LambdaBase

class DismissListener(private val sheet: ShareToSheet) : LambdaBase<Unit>(0), Function0<Unit> {

    override fun invoke() {
        // Allowing state loss lets the sheet close even after its state was saved.
        sheet.dismissAllowingStateLoss()
    }
}
