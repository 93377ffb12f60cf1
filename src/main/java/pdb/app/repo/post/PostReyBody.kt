package pdb.app.repo.post

import androidx.annotation.Keep
import unnamed.RequestPayload

/**
 * 发帖接口
 */
@Keep
data class PostReyBody(
    val title: String,
    val content: String,
    /**
     * 图片URL
     */
    val images: List<String>? = null,
    /**
     * 音频URL
     */
    val audios: List<String>? = null,
    /**
     * 呼唤的 ai
     */
    val specifiedAIFriendID: String? = null,
) : RequestPayload
