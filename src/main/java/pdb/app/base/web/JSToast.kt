/*
 * Toast request with Gson-mapped fields that builds and shows an AppToast: content is set first,
 * an icon style is chosen from type, and a jump URL is attached when present.
 */
package pdb.app.base.web

import androidx.annotation.Keep
import pdb.app.base.R
import pdb.app.base.toast.AppToast
import com.google.gson.annotations.SerializedName

@Keep
data class JSToast(
    @SerializedName("content") val content: String,
    @SerializedName("jumpUrl") val jumpUrl: String?,
    @SerializedName("type") val type: String
) {
    fun show() {
        val toast = AppToast.newBuilder()
        toast.setContent(content)
        // "success" and "info" share the done icon; any other type leaves the builder's default
        // style.
        when (type) {
            "success" -> {
                toast.setStyle(R.drawable.ic_done)
            }
            "info" -> {
                toast.setStyle(R.drawable.ic_done)
            }
            "error" -> {
                toast.setStyle(R.drawable.ic_error)
            }
            "warning" -> {
                toast.setStyle(R.drawable.ic_warning)
            }
        }
        // A null jumpUrl leaves the toast without a link.
        jumpUrl?.let {
            toast.setUrl(it)
        }
        toast.showIfAllowed()
    }
}
