package unnamed

import pdb.app.common.UserContext

/**
 * Runs [block] on the settings of one A/B test, found by [keys] in the user's configs (abTests);
 * an absent test gives it an empty map.
 */
fun <T> withABTestResult(vararg keys: String, block: Map<*, *>.() -> T): T {
    val abTests = UserContext.current().userConfigState.value.abTests ?: emptyMap<String, Any>()
    val settings = if (keys.isEmpty()) abTests else abTests.getNestedValue(*keys) as? Map<*, *>
    return (settings ?: emptyMap<String, Any>()).block()
}
