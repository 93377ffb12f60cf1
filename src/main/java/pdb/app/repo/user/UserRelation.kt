package pdb.app.repo.user

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as uj5

@Keep
data class UserRelation(
    @uj5("relationStatus")
    val relationStatus: String,
    @uj5("blockRelationStatus")
    val blockRelationStatus: String
) {

}
