package pdb.app.repo.user

import androidx.annotation.Keep
import pdb.app.network.bean.CatIcon
import pdb.app.network.bean.Image
import unnamed.JsonName

/**
 * Only id is required; catIcon and image may be null.
 */
@Keep
data class PDBPageProfile(
    @JsonName("catIcon")
    val catIcon: CatIcon?,
    @JsonName("id")
    val id: String,
    @JsonName("image")
    val image: Image?
)
