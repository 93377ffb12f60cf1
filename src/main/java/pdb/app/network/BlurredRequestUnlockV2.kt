package pdb.app.network

import androidx.annotation.Keep

/**
 * Config of unlocking blurred chat requests by an ad: the chance (0..100) of offering the ad ([p]),
 * lowered by [a] for each ad already watched today. p = 0 offers no ad; premium still reveals.
 */
@Keep
data class BlurredRequestUnlockV2(val p: Int = 0, val a: Int = 0)
