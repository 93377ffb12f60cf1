package pdb.app.repo.typology

import androidx.annotation.Keep
import pdb.app.network.bean.Image
import unnamed.JsonName

/**
 * The wire names profileCount and boardCount fill personalities and fandoms.
 */
@Keep
data class HeadingCount(
    @JsonName("profileCount")
    val personalities: Int,
    @JsonName("boardCount")
    val fandoms: Int,
    val backgroundImage: Image? = null
)
