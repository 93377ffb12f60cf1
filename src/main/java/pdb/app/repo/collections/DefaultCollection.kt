/*
 * Default collection metadata from JSON, with a local adjustment added to the server's item count.
 */
package pdb.app.repo.collections

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import pdb.app.network.bean.Image
import pdb.app.repo.analysis.Author

@Keep
data class DefaultCollection(
    @SerializedName("author")
    val author: Author,
    @SerializedName("cover")
    val cover: Image?,
    @SerializedName("itemCount")
    private val itemCount: Int,
    @SerializedName("sortCapacityLimit")
    val sortCapacityLimit: Int?,
    @SerializedName("updateTimestamp")
    val updateTimestamp: Long,
) {
    /**
     * Added to the private itemCount, so callers read itemCount(): for example, 5 from the server
     * plus 2 locally gives 7.
     */
    var localIncreaseItemCount: Int = 0
    fun itemCount(): Int {
        return itemCount + localIncreaseItemCount
    }
}
