package pdb.app.repo.board

import androidx.annotation.Keep
import unnamed.JsonName

/**
 * Groups RuleInfo entries under one title; used as an element of JoinBoardInfo.rules.
 */
@Keep
data class Rule(
    @JsonName("rules")
    val rules: List<RuleInfo>,
    @JsonName("title")
    val title: String,
    @JsonName("isGlobalRules")
    val isGlobalRules: Boolean
)
