/*
 * Models a role badge parsed from JSON as a type string plus an untyped data map.
 * toastIfHasContent either opens the map's "jumpLink" or shows its "contents" lines in a toast.
 * Both factories build "proUser" badges, with no data or with only an "imgModel" entry. For either
 * of those badges, toastIfHasContent finds no link and no contents and does nothing.
 */
package pdb.app.repo.analysis

import android.content.Context
import android.text.SpannedString
import androidx.annotation.Keep
import pdb.app.base.toast.AppToast
import pdb.app.base.wigets.PBDTextView
import unnamed.AppUtils
import com.google.gson.annotations.SerializedName

/**
 * 用户角色标志。
 *
 * 该类封装了角色的类型（如 "mod" 或 "proUser"）和相关数据（如图片模型、跳转链接等）。
 * 提供了方便的属性访问和方法来获取特定数据，如 `imgModel`，以及弹出标志内容的逻辑。
 *
 * @property type 角色类型
 * @property dataMap 角色相关数据，包含与角色相关的额外信息
 */
@Keep
data class UserRoleBadge(
    @field:SerializedName("type")
    val type: String,
    @field:SerializedName("data")
    val dataMap: Map<String, Any>?
) {
    /**
     * 获取与角色相关的图片模型。
     * 如果 `dataMap` 中存在 `imgModel`，则返回该对象。
     * @return 图片模型对象，如果不存在则返回 null
     */
    val imgModel: Any?
        get() = dataMap?.get("imgModel")

    /**
     * 根据条件弹出提示信息。
     * 如果配置了跳转链接，会执行跳转操作；否则会显示内容中的文本信息。
     * @param context 上下文对象，用于显示 Toast 或执行跳转
     */
    fun toastIfHasContent(context: Context) {
        val dataMap = dataMap ?: return // 如果没有数据，直接返回

        // A value that is not a String, such as a number, becomes null through the safe cast and
        // is treated as no link.
        val link = dataMap["jumpLink"] as? String // 获取跳转链接
        when {
            // A non-empty link always takes priority over contents; an empty string falls through
            // to the contents branch.
            link.isNullOrEmpty().not() -> AppUtils.openLink(context, link!!)
            else -> {
                // Elements may be of any type; joinToString uses each element's toString.
                val contents = dataMap["contents"] as? List<*> // 获取内容列表
                when {
                    contents.isNullOrEmpty() -> return // 如果内容为空，返回
                    // Each element becomes its own line, so contents ["a", "b"] shows as "a\nb".
                    contents.count() > 0 -> AppToast.newBuilder()
                        .setContent(
                            SpannedString(
                                PBDTextView.SafeSpannableStringBuilder {}
                                    .append(contents.joinToString(separator = "\n"))
                            ),
                        ).showIfAllowed()
                }
            }
        }
    }

    companion object {
        /**
         * Matched against the JSON "type" value; only TYPE_PRO_USER is used by the factories
         * below.
         */
        const val TYPE_MODE = "mod"
        const val TYPE_PRO_USER = "proUser"

        /**
         * 创建一个普通的专业用户角色对象。
         * @return 返回一个专业用户角色对象
         */
        fun createProUser(): UserRoleBadge {
            // A null map makes imgModel null and makes toastIfHasContent return immediately.
            return UserRoleBadge(
                type = TYPE_PRO_USER,
                dataMap = null
            )
        }

        /**
         * 创建一个带有图片模型的专业用户角色对象。
         * @param imgModel 用户图像模型
         * @return 返回一个带图片的专业用户角色对象
         */
        fun createProUserWithImage(imgModel: Any): UserRoleBadge {
            return UserRoleBadge(
                type = TYPE_PRO_USER,
                dataMap = mapOf(
                    "imgModel" to imgModel
                )
            )
        }
    }
}
