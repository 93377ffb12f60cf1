/*
 * Gson model whose "results" list holds Author entries and may be null.
 */
package pdb.app.repo.board

import androidx.annotation.Keep

import pdb.app.repo.analysis.Author

import com.google.gson.annotations.SerializedName

@Keep
data class BoardTopUserData(
    @SerializedName("results")
    val results: List<Author>?
)
