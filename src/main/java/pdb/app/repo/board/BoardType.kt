package pdb.app.repo.board

import androidx.annotation.Keep

import unnamed.JsonKey

@Keep
data class BoardType(
    @JsonKey("id")
    val id: String,
    @JsonKey("name")
    val name: String
)
