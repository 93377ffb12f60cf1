/*
 * Predicate over a Boolean that ignores its argument and always returns true.
 */
package pdb.app.chat

/** 始终返回 true */
object AlwaysTruePredicate : (Boolean) -> Boolean {
    override operator fun invoke(value: Boolean): Boolean = true
}
