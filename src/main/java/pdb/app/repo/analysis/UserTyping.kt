package pdb.app.repo.analysis

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import unnamed.PersonalityTrait

/**
 * 用户类型类。
 *
 * 该类用于存储用户的人格类型信息及所属的人格系统。它包含两个字段：
 * - [personality]：人格类型
 * - [system]：用于区分人格类型的系统标识
 *
 * 该类实现了 [Parcelable] 接口，以便可以在 Android 组件之间进行传递。
 *
 * 此类实现了 [PersonalityTrait] 接口，表示它包含人格类型及其所属系统的信息。
 */
@Keep // 防止代码混淆工具（如 ProGuard）删除或混淆此类
data class UserTyping(
    @field:SerializedName("personality") // 使用 SerializedName 注解，表示在 JSON 数据中，这个字段将映射为 "personality"
    override val personality: String, // 人格类型

    @field:SerializedName("system") // 使用 SerializedName 注解，表示在 JSON 数据中，这个字段将映射为 "system"
    override val system: String // 人格所属的系统
) : Parcelable, PersonalityTrait {

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int {
        // 描述对象中的内容，通常返回 0
        return 0
    }

    /**
     * The write order must match createFromParcel, which reads personality and then system.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // 将对象的状态写入 Parcel 中
        dest.writeString(personality) // 写入人格类型
        dest.writeString(system) // 写入人格系统标识
    }

    companion object {
        /**
         * 创建器，用于创建 UserTyping 对象并从 Parcel 中读取数据。
         */
        @JvmField
        val CREATOR: Parcelable.Creator<UserTyping> =
            object : Parcelable.Creator<UserTyping> {
                // Both fields are non-null, so a parcel from writeToParcel always holds two
                // strings. A null read here throws.
                override fun createFromParcel(source: Parcel): UserTyping {
                    // 从 Parcel 中读取数据并创建 UserTyping 对象
                    return UserTyping(
                        personality = source.readString()!!, // 读取人格类型
                        system = source.readString()!! // 读取人格系统标识
                    )
                }

                override fun newArray(size: Int): Array<UserTyping?> {
                    // 创建一个新的数组，用于批量操作
                    return arrayOfNulls(size)
                }
            }
    }
}
