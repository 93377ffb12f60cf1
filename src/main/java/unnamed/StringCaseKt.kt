/*
 * Converts strings between camelCase and snake_case, and builds getter names.
 */
package unnamed

import java.util.Locale

/**
 * Matches an uppercase letter that follows a letter, so "fooBar" becomes "foo_bar".
 */
private val upperCaseRegex = "(?<=[a-zA-Z])[A-Z]".toRegex()

fun String.toSnakeCase(): kotlin.String {
    return replace(upperCaseRegex) { "_${it.value}" }.lowercase()
}

private val underscoreRegex = "_[a-zA-Z]".toRegex()

/**
 * An empty string throws, because this[0] does not exist.
 */
fun String.toGetterName(): String = "get" + this[0].toString().uppercase() + substring(1)

/**
 * For example, "foo_bar" becomes "fooBar".
 */
fun String.toCamelCase(): String =
    replace(underscoreRegex) { it.value.replace("_", "").uppercase() }
