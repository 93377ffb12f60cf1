/*
 * Sets the compose tab index from a tab name; null or unknown names select 1.
 */
package pdb.app.community

fun tabSelectionLambda(compose: HomeCommunityTabCompose, tabName: String?) {
    val newValue: Int = when (tabName) {
        "boards" -> 0
        "latest" -> 3
        "following" -> 2
        else -> 1
    }
    compose.tabIndex.value = newValue
}
