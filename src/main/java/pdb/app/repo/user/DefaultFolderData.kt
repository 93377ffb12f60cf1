package pdb.app.repo.user

import androidx.annotation.Keep
import unnamed.SerializedName

@Keep
data class DefaultFolderData(
    @SerializedName("defaultFolders")
    val defaultFolders: DefaultFolders
)
