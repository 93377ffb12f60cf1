package pdb.app.repo.user

import androidx.annotation.Keep

/**
 * 扣金幣的類型
 */
@Keep
data class ConsumeCoinType(
    val type: String,
    val dryRun: Boolean = false,
) {
}
