package pdb.app.network

import androidx.annotation.Keep

/**
 * 占卜功能配置
 */
@Keep
data class FortuneTellingConfig(
    val showEntrance: Boolean,
    val entranceTitle: String,
    val entranceDesc: String
)
