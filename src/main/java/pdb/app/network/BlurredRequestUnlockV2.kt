package pdb.app.network

import androidx.annotation.Keep

/** Config of unlocking blurred chat requests; the app reads none of its fields yet. */
@Keep
class BlurredRequestUnlockV2
