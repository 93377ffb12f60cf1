/*
 * Holds one moment with an untyped detail map and converts that map into a typed target.
 * parseTarget must run before requireTarget: it matches momentType to a GroupType text,
 * round-trips detail through defaultJsonParser into Profile, Subcategory, Post or
 * AnalysisDetailData, and stores the result in target.
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import pdb.app.repo.analysis.AnalysisDetailData
import pdb.app.repo.post.Post
import pdb.app.repo.profile.Profile
import pdb.app.repo.profile.Subcategory
import unnamed.GroupType
import unnamed.defaultJsonParser
import com.google.gson.annotations.SerializedName

@Keep
data class Moment(
        @SerializedName("createTimestamp") val createTimestamp: Long,
        @SerializedName("detail") val detail: Map<String, Any>?,
        @SerializedName("id") val id: String,
        @SerializedName("momentID") val momentID: String,
        @SerializedName("momentType") val momentType: String,
        @SerializedName("updateTimestamp") val updateTimestamp: Long,
        @SerializedName("userID") val userID: String
) {
    /**
     * Fixed at construction; a null detail makes parseTarget return early, leaving target null.
     */
    val isRemoved = detail == null
    /**
     * Set by parseTarget when the moment type matches none of the known types.
     */
    var isUnknownType = false
        private set

    private var target: Any? = null

    @Suppress("UNCHECKED_CAST")
    fun <T> requireTarget(): T {
        // The cast is unchecked, so a wrong T fails only where the caller uses the value; removed,
        // unknown or unparsed moments give null.
        return target as T
    }

    fun parseTarget() {
        if (isRemoved) {
            return
        }

        when (momentType) {
            GroupType.PROFILE.text -> {
                this.target = defaultJsonParser.fromJson(defaultJsonParser.toJson(detail), Profile::class.java)
            }
            GroupType.SUBCATEGORY.text -> {
                this.target = defaultJsonParser.fromJson(defaultJsonParser.toJson(detail), Subcategory::class.java)
            }
            GroupType.POST.text -> {
                // A parsed Post is marked for the board detail scene and has its functions parsed;
                // a null parse stays null.
                this.target = defaultJsonParser.fromJson(defaultJsonParser.toJson(detail), Post::class.java).let {
                    if (it != null) {
                        it._isBoardDetailScene = true
                        it.parseFunctions(it.functionList(), it.mentionedAI())
                        it
                    } else {
                        null
                    }
                }
            }
            GroupType.ANALYSIS.text -> {
                this.target = defaultJsonParser.fromJson(defaultJsonParser.toJson(detail), AnalysisDetailData::class.java)
            }
            else -> {
                isUnknownType = true
            }
        }
    }
}
