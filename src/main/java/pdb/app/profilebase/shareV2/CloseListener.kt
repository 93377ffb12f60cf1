package pdb.app.profilebase.shareV2

import kotlin.jvm.internal.Lambda as LambdaBase

class CloseListener(private val sheet: ShareToSheet) : LambdaBase<Unit>(0), Function0<Unit> {
    override fun invoke() {
        // Same dismissal as DismissListener; it still works after state is saved.
        sheet.dismissAllowingStateLoss()
    }
}
