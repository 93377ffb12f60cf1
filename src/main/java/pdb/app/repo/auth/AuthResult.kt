package pdb.app.repo.auth

import androidx.annotation.Keep
import pdb.app.network.bean.Error

/**
 * Unlike the other beans, these fields carry no SerializedName annotation; both are non-null.
 */
@Keep
data class AuthResult(
    val `data`: Data,
    val error: Error,
)
