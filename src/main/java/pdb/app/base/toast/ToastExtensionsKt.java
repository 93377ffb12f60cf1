/*
 * Gives AppToast.Companion shorthand calls for error, success and warning toasts. Every helper
 * follows the same chain: newBuilder, setStyle with an icon drawable, then the message, then
 * showIfAllowed. Error toasts use ic_error, success toasts ic_done and warnings ic_warning. The
 * message is passed either as a string resource id to setText or as a plain string to setContent.
 * The $this$ parameters are the companion receiver and are checked for null before use.
 */
package pdb.app.base.toast;

import pdb.app.base.R;

import unnamed.AppContextProvider;
import kotlin.jvm.internal.Intrinsics;

public abstract class ToastExtensionsKt {
    public static final void showCommonError(AppToast.Companion $this$showCommonError) {
        Intrinsics.checkNotNullParameter($this$showCommonError, "<this>");
        // The error text comes from the wording module's common error string resource, not from
        // this module's R.
        $this$showCommonError.newBuilder().setStyle(R.drawable.ic_error).setText(pdb.app.wording.R.string.common_error_state).showIfAllowed();
    }

    public static final void showSuccessResource(AppToast.Companion $this$showSuccessResource, int id) {
        Intrinsics.checkNotNullParameter($this$showSuccessResource, "<this>");
        $this$showSuccessResource.newBuilder().setStyle(R.drawable.ic_done).setText(id).showIfAllowed();
    }

    /**
     * Bit 0 of i2 set means the caller left out the id, and the common success string is
     * substituted; obj is not read.
     */
    public static void showSuccessResource$default(AppToast.Companion companion, int i, int i2, Object obj) {
        if ((i2 & 1) != 0) {
            i = pdb.app.wording.R.string.common_succes;
        }
        showSuccessResource(companion, i);
    }

    public static final void showSuccessMessage(AppToast.Companion $this$showSuccessMessage, String text) {
        Intrinsics.checkNotNullParameter($this$showSuccessMessage, "<this>");
        Intrinsics.checkNotNullParameter(text, "text");
        $this$showSuccessMessage.newBuilder().setStyle(R.drawable.ic_done).setContent(text).showIfAllowed();
    }

    public static final void showErrorResource(AppToast.Companion $this$showErrorResource, int id) {
        Intrinsics.checkNotNullParameter($this$showErrorResource, "<this>");
        AppToast.ToastBuilder style = $this$showErrorResource.newBuilder().setStyle(R.drawable.ic_error);
        // Unlike showSuccessResource, this resolves the string itself through the application
        // context and passes the text to setContent rather than the id to setText.
        String string = AppContextProvider.getAppContext().getString(id);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        style.setContent(string).showIfAllowed();
    }

    public static final void showErrorMessage(AppToast.Companion $this$showErrorMessage, String text) {
        Intrinsics.checkNotNullParameter($this$showErrorMessage, "<this>");
        Intrinsics.checkNotNullParameter(text, "text");
        $this$showErrorMessage.newBuilder().setStyle(R.drawable.ic_error).setContent(text).showIfAllowed();
    }

    public static final void showWarningMessage(AppToast.Companion $this$showWarningMessage, String text) {
        Intrinsics.checkNotNullParameter($this$showWarningMessage, "<this>");
        Intrinsics.checkNotNullParameter(text, "text");
        $this$showWarningMessage.newBuilder().setStyle(R.drawable.ic_warning).setContent(text).showIfAllowed();
    }
}
