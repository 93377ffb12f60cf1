/*
 * Declares a sealed base type whose subclasses each carry a read-only name.
 */
package unnamed

sealed class NamedItem(val name: String)
