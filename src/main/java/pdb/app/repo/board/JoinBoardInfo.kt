package pdb.app.repo.board

import androidx.annotation.Keep
import pdb.app.network.bean.Image
import unnamed.JsonName

/**
 * Kept from shrinking. Only image may be null; the rule lists are non-null but may be empty.
 */
@Keep
data class JoinBoardInfo(
    @JsonName("boardID")
    val boardID: String,
    @JsonName("description")
    val description: String,
    @JsonName("globalRules")
    val globalRules: List<String>,
    @JsonName("image")
    val image: Image?,
    @JsonName("joinToPost")
    val joinToPost: Boolean,
    @JsonName("members")
    val members: Int,
    @JsonName("name")
    val name: String,
    @JsonName("needApprove")
    val needApprove: Boolean,
    @JsonName("needJoinMessage")
    val needJoinMessage: Boolean,
    @JsonName("rules")
    val rules: List<Rule>,
    @JsonName("showDialog")
    val showDialog: Boolean
)
