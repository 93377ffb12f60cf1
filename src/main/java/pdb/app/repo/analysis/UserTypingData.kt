package pdb.app.repo.analysis

import androidx.annotation.Keep
import pdb.app.network.bean.Cursor
import pdb.app.repo.profile.Profile
import com.google.gson.annotations.SerializedName
import unnamed.PagedResult

/**
 * 用户类型数据类
 * 用于表示用户相关的数据，包括用户资料列表、总数和游标信息。
 *
 * @property profiles 用户资料列表。
 * @property total 总数。
 * @property cursor 游标，用于分页加载数据。
 */
@Keep // 防止在代码混淆时被删除
data class UserTypingData(
    @field:SerializedName("results") val profiles: List<Profile>?, // 用户资料列表
    @field:SerializedName("total") val total: Int?, // 总数
    @field:SerializedName("cursor") val cursor: Cursor // 游标，用于分页加载
) : PagedResult { // 实现 PagedResult，表示这是一个可以判断是否有更多数据的类

    /**
     * 判断是否没有更多数据
     * 该值由 cursor 的 isNoMore 决定，表示当前是否已经没有更多的分页数据。
     */
    override val isNoMore: Boolean
        get() = cursor.isNoMore

    /**
     * 获取用户资料列表的大小
     * @return 列表中的数量，若为空返回0。
     */
    fun count(): Int {
        // An empty list also gives 0, so count alone cannot tell missing results from empty ones.
        return profiles?.size ?: 0 // 如果列表为空，返回0
    }
}
