/*
 * Gson fills this with a board's join details: description, member count, rules, and flags for
 * approval, a join message and a dialog.
 */
package pdb.app.repo.board

import androidx.annotation.Keep
import pdb.app.network.bean.Image
import com.google.gson.annotations.SerializedName

/**
 * Rules come in two shapes here: globalRules is plain text, while rules holds titled Rule groups
 * of entries.
 */
@Keep
data class JoinBoardInfo(
    @SerializedName("boardID")
    val boardID: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("globalRules")
    val globalRules: List<String>,
    @SerializedName("image")
    val image: Image?,
    @SerializedName("joinToPost")
    val joinToPost: Boolean,
    @SerializedName("members")
    val members: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("needApprove")
    val needApprove: Boolean,
    @SerializedName("needJoinMessage")
    val needJoinMessage: Boolean,
    @SerializedName("rules")
    val rules: List<Rule>,
    @SerializedName("showDialog")
    val showDialog: Boolean
)
