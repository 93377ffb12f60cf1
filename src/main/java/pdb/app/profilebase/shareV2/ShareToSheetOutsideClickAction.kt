package pdb.app.profilebase.shareV2

/** A tap on the empty area above the share sheet closes it. */
internal class ShareToSheetOutsideClickAction(private val sheet: ShareToSheet) : () -> Unit {
    override fun invoke() {
        sheet.dismissAllowingStateLoss()
    }
}
