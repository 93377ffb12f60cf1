package pdb.app.repo.user

import androidx.annotation.Keep
import pdb.app.network.bean.Error
import unnamed.Json

/**
 * folderData is read from the data key; error defaults to Error().
 */
@Keep
data class UserDefaultFolders(
    @Json("data")
    val folderData: DefaultFolderData,
    @Json("error")
    val error: Error = Error()
)
