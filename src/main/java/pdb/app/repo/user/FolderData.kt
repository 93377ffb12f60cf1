/*
 * Carries one page of folders that Gson reads from the cursor, results and total JSON fields.
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import pdb.app.network.bean.Cursor
import com.google.gson.annotations.SerializedName

@Keep
data class FolderData(
    @field:SerializedName("cursor") val cursor: Cursor,
    @field:SerializedName("results") val results: List<FolderList>,
    @field:SerializedName("total") val total: Int
)
