package pdb.app.repo.user

import androidx.annotation.Keep
import pdb.app.network.bean.Cursor
import unnamed.Json

/**
 * Kept for the JSON mapper; carries one result list with its cursor and total.
 */
@Keep
data class FolderData(
    @field:Json("cursor") val cursor: Cursor,
    @field:Json("results") val results: List<FolderList>,
    @field:Json("total") val total: Int
)
