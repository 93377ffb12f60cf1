/*
 * Makes ImeInsets another name for ImeInsetsChange, the keyboard inset data.
 */
package unnamed

typealias ImeInsets = ImeInsetsChange
