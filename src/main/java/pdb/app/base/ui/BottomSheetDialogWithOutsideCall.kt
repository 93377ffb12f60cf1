/*
 * Bottom sheet dialog whose back press and cancel consult an optional Releasable. Back closes it
 * only when cancelable and the listener is absent or reports ready; cancel releases the listener
 * first, and both cancel and dismiss drop the reference afterwards.
 */
package pdb.app.base.ui

import android.content.Context
import com.google.android.material.bottomsheet.BottomSheetDialog
import unnamed.Releasable

open class BottomSheetDialogWithOutsideCall(
    context: Context, styleRes: Int,
    canTouchOutSideCancel: Boolean,
    private val cancelable: Boolean,
    var clickCancelListener: Releasable?
): BottomSheetDialog(context, styleRes) {

    init {
        setCancelable(cancelable)
        setCanceledOnTouchOutside(canTouchOutSideCancel)
    }

    /**
     * When not cancelable, back presses are ignored entirely.
     */
    public override fun onBackPressed() {
        if (cancelable) {
            if (clickCancelListener == null ||
                (clickCancelListener != null && clickCancelListener?.isReady() == true)) {
                super.onBackPressed()
            }
        }
    }

    override fun cancel() {
        clickCancelListener?.release()
        super.cancel()
        clickCancelListener = null
    }

    override fun dismiss() {
        super.dismiss()
        clickCancelListener = null
    }
}
